/*
 * Handles the login, edit and delete actions that a note row in the chapter list view can ask for.
 * Each one first records the note in chapterListView.currentNote. Login then starts a check with
 * the view's loginListener, edit opens BookNoteEditActivity in modify mode, and delete sends a
 * delete request when the network is up.
 */
package com.obletec.bplusc.reader;

import android.content.Intent;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.reader.book.booknote.BookNote;
import com.obletec.bplusc.reader.book.booknote.BookNoteEditActivity;
import com.obletec.bplusc.reader.book.booknote.BookNoteListener;
import com.obletec.bplusc.reader.book.booknote.NoteOperation;
import com.norvovik.client.R;

class ChapterBookNoteListener implements BookNoteListener {
    final ChapterListViewBook chapterListView;
    
    ChapterBookNoteListener(ChapterListViewBook chapterListView){
        this.chapterListView = chapterListView;
    }
    

    @Override
    public void onLoginRequired(BookNote bookNote) {
        // The note is stored before the login check, so it is already in currentNote once the
        // shared loginListener runs.
        chapterListView.currentNote = bookNote;
        LoginHelper.checkLogin(chapterListView.context, chapterListView.loginListener);
    }

    @Override
    public void onEditNote(final BookNote bookNote) {
        // currentNote is overwritten even when bookNote is null, clearing any previous note, and
        // then nothing is launched.
        chapterListView.currentNote = bookNote;
        if (bookNote != null) {
            // The extras carry the note's ids, its selected range, its digest and content,
            // "operate" set to modify, and "from_Where" naming the reader as the caller.
            Intent intent = new Intent(chapterListView.context, BookNoteEditActivity.class);
            intent.putExtra("CONTENT_ID_TAG", bookNote.getContentId());
            intent.putExtra("CHAPTER_ID_TAG", bookNote.getChapterId());
            intent.putExtra("NOTE_ID_TAG", bookNote.getNoteId());
            intent.putExtra("startPosition", bookNote.getStartPosition());
            intent.putExtra("endPosition", bookNote.getEndPosition());
            intent.putExtra("digest", bookNote.getDigest());
            intent.putExtra("content", bookNote.getContent());
            intent.putExtra("operate", NoteOperation.modify.toString());
            intent.putExtra("clientVerType", bookNote.getClientVerType());
            intent.putExtra("from_Where", "BookReader");
            chapterListView.context.startActivity(intent);
        }
    }

    @Override
    public void onDeleteNote(final BookNote bookNote) {
        chapterListView.currentNote = bookNote;
        // Delete needs the network; offline it only toasts, while currentNote still points at this
        // note.
        if (!NetworkManager.getInstance().isNetworkAvailable()) {
            Toast.makeText(chapterListView.context, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
        } else {
            chapterListView.showLoading();
            // The view shows loading first, then sends request code 3 with the view's contentId
            // and the note's id.
            chapterListView.sendDeleteNoteRequest(3,
                    chapterListView.contentId, bookNote.getNoteId());
        }
    }

}
