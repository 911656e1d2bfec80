package com.obletec.bplusc.reader;

import android.view.View;

/**
 * "Continue reading": the hint closes and the reader stays.
 */
class ContinueClickListener implements View.OnClickListener {
    final ReaderExitHint hint;

    ContinueClickListener(ReaderExitHint hint) {
        this.hint = hint;
    }

    @Override
    public void onClick(View v) {
        hint.finish();
    }
}
