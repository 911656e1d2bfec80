package com.obletec.bplusc.reader;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.obletec.bplusc.reader.book.booknote.BookNote;

/**
 * A note row: the reader goes back to the page and opens the note's chapter at its position.
 */
class BookNoteItemClickListener implements AdapterView.OnItemClickListener {
    final ChapterListViewBook chapterListView;

    BookNoteItemClickListener(ChapterListViewBook chapterListView) {
        this.chapterListView = chapterListView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // Rows that are not notes, or a context that is not a ReaderCallback, end the tap with
        // nothing refreshed or queued.
        if (!(item instanceof BookNote) || !(chapterListView.context instanceof ReaderCallback)) {
            return;
        }
        BookNote note = (BookNote) item;
        Intent intent = new Intent();
        intent.putExtra("CONTENT_ID_TAG", note.getContentId());
        intent.putExtra("CHAPTER_ID_TAG", note.getChapterId());
        // Both chapter extras get the same id. CHAPTER_NUM_TAG carries the note's start position,
        // not a chapter number.
        intent.putExtra("tempChapterID", note.getChapterId());
        intent.putExtra("CHAPTER_NUM_TAG", note.getStartPosition());
        ReaderCallback reader = (ReaderCallback) chapterListView.context;
        reader.onReaderRefresh();
        reader.setPendingIntent(intent);
    }
}
