package com.obletec.bplusc.reader.ui;

import android.view.View;

/**
 * The OK button of the charge warning.
 */
class ConsumeWarningOkListener implements View.OnClickListener {
    final ReaderDialog dialog;

    ConsumeWarningOkListener(ReaderDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Like the close button, OK only dismisses the warning.
        dialog.dismiss();
    }
}
