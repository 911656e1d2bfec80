package com.obletec.bplusc.reader.book;

import android.view.View;
import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * Confirms the "shelf is full" message.
 */
final class FavoriteDialogListener implements View.OnClickListener {
    final BookReader reader;
    final ReaderDialog dialog;

    FavoriteDialogListener(BookReader reader, ReaderDialog dialog) {
        this.reader = reader;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Only closes the dialog; nothing on the shelf or in the reader changes.
        dialog.dismiss();
    }
}
