package com.obletec.bplusc.layout;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches a screen's layout for the soft keyboard: when the visible part of the window shrinks by
 * more than a quarter of its height the keyboard counts as shown, and the listener is told of each
 * change.
 */
class KeyboardWatcher {
    final Activity activity;

    /**
     * The last state the listener was told of; it starts as hidden.
     */
    private boolean visible = false;

    KeyboardWatcher(Activity activity) {
        this.activity = activity;
    }

    void register(Activity activity, final SoftKeyBoardListener listener) {
        final View root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect frame = new Rect();
                        root.getWindowVisibleDisplayFrame(frame);
                        int height = root.getHeight();
                        // A view not yet laid out has height 0 and gives no reading.
                        if (height <= 0) {
                            return;
                        }
                        // Example: a height of 1920 with 1000 visible hides 920, more than 480, so
                        // the keyboard counts as shown.
                        boolean shown = height - frame.height() > height / 4;
                        // Only changes reach the listener, not every layout pass.
                        if (shown != visible) {
                            visible = shown;
                            listener.onSoftKeyBoardVisible(shown);
                        }
                    }
                });
    }
}
