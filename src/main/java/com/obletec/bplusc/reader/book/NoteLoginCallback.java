package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.login.LoginCallback2;
import android.content.Intent;
import com.neusoft.reader.model.SelectedContent;
import com.obletec.bplusc.reader.book.booknote.BookNoteEditActivity;
import com.obletec.bplusc.reader.book.booknote.NoteOperation;

/**
 * After login, opens the note editor on the selected text: the book and chapter, the selection's
 * range and text, the reader as its origin and the add operation.
 */
final class NoteLoginCallback extends LoginCallback2 {
    final BookReader reader;

    NoteLoginCallback(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void execute() {
        SelectedContent selected = reader.contentDisplayView.getSelectedContent();
        if (selected == null) {
            return;
        }
        Intent intent = new Intent(reader, BookNoteEditActivity.class);
        intent.putExtra("CONTENT_ID_TAG", BookReader.contentId);
        intent.putExtra("CHAPTER_ID_TAG", reader.currentChapter.getChapterId());
        intent.putExtra("startPosition", selected.start);
        intent.putExtra("endPosition", selected.end);
        intent.putExtra("digest", selected.text);
        intent.putExtra("from_Where", "BookReader");
        intent.putExtra("operate", NoteOperation.add.toString());
        reader.setNightMode(false);
        reader.startActivity(intent);
    }
}
