package com.obletec.bplusc.reader.ui;

import android.view.View;

/**
 * The close button of the charge warning.
 */
class ConsumeWarningCloseListener implements View.OnClickListener {
    final ReaderDialog dialog;

    ConsumeWarningCloseListener(ReaderDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Closing only dismisses the warning; nothing else happens.
        dialog.dismiss();
    }
}
