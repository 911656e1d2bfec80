package com.obletec.bplusc.reader.ui.mainscreen;

import android.animation.LayoutTransition;
import android.content.Context;
import android.view.ViewGroup;

/**
 * Animates the pull-to-refresh header's children as they show and hide (API 11 and above).
 * Mode 1, the default header, fades them in and out.
 */
class HeaderAnimator {
    final ViewGroup owner;
    final Context context;

    HeaderAnimator(ViewGroup owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    void apply(ViewGroup view, int mode) {
        // Any other mode leaves the view's layout transition as it was.
        if (mode == 1) {
            // The default LayoutTransition fades children in and out as they are added, removed or
            // change visibility.
            view.setLayoutTransition(new LayoutTransition());
        }
    }
}
