package com.obletec.bplusc.reader.widget;

import android.widget.SeekBar;

import com.obletec.bplusc.settings.AppSettings;

/**
 * The indicator bar's seek bar. As a brightness bar (0-255) the value is stored and reported
 * while it moves; as a page bar the page under the thumb is shown in the tip and reported when
 * the finger is lifted.
 */
class IndicatorSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final ScrollableIndicatorBar bar;
    final boolean forBrightness;

    IndicatorSeekBarListener(ScrollableIndicatorBar bar, boolean forBrightness) {
        this.bar = bar;
        this.forBrightness = forBrightness;
    }

    /** The page at a seek position: the bar is cut into totalpage equal slices. */
    private int pageAt(int progress) {
        // Zero or negative sizes give page 1 instead of dividing by zero.
        if (bar.totalpage <= 0 || bar.maxProgress <= 0) {
            return 1;
        }
        // With maxProgress 100 and totalpage 10, progress 35 gives 35*10/100+1 = 4; progress 100
        // gives 11, clamped to 10.
        int page = progress * bar.totalpage / bar.maxProgress + 1;
        return Math.min(Math.max(page, 1), bar.totalpage);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (forBrightness) {
            // Only user drags store and report brightness; setProgress from code changes neither.
            if (fromUser) {
                AppSettings.setBrightness(progress);
                if (bar.statusListener != null) {
                    bar.statusListener.onScrollChanged(progress, 0);
                }
            }
            return;
        }
        // The raw position is kept even when no drag is going on.
        bar.seekPosition = progress;
        if (bar.tracking && bar.tipsText != null) {
            bar.tipsText.setText(String.valueOf(pageAt(progress)));
            bar.updateTipPosition(progress, 0);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        bar.tracking = true;
        if (!forBrightness && bar.tipsText != null) {
            bar.tipsText.setVisibility(android.view.View.VISIBLE);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        bar.tracking = false;
        if (forBrightness) {
            // Brightness is set on every move but committed once, on release.
            AppSettings.commit();
            return;
        }
        if (bar.tipsText != null) {
            bar.tipsText.setVisibility(android.view.View.GONE);
        }
        if (bar.statusListener != null) {
            // A page bar reports the 1-based page, not the raw progress.
            bar.statusListener.onScrollChanged(pageAt(seekBar.getProgress()), 0);
        }
    }
}
