package com.obletec.bplusc.reader.localbook;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * "OK" on the first read-aloud dialog: the voice plugin page opens.
 */
class TtsFirstReadOkListener implements View.OnClickListener {

    final LocalBookReader reader;

    final ReaderDialog dialog;

    TtsFirstReadOkListener(LocalBookReader reader, ReaderDialog dialog) {
        this.reader = reader;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed first, so it is gone whatever openTtsManagement shows next.
        dialog.dismiss();
        reader.openTtsManagement(false);
    }
}
