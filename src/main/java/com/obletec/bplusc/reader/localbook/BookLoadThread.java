package com.obletec.bplusc.reader.localbook;

import android.os.Handler;

/**
 * Loads the book's chapter list (epub, umd) and the starting chapter, then tells the provider's
 * handler: 1 when the book can be read, -1 when it cannot.
 */
class BookLoadThread extends Thread {

    final PageDataProvider owner;

    BookLoadThread(PageDataProvider owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        boolean ok = false;
        try {
            // Without a parser or a known format, ok stays false and -1 is sent.
            if (owner.bookParser != null && owner.bookFormat != null) {
                ok = owner.prepareChapters();
                if (ok && owner.chapterList == null) {
                    // txt: the start chapter is read from its own offset until its chapters are parsed
                    owner.linkChapters();
                }
            }
        } catch (RuntimeException e) {
            // A runtime failure while preparing counts as an unreadable book.
            e.printStackTrace();
            ok = false;
        }
        // An interrupted load sends no result at all, not even -1.
        if (isInterrupted()) {
            return;
        }
        Handler handler = owner.messageHandler;
        if (handler != null) {
            handler.sendEmptyMessage(ok ? 1 : -1);
        }
    }
}
