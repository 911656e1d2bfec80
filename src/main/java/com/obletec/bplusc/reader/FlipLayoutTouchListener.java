package com.obletec.bplusc.reader;

import android.view.MotionEvent;
import android.view.View;

/**
 * While the book-opening animation layer is shown it takes the touches, so the page under it is
 * not turned.
 */
class FlipLayoutTouchListener implements View.OnTouchListener {
    final ToolsBar toolsBar;

    FlipLayoutTouchListener(ToolsBar toolsBar) {
        this.toolsBar = toolsBar;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // True consumes the touch while the layer is visible. Otherwise the touch passes on to the
        // views below.
        return v.getVisibility() == View.VISIBLE;
    }
}
