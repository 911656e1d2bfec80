package com.obletec.bplusc.util;

import android.view.animation.Animation;

/** End of the cover animation of {@link BookOpenAnimation}. */
class BookAnimationListener implements Animation.AnimationListener {
    final BookOpenAnimation owner;
    final boolean opening;

    BookAnimationListener(BookOpenAnimation owner, boolean opening) {
        this.owner = owner;
        this.opening = opening;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Hands over the direction fixed at construction; the screen decides whether to open the
        // reader or just close.
        owner.onAnimationDone(opening);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
