package com.obletec.bplusc.reader.localbook;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * "Cancel" on the first read-aloud dialog: reading aloud starts with the online voice.
 */
class TtsFirstReadCancelListener implements View.OnClickListener {

    final LocalBookReader reader;

    final boolean isTtsButton;

    final ReaderDialog dialog;

    TtsFirstReadCancelListener(LocalBookReader reader, boolean isTtsButton, ReaderDialog dialog) {
        this.reader = reader;
        this.isTtsButton = isTtsButton;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog goes before the menu opens, so the two never show together.
        dialog.dismiss();
        // isTtsButton is passed on as it was when the dialog was made.
        reader.showTtsMenu(isTtsButton);
    }
}
