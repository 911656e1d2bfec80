package com.obletec.bplusc.reader.book;

import android.view.animation.Animation;

/**
 * While the cover animation runs the overlay takes no input; at its end the owner's handler gets
 * message 0 (0 opened, 1 closed).
 */
class OpenAnimationListener implements Animation.AnimationListener {
    final BookCoverView view;

    OpenAnimationListener(BookCoverView view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Cleared at the start and set again at the end, so taps during the animation are not
        // taken.
        view.enabled = false;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.enabled = true;
        // With no handler nobody is told, but input has already been enabled again above.
        if (view.handler != null) {
            view.handler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
