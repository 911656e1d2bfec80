package com.obletec.bplusc.reader.ui.share;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Hides the soft keyboard of a screen. */
final class KeyboardHider {

    static void hide(Activity activity) {
        View focus = activity.getCurrentFocus();
        // Without a focused view there is no window token to hide by, so nothing happens.
        if (focus == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // HIDE_NOT_ALWAYS still leaves showing a keyboard that was shown forced.
            imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
