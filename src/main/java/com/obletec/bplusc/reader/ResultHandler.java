package com.obletec.bplusc.reader;

import android.os.Handler;
import android.os.Message;

/**
 * The recommend requests' answers (62 book, 63 app, 64 weibo share; arg1 = result code) go to
 * the recommend page.
 */
class ResultHandler extends Handler {
    final RecommendBook book;

    ResultHandler(RecommendBook book) {
        this.book = book;
    }

    @Override
    public void handleMessage(Message msg) {
        // arg1 is the result code, passed as text; msg.what selects the request (62, 63 or 64).
        book.handleResult(String.valueOf(msg.arg1), msg.what);
    }
}
