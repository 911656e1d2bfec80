package com.obletec.bplusc.reader;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * "Cancel" of the jump dialog.
 */
class PageJumpCancelListener implements View.OnClickListener {
    final PageJumpDialog owner;
    final ReaderDialog dialog;

    PageJumpCancelListener(PageJumpDialog owner, ReaderDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Only closes the dialog; the callback is not told.
        dialog.dismiss();
    }
}
