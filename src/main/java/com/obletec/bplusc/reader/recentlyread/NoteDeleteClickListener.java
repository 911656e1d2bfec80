/*
 * Confirms deletion of one note from a popup. A click dismisses the popup and, if the view's
 * network check passes, shows the delete dialog and sends a NoteDeletePresenter request. The
 * request carries the content id, note id and type given at construction, and its result goes to
 * the view's requestHandler.
 */
package com.obletec.bplusc.reader.recentlyread;

import android.os.Bundle;
import android.view.View;

import com.obletec.bplusc.presenter.NoteDeletePresenter;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.norvovik.client.R;

class NoteDeleteClickListener implements View.OnClickListener {
    final ReaderDialog dialog;
    final String contentId;
    final String noteId;
    final int noteType;
    final MySpaceNoteView activity;

    NoteDeleteClickListener(MySpaceNoteView context, ReaderDialog popupDialog, String id, String idNote, int type){
        activity = context;
        dialog = popupDialog;
        contentId = id;
        noteId = idNote;
        noteType = type;
    }

    @Override
    public void onClick(View v) {
        // The popup closes even when the network check fails and nothing is sent.
        dialog.dismiss();
        if(activity.checkNetwork())
        {
            activity.deleteDialog.setMessage(activity.mParent.getString(R.string.recently_read_delete_dialog));
            activity.deleteDialog.showDialog();
            // requestBusy is reset on the view before the new request goes out.
            activity.requestBusy = false;
            activity.presenter = new NoteDeletePresenter(activity.mParent, activity.requestHandler);
            Bundle bundle = new Bundle();
            bundle.putString("contentId", contentId);
            bundle.putString("noteId", noteId);
            bundle.putInt("type", noteType);
            activity.presenter.sendRequest(bundle);
        }
    }
}
