package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.login.LoginCallback2;
import android.content.Intent;
import com.neusoft.reader.model.SelectedContent;
import com.obletec.bplusc.reader.book.booknote.BookNote;
import com.obletec.bplusc.reader.book.booknote.BookNoteEditActivity;
import com.obletec.bplusc.reader.book.booknote.NoteOperation;

/**
 * After login, opens the note editor on the selected text, merged with the notes it overlaps: the
 * book and chapter, the note's range and quote, the reader as its origin and the add operation.
 */
final class NoteLoginCallback extends LoginCallback2 {
    final BookReader reader;

    NoteLoginCallback(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void execute() {
        SelectedContent selected = reader.contentDisplayView.getSelectedContent();
        // With no selection left after the login there is nothing to note, so no editor opens.
        if (selected == null) {
            return;
        }
        // Needs currentChapter to be set. The extras below take the merged note's range and quote,
        // not the raw selection.
        BookNote note = reader.bookNote = reader.mergeBookNote(reader.currentChapter.getChapterId(), selected.start,
                selected.end, selected.text, null);
        Intent intent = new Intent(reader, BookNoteEditActivity.class);
        intent.putExtra("CONTENT_ID_TAG", note.getContentId());
        intent.putExtra("CHAPTER_ID_TAG", note.getChapterId());
        intent.putExtra("startPosition", note.getStartPosition());
        intent.putExtra("endPosition", note.getEndPosition());
        intent.putExtra("digest", note.getDigest());
        intent.putExtra("from_Where", "BookReader");
        intent.putExtra("operate", NoteOperation.add.toString());
        reader.setNightMode(false);
        reader.startActivity(intent);
    }
}
