package com.obletec.bplusc.reader.book;

import android.view.View;

/**
 * End-of-book dialog: closes the reader and goes back.
 */
final class FinishDialogBackListener implements View.OnClickListener {
    final BookReader reader;

    FinishDialogBackListener(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View v) {
        // Dismissed before finish so that the dialog does not outlive the activity's window.
        reader.finishDialog.dismiss();
        reader.finish();
    }
}
