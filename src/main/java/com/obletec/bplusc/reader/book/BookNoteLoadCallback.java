package com.obletec.bplusc.reader.book;

/**
 * Run when the book's notes have been loaded: the notes are drawn on the pages, and the notes tab
 * of the chapter panel, when it is the one shown, lists them (or shows that there are none).
 */
final class BookNoteLoadCallback implements Runnable {
    final BookReader reader;

    BookNoteLoadCallback(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void run() {
        // Note marks on the pages are refreshed first; the panel is skipped when it has not been
        // created.
        reader.refreshNoteViews();
        if (reader.chapterListView != null) {
            reader.chapterListView.refreshBookNotes("0");
        }
    }
}
