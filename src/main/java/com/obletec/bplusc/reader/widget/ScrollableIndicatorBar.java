/*
 * Indicator bar whose seek bars control brightness and page position: applyMode prepares the
 * current seek bar for the chosen mode, and applyThemeState restyles it for night or day and
 * restores the saved brightness. seekToPage turns a page number into progress on the page seek
 * bar, mirrors it in seekPosition and, unless the move came from tracking, reports the clamped
 * page to the status listener.
 */
package com.obletec.bplusc.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.view.SeekbarPlus;
import com.norvovik.client.R;

/**
 * Scrollable indicator bar implementation.
 */
public class ScrollableIndicatorBar extends AbsScrollableIndicatorBar {
	/**
	 * Host context.
	 */
	Context hostContext;

    /**
     * Last progress that seekToPage wrote to the page seek bar, kept in step with each setProgress
     * call there.
     */
    int seekPosition;


	private View.OnClickListener clickListener2 = new IndicatorClickListener(this);
	/**
	 * The page count.
	 */
	int totalpage = 0;

	/**
	 * Seek bar tracking flag.
	 */
	boolean tracking;

    @Override
    protected void applyMode(final boolean forBrightness)
    {
        if (forBrightness)
        {
            // Only brightness mode sets the range, to 0..255; in the other mode the bar keeps
            // whatever maximum it already had.
            currentSeekBar.setMax(255);
        }
        currentSeekBar.setOnSeekBarChangeListener(new IndicatorSeekBarListener(this, forBrightness));
    }

    final void applyThemeState(boolean nightMode)
    {
        lightText.setSelected(nightMode);
        if (nightMode)
        {
            SeekbarPlus.applyProgressDrawable(currentSeekBar,
                    R.drawable.paper_reader_toolbarsystem_seekbar);
        }
        else
        {
            SeekbarPlus.applyProgressDrawable(currentSeekBar,
                    R.drawable.paper_reader_toolbar_seekbar);
        }

        currentSeekBar.setProgress(AppSettings.getBrightness());
    }

    public ScrollableIndicatorBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.hostContext = context;
    }

    private void seekToPage(int page, boolean fromTrack) {

        // Page 1 and anything below it are clamped to 1; a one-page book sits at the midpoint
        // rather than at 0.
        if (page <= 1) {
            if (totalpage == 1) {
                seekControlSeekBar.setProgress(maxProgress / 2);
                seekPosition = maxProgress / 2;

                Logger.verbose("SeekControlPanel", "totalpage is 1,pos is 50%");

                page = 1;
            } else {
                seekControlSeekBar.setProgress(0);
                seekPosition = 0;

                Logger.verbose("SeekControlPanel", "current page is 1,pos is 0");

                page = 1;
            }

        } else {
            if (page >= totalpage) {
                page = totalpage;
                seekControlSeekBar.setProgress(maxProgress);
                seekPosition = maxProgress;
                Logger.verbose("SeekControlPanel", "current page is last page,pos is 100%");
            } else {
                // Centres a middle page in its slice of the bar: with totalpage 10 and maxProgress
                // 1000, page 3 gives d1 300 and d2 200, and (int)(500)/2 yields 250.
                double d1 = (double) page / totalpage * maxProgress;
                double d2 = (double) (page - 1) / totalpage * maxProgress;

                seekControlSeekBar.setProgress((int) (d1 + d2) / 2);

                seekPosition = (int) (d1 + d2) / 2;
            }

        }

        if (statusListener != null && !fromTrack) {
            Logger.info("ScrollableIndicatorBar", "notifyScrollChange");
            statusListener.onScrollChanged(page, 0);
        }

    }
}
