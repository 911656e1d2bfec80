package com.obletec.bplusc.reader.book.booknote;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Root layout of a window in adjustResize mode. When its height shrinks by more than a quarter of
 * the old height the soft keyboard has opened; when it grows back the keyboard has closed. The
 * listener is told either way.
 */
public class AdjustResizedLayout extends LinearLayout {
    private SoftKeyboardListener listener = null;

    public AdjustResizedLayout(Context context) {
        super(context);
    }

    public AdjustResizedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSoftKeyboardListener(SoftKeyboardListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first layout (oldh 0) and width changes such as rotation are not keyboard events.
        if (listener == null || oldh == 0 || w != oldw) {
            return;
        }
        int diff = oldh - h;
        // Example: a drop from 1600 to 1000 gives diff 600, more than 400, so the keyboard is open
        // with height 600.
        if (diff > oldh / 4) {
            listener.adjustForSoftKeyboard(true, diff, h);
        } else if (-diff > h / 4) {
            listener.adjustForSoftKeyboard(false, 0, h);
        }
    }

    /**
     * Dropping the listener stops it from being called after its screen is gone.
     */
    public void release() {
        listener = null;
    }
}
