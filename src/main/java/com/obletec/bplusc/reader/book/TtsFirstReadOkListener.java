package com.obletec.bplusc.reader.book;

import android.view.View;
import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * First read-aloud without the voice plugin: opens the voice download page.
 */
final class TtsFirstReadOkListener implements View.OnClickListener {
    final BookReader reader;
    final ReaderDialog dialog;

    TtsFirstReadOkListener(BookReader reader, ReaderDialog dialog) {
        this.reader = reader;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Closed first so the prompt does not stay behind the voice page once it opens.
        dialog.dismiss();
        reader.openTtsManagement(false);
    }
}
