package com.obletec.bplusc.reader.book;

import android.view.View;
import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * First read-aloud without the voice plugin: closes the prompt.
 */
final class TtsFirstReadCancelListener implements View.OnClickListener {
    final BookReader reader;
    final ReaderDialog dialog;

    TtsFirstReadCancelListener(BookReader reader, ReaderDialog dialog) {
        this.reader = reader;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Only closes the prompt; no voice page opens and read-aloud does not start here.
        dialog.dismiss();
    }
}
