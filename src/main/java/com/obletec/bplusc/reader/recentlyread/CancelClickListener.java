package com.obletec.bplusc.reader.recentlyread;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * The delete question was answered no.
 */
class CancelClickListener implements View.OnClickListener {
    final MySpaceNoteView view;
    final ReaderDialog dialog;

    CancelClickListener(MySpaceNoteView view, ReaderDialog dialog) {
        this.view = view;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // deleteType goes back to 0, so no delete is left pending after the dialog closes.
        view.deleteType = 0;
        dialog.dismiss();
    }
}
