/*
 * Routes presenter replies, on the handler's thread, to the chapter screen that built it. Each
 * constructor fills one owner and leaves the other null. handleMessage passes arg1 as decimal
 * text, together with the request id and the answer, to that owner's handleResult.
 */
package com.obletec.bplusc.reader;

import android.os.Handler;
import android.os.Message;

/**
 * The presenters' answers of a chapter list screen (what = request id, arg1 = result code,
 * obj = the answer) go to that screen's result method.
 */
class ChapterListHandler extends Handler {
    final BookChapterList chapterList;
    final ChapterListViewBook chapterListView;

    ChapterListHandler(BookChapterList chapterList) {
        this.chapterList = chapterList;
        this.chapterListView = null;
    }

    ChapterListHandler(ChapterListViewBook chapterListView) {
        this.chapterList = null;
        this.chapterListView = chapterListView;
    }

    @Override
    public void handleMessage(Message msg) {
        // The code is handed on as text; for example, arg1 0 becomes "0".
        String code = String.valueOf(msg.arg1);
        // Exactly one owner is non-null, so only one screen is ever called.
        if (chapterList != null) {
            chapterList.handleResult(code, msg.what, msg.obj);
        } else if (chapterListView != null) {
            chapterListView.handleResult(code, msg.what, msg.obj);
        }
    }
}
