package com.obletec.bplusc.reader.widget;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * The book-opening animation ran its time (or the layer was hidden): the animation stops and the
 * layer goes away once it is hidden.
 */
class FlipHandler extends Handler {
    final BookFlipAnimationLayout layout;

    FlipHandler(BookFlipAnimationLayout layout) {
        this.layout = layout;
    }

    @Override
    public void handleMessage(Message msg) {
        // Only what 0 is handled.
        if (msg.what != 0) {
            return;
        }
        // When hidden, the animation is stopped before the layer goes, so it does not keep running
        // unseen.
        if (layout.isHidden) {
            if (layout.loadingAnimation != null && layout.loadingAnimation.isRunning()) {
                layout.loadingAnimation.stop();
            }
            // Neither hidden nor running: nothing is rescheduled and the checks end.
            layout.setVisibility(View.GONE);
        } else if (layout.loadingAnimation != null && layout.loadingAnimation.isRunning()) {
            // Still loading: the animation keeps running for another round.
            sendEmptyMessageDelayed(0, layout.flipDelay);
        }
    }
}
