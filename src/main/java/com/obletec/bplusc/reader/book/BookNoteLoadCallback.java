package com.obletec.bplusc.reader.book;

/**
 * Run when the book's notes have been loaded: the notes are drawn on the pages.
 */
final class BookNoteLoadCallback implements Runnable {
    final BookReader reader;

    BookNoteLoadCallback(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void run() {
        reader.refreshNoteViews();
    }
}
