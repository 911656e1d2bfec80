package com.obletec.bplusc.reader;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * "OK" of the jump dialog: a valid page goes to the callback; anything else reopens the dialog
 * in its "wrong page" mode.
 */
class PageJumpConfirmListener implements View.OnClickListener {
    final PageJumpDialog owner;
    final ReaderDialog dialog;

    PageJumpConfirmListener(PageJumpDialog owner, ReaderDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The trimmed text is stored on the owner before the page is computed, and stays there if
        // the dialog reopens.
        owner.inputText = owner.inputEdit.getText().toString().trim();
        int page = owner.getInputPage();
        // A negative page means the input is invalid: the dialog reopens in mode 1 and the
        // callback does not run.
        if (page < 0) {
            owner.showDialog(1);
            return;
        }
        // Closed before the callback, so the jump happens with the dialog gone.
        dialog.dismiss();
        if (owner.callback != null) {
            owner.callback.onPageJump(page);
        }
    }
}
