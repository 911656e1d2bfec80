package com.obletec.bplusc.reader.widget;

import android.view.View;

import com.obletec.bplusc.reader.DisplayFormat;

/**
 * The previous / next buttons of the indicator bar step its seek bar by one and report the new
 * position like a drag would.
 */
class IndicatorClickListener implements View.OnClickListener {
    final AbsScrollableIndicatorBar indicatorBar;

    IndicatorClickListener(AbsScrollableIndicatorBar bar) {
        indicatorBar = bar;
    }

    @Override
    public void onClick(View v) {
        // No seek bar yet, or a button without a DisplayFormat tag, does nothing.
        if (indicatorBar.currentSeekBar == null || !(v.getTag() instanceof DisplayFormat)) {
            return;
        }
        int progress = indicatorBar.currentSeekBar.getProgress();
        switch ((DisplayFormat) v.getTag()) {
            case PREBUTTON:
                // Clamped to 0..max, so a press at either end reports the unchanged position
                // again.
                progress = Math.max(0, progress - 1);
                break;
            case NEXTBUTTON:
                progress = Math.min(indicatorBar.currentSeekBar.getMax(), progress + 1);
                break;
            default:
                // Other tags neither move the bar nor report.
                return;
        }
        indicatorBar.currentSeekBar.setProgress(progress);
        if (indicatorBar.statusListener != null) {
            indicatorBar.statusListener.onScrollChanged(progress, 0);
        }
    }
}
