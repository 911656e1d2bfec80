package com.obletec.bplusc.reader;

import android.view.View;
import android.widget.AdapterView;

import com.obletec.bplusc.reader.book.booknote.BookNote;

/**
 * A long press on a note row opens the note's panel (edit, delete).
 */
class BookNoteLongClickListener implements AdapterView.OnItemLongClickListener {
    final ChapterListViewBook chapterListView;

    BookNoteLongClickListener(ChapterListViewBook chapterListView) {
        this.chapterListView = chapterListView;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof BookNote) {
            // currentNote is set first and keeps the pressed note until something sets it again.
            chapterListView.currentNote = (BookNote) item;
            chapterListView.showNoteDialog((BookNote) item);
            // True consumes the long press, so no item click follows. Other rows return false and
            // keep normal handling.
            return true;
        }
        return false;
    }
}
