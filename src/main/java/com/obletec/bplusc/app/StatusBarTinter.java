package com.obletec.bplusc.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Tints the status bar of a screen (Android 5.0 and later) with the colour of the top of its
 * layout and keeps the layout below the bar.
 */
public class StatusBarTinter {

    /** Mode 1: the bar takes the background colour of the layout's root. */
    public static final int MODE_FROM_LAYOUT = 1;

    private final Activity activity;
    private final Context context;

    public StatusBarTinter(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    public void apply(View layout, int mode) {
        // setStatusBarColor needs API 21, so earlier versions and a null layout leave the window
        // untouched.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || layout == null) {
            return;
        }
        Window window = activity.getWindow();
        // A translucent bar would ignore the colour, and without this flag no colour is drawn.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (mode == MODE_FROM_LAYOUT) {
            Drawable bg = layout.getBackground();
            // Only a plain colour can be copied; image or gradient backgrounds keep the current
            // colour.
            if (bg instanceof ColorDrawable) {
                window.setStatusBarColor(((ColorDrawable) bg).getColor());
            }
        }
        // This keeps the content out from under the bar.
        layout.setFitsSystemWindows(true);
    }
}
