package com.obletec.bplusc.reader.book;

import android.view.animation.AlphaAnimation;

/**
 * Fades the cover image: out while the book opens, back in while it closes.
 */
class FadeAnimation extends AlphaAnimation {
    FadeAnimation(boolean opening, long duration) {
        super(opening ? 1f : 0f, opening ? 0f : 1f);
        setDuration(duration);
        // Keeps the final alpha, so the cover of an opened book stays invisible afterwards.
        setFillAfter(true);
    }
}
