package com.obletec.bplusc.view;

import android.content.Context;

/**
 * Screen measures for sizing popup windows.
 */
public class ScreenUtil {

    /** The width of the screen in pixels, in the current orientation. */
    public static int getScreenWidth(Context context) {
        // The value changes with rotation, so measure again after an orientation change.
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
