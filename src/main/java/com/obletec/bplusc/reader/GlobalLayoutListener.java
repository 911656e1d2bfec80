package com.obletec.bplusc.reader;

import android.view.MotionEvent;
import android.view.View;

/**
 * The message field scrolls its own text: while the finger is on it, the page does not take the touch.
 */
class GlobalLayoutListener implements View.OnTouchListener {
    final RecommendBook book;

    GlobalLayoutListener(RecommendBook book) {
        this.book = book;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                book.touchX = event.getX();
                book.touchY = event.getY();
                // On touch down the parents stop intercepting, so the field keeps the gesture.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Given back on up or cancel, so the page can take its next touches.
                v.getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }
        // False leaves the touch to the field itself, so its text still scrolls and the cursor
        // moves.
        return false;
    }
}
