package com.obletec.bplusc.reader.book.booknote;

import android.view.View;

/**
 * The share row is always hidden (see showForNote); a click only closes the dialog.
 */
class ShareClickListener implements View.OnClickListener {
    final BookNoteOperateDialog dialog;

    ShareClickListener(BookNoteOperateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Nothing is shared; a stray tap on the hidden row only closes the dialog.
        dialog.dismiss();
    }
}
