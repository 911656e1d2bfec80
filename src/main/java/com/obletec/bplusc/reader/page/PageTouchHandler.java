package com.obletec.bplusc.reader.page;

import android.view.MotionEvent;

/**
 * Handles a long press on a page that reacts to touches itself (true when it took the press).
 */
public interface PageTouchHandler {

    /**
     * A false return leaves the long press to the reader.
     */
    boolean onLongPress(MotionEvent event);
}
