// Stand-in for the Neusoft reading engine's page-flip package (com.neusoft.reader.ui.pageflip):
// asked for each touch whether it may start or move a flip (or a pull).
package com.neusoft.reader.ui.pageflip;

import android.view.MotionEvent;
import android.view.View;

public interface PageFlipTouchFilter {
    /** @return false to leave the event to the app, true to let the view handle it */
    boolean acceptTouch(View view, MotionEvent event);
}
