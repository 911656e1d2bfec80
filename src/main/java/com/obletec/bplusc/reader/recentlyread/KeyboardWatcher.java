package com.obletec.bplusc.reader.recentlyread;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches a screen's layout and tells the listener when the soft keyboard opens or closes (the
 * visible part of the window shrinks or grows by more than a quarter of the screen).
 */
class KeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener {
    final Activity owner;
    private View root;
    private SoftKeyboardListener listener;
    private boolean visible;

    KeyboardWatcher(Activity owner) {
        this.owner = owner;
    }

    void attach(Activity activity, SoftKeyboardListener listener) {
        this.listener = listener;
        root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        // Nothing happens until attach has run.
        if (root == null || listener == null) {
            return;
        }
        Rect frame = new Rect();
        root.getWindowVisibleDisplayFrame(frame);
        int screenHeight = root.getRootView().getHeight();
        // The keyboard counts as open when the space below the visible frame exceeds a quarter of
        // the root height. For example, height 1920 and frame bottom 1000 leave 920, over 480, so
        // it is open.
        boolean nowVisible = screenHeight - frame.bottom > screenHeight / 4;
        // The listener hears only of a change, not of every layout.
        if (nowVisible != visible) {
            visible = nowVisible;
            listener.onSoftKeyboardVisible(nowVisible);
        }
    }
}
