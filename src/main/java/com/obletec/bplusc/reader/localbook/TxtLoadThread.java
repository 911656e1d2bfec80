package com.obletec.bplusc.reader.localbook;

import android.os.Handler;

import java.util.List;

/**
 * Parses the chapters of a txt book in the background: tells the provider's handler 3 when it
 * starts and 4 once the chapter list is in place.
 */
class TxtLoadThread extends Thread {

    final PageDataProvider owner;

    TxtLoadThread(PageDataProvider owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Handler handler = owner.messageHandler;
        if (handler != null) {
            // 3 goes out before the parser check, so the start is reported even when no parse
            // follows.
            handler.sendEmptyMessage(3);
        }
        if (owner.bookParser == null) {
            return;
        }
        List chapters = owner.bookParser.parseChapters();
        // a parse stopped by release gives no list
        if (chapters == null || isInterrupted()) {
            return;
        }
        // chapterList is in place before 4 is sent, so the handler finds the list.
        owner.chapterList = chapters;
        // The handler is read again because the provider may have dropped it while parsing ran.
        handler = owner.messageHandler;
        if (handler != null) {
            handler.sendEmptyMessage(4);
        }
    }
}
