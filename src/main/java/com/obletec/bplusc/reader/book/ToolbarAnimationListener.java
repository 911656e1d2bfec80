package com.obletec.bplusc.reader.book;

import android.view.animation.Animation;

/**
 * Counts the end of each toolbar slide; the toolbar settles once both have ended.
 */
class ToolbarAnimationListener implements Animation.AnimationListener {
    final ReaderToolsBar bar;

    ToolbarAnimationListener(ReaderToolsBar bar) {
        this.bar = bar;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Every ended slide is reported; the bar settles after the second, so both slides need
        // this listener.
        bar.onAnimationStepEnd();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
