package com.obletec.bplusc.reader;

import android.view.View;

/**
 * The "don't show again" text ticks its checkbox too.
 */
class QuitTextClickListener implements View.OnClickListener {
    final ReaderExitHint hint;

    QuitTextClickListener(ReaderExitHint hint) {
        this.hint = hint;
    }

    @Override
    public void onClick(View v) {
        // Flips the box as a tap would, so its change listener runs as well.
        hint.quitCheckbox.setChecked(!hint.quitCheckbox.isChecked());
    }
}
