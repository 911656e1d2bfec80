package com.obletec.bplusc.reader.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * The gift message field scrolls its own text: while the finger moves in it, the page does not
 * take the touch.
 */
class SendTouchListener implements View.OnTouchListener {
    final PresentBook owner;

    SendTouchListener(PresentBook owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            owner.touchX = event.getX();
            owner.touchY = event.getY();
            // Stops the scrolling parent from taking the move events, so the field can scroll its
            // own text.
            v.getParent().requestDisallowInterceptTouchEvent(true);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Touch handling goes back to the parent once the gesture ends or is cancelled.
            v.getParent().requestDisallowInterceptTouchEvent(false);
            break;
        default:
            break;
        }
        // False lets the field itself still handle the touch: cursor, selection and scrolling.
        return false;
    }
}
