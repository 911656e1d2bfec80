package com.obletec.bplusc.reader;

import android.view.View;

import com.obletec.bplusc.reader.book.BookReader;

/**
 * "Quit": the reader closes with the hint.
 */
class ExitClickListener implements View.OnClickListener {
    final ReaderExitHint hint;

    ExitClickListener(ReaderExitHint hint) {
        this.hint = hint;
    }

    @Override
    public void onClick(View v) {
        // With no reader instance, only the hint closes.
        if (BookReader.getInstance() != null) {
            BookReader.getInstance().closeReader();
        }
        hint.finish();
    }
}
