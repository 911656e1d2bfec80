package com.obletec.bplusc.reader.book;

import android.view.MotionEvent;
import android.view.View;

/**
 * Swallows touches on the loading mask so the buttons under it cannot be pressed.
 */
class TouchBlocker implements View.OnTouchListener {
    final ReaderFinishDialog dialog;

    TouchBlocker(ReaderFinishDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns true for every event, so nothing under the mask gets the touch.
        return true;
    }
}
