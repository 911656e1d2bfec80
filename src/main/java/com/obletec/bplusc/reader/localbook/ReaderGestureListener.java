package com.obletec.bplusc.reader.localbook;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A tap in the middle of the page shows or hides the tools bar; a tap anywhere while the bar is
 * shown (outside its panel) hides it. Page turning is left to the flip view.
 */
class ReaderGestureListener implements GestureDetector.OnGestureListener {

    final LocalBookReader reader;

    ReaderGestureListener(LocalBookReader reader) {
        this.reader = reader;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Not claiming the down leaves the touch to the flip view.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // With no tools bar, or while closing, taps do nothing.
        if (reader.toolsBar == null || reader.closing) {
            return false;
        }
        int x = (int) e.getX();
        int y = (int) e.getY();
        // While the bar is shown, a tap outside its panel hides it. Taps inside the panel are left
        // to the panel.
        if (!reader.toolsBar.isHidden()) {
            if (!reader.toolsBar.isPointInPanel(x, y)) {
                reader.toolsBar.toggle();
                return true;
            }
            return false;
        }
        // While the bar is hidden, only a tap inside contentRect shows it. A missing rect never
        // shows it.
        if (reader.contentRect != null && reader.contentRect.contains(x, y)) {
            reader.toolsBar.toggle();
            return true;
        }
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Scrolls and flings are left to the flip view.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
