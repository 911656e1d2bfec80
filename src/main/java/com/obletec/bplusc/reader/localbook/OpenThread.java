package com.obletec.bplusc.reader.localbook;

/**
 * Makes the book's parser off the UI thread, then has the UI thread start the book load.
 */
class OpenThread extends Thread {

    final PageDataProvider owner;

    OpenThread(PageDataProvider owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The parser is made off the UI thread. The load starts only when the UI handler gets
        // message 0.
        owner.createBookParser();
        // txt chapters are offsets into the one file, so pages are read from the chapter's offset
        owner.keepOffset = owner.bookFormat != null && owner.bookFormat.equalsIgnoreCase("txt");
        // With no handler, the load is never started.
        android.os.Handler handler = owner.uiHandler;
        if (handler != null) {
            handler.sendEmptyMessage(0);
        }
    }
}
