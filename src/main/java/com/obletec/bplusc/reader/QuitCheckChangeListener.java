package com.obletec.bplusc.reader;

import android.content.Context;
import android.widget.CompoundButton;

/**
 * "Don't show again": the choice is kept in the hint's preferences (readonline_hint, key not_show_again).
 */
class QuitCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    final ReaderExitHint hint;

    QuitCheckChangeListener(ReaderExitHint hint) {
        this.hint = hint;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Every change is written, so unticking stores false. commit writes synchronously before
        // returning.
        hint.getSharedPreferences("readonline_hint", Context.MODE_PRIVATE).edit()
                .putBoolean("not_show_again", isChecked).commit();
    }
}
