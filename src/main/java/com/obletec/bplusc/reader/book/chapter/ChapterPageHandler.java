package com.obletec.bplusc.reader.book.chapter;

import android.os.Handler;
import android.os.Message;

/**
 * Hands the chapter-list presenter's answer (arg1 = status, obj = ChapterListRsp) to the loader.
 */
class ChapterPageHandler extends Handler {
    final BookChapterLoader loader;

    ChapterPageHandler(BookChapterLoader loader) {
        this.loader = loader;
    }

    @Override
    public void handleMessage(Message msg) {
        loader.onResult(String.valueOf(msg.arg1), msg.obj);
    }
}
