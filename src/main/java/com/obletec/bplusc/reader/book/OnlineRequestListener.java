package com.obletec.bplusc.reader.book;

/**
 * Run when the online data of the book (server bookmarks) have arrived: the bookmark state of the
 * page is shown again.
 */
final class OnlineRequestListener implements Runnable {
    final BookReader reader;

    OnlineRequestListener(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void run() {
        // Takes no data from the request; the page's bookmark state is read again from the reader.
        reader.updateBookMarkState();
    }
}
