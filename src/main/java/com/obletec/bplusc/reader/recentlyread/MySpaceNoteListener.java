/*
 * Carries out login, edit and delete requests for a note shown in MySpaceNoteView. Each callback
 * first stores the note in activity.currentNote, so it stays on the view after the callback
 * returns. Editing opens BookNoteEditActivity with the note's fields in modify mode. Deleting
 * checks the network, shows the delete dialog and sends a NoteDeletePresenter request whose result
 * goes to activity.requestHandler.
 */
package com.obletec.bplusc.reader.recentlyread;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.presenter.NoteDeletePresenter;
import com.obletec.bplusc.reader.book.booknote.BookNote;
import com.obletec.bplusc.reader.book.booknote.BookNoteEditActivity;
import com.obletec.bplusc.reader.book.booknote.BookNoteListener;
import com.obletec.bplusc.reader.book.booknote.NoteOperation;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.norvovik.client.R;

class MySpaceNoteListener implements BookNoteListener {
        final MySpaceNoteView activity;
        MySpaceNoteListener(MySpaceNoteView myspace){
            activity = myspace;
        }

        @Override
        public void onLoginRequired(BookNote note) {
            activity.currentNote = note;
            // The login outcome is reported to activity.reloginListener.
            LoginHelper.login(activity.hostContext, activity.reloginListener);
        }

        @Override
        public void onEditNote(BookNote note) {
            activity.currentNote = note;

            // A null note is still recorded as current but opens nothing.
            if(note != null)
            {
                Intent intent = new Intent(activity.hostContext, BookNoteEditActivity.class);
                intent.putExtra("CONTENT_ID_TAG", note.getContentId());
                intent.putExtra("CHAPTER_ID_TAG", note.getChapterId());
                intent.putExtra("NOTE_ID_TAG", note.getNoteId());
                intent.putExtra("startPosition", note.getStartPosition());
                intent.putExtra("endPosition", note.getEndPosition());
                intent.putExtra("digest", note.getDigest());
                intent.putExtra("content", note.getContent());
                intent.putExtra("operate", NoteOperation.modify.toString());
                intent.putExtra("clientVerType", note.getClientVerType());
                // from_Where tells the edit screen the request came from this view.
                intent.putExtra("from_Where", "MySpaceNote");
                activity.hostContext.startActivity(intent);
            }
        }

        @Override
        public void onDeleteNote(BookNote note) {
            activity.currentNote = note;

            // Without a network only a toast is shown; the view's own checkNetwork must also pass
            // before anything is sent.
            if(!NetworkManager.getInstance().isNetworkAvailable()){
                Toast.makeText(activity.hostContext, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
            } else if(activity.checkNetwork()) {
                     activity.deleteDialog.setMessage(activity.mParent.getString(R.string.recently_read_delete_dialog));
                     activity.deleteDialog.showDialog();
                     activity.requestBusy = false;
                     // Delete type 3 is stored on the view and sent as the request's type.
                     activity.deleteType = 3;
                     // Each delete replaces the presenter held by the view with a new one.
                     activity.presenter = new NoteDeletePresenter(activity.mParent, activity.requestHandler);
                     Bundle bundle = new Bundle();
                     bundle.putString("contentId", note.getContentId());
                     bundle.putString("noteId", note.getNoteId());
                     bundle.putInt("type", activity.deleteType);
                     activity.presenter.sendRequest(bundle);
                }
        }

    }
