package com.obletec.bplusc.reader.widget;

import android.widget.RelativeLayout;

/**
 * Runs after layout: the seek tip takes its computed position again, now that the bar has its
 * real size.
 */
class TipPositionRunnable implements Runnable {
    final AbsScrollableIndicatorBar bar;
    final RelativeLayout.LayoutParams params;

    TipPositionRunnable(AbsScrollableIndicatorBar bar, RelativeLayout.LayoutParams params) {
        this.bar = bar;
        this.params = params;
    }

    @Override
    public void run() {
        // No tip view: nothing to place.
        if (bar.tipsText != null) {
            bar.tipsText.setLayoutParams(params);
            // Reapplies the same params; requestLayout makes the tip move now that the bar has its
            // real size.
            bar.tipsText.requestLayout();
        }
    }
}
