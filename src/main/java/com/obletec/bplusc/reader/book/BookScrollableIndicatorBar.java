/*
 * Sets up the reader's brightness indicator bar on top of the base indicator bar, whose labels and
 * seek bars it reuses. The constructor records the screen width, shows both navigation buttons and
 * applies the look that matches the stored auto-brightness flag. applyTheme and
 * toggleAutoBrightness keep the selected label, the seek bar drawable, its progress and the stored
 * flag in step. applyMode sets the seek bar range and listener for day or night.
 */
package com.obletec.bplusc.reader.book;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.reader.DisplayFormat;
import com.obletec.bplusc.reader.widget.AbsScrollableIndicatorBar;
import com.obletec.bplusc.settings.BrightnessSettings;
import com.obletec.bplusc.util.AnalyticsTracker;
import com.obletec.bplusc.view.SeekbarPlus;
import com.norvovik.client.R;

public class BookScrollableIndicatorBar extends AbsScrollableIndicatorBar {
	boolean isPending;
	private boolean isNightMode = false;
	private int screenWidth;
	int barIndex = 0;

	public BookScrollableIndicatorBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		// The context must be a CMActivity; any other context makes this cast throw
		// ClassCastException.
		DisplayMetrics outMetrics = new DisplayMetrics();
		((CMActivity)context).getWindowManager().getDefaultDisplay()
				.getMetrics(outMetrics);
		screenWidth = outMetrics.widthPixels;

		showNavigationButton(DisplayFormat.NEXTBUTTON);
		showNavigationButton(DisplayFormat.PREBUTTON);
		if(this.currentSeekBar != null)
			this.currentSeekBar.setThumbOffset(this.context.getResources().getDimensionPixelSize(R.dimen.book_indicatorbar_seekbar_thumbOffset));
		initViews();
	}

	private void initViews() {

		if (BrightnessSettings.isAutoBrightness()) {
			applyTheme(true);
		} else {
			applyTheme(false);
		}

		lightLabelText.setOnClickListener(new IndicatorClickListener(this));
	}

	final void applyTheme(boolean nightTheme) {
		// Only the label that belongs to whichever seek bar is current gets the selected state.
		if (currentSeekBar.equals(lightControlSeekBar)) {
			lightLabelText.setSelected(nightTheme);
		}
		if (currentSeekBar.equals(lightSeekBar)) {
			lightText.setSelected(nightTheme);
		}

		if (nightTheme) {
			SeekbarPlus.applyProgressDrawable(lightControlSeekBar,
					R.drawable.paper_reader_toolbarsystem_seekbar);
		} else {
			SeekbarPlus.applyProgressDrawable(lightControlSeekBar,
					R.drawable.paper_reader_toolbar_seekbar);
		}

		// Stored brightness of 30 or below shows as 0, so 25 gives progress 0 while 80 gives 80.
		if (AppSettings.getBrightness() <= 30) {
			currentSeekBar.setProgress(0);
		} else {
			currentSeekBar.setProgress(AppSettings.getBrightness());
		}
		BrightnessSettings.setAutoBrightness(nightTheme);
	}

	final void toggleAutoBrightness() {
		if (BrightnessSettings.isAutoBrightness()) {

			// The stored flag and the activity's own brightness mode switch together, with
			// applyTheme in between restyling the bar for the new state.
			BrightnessSettings.setAutoBrightness(false);
			applyTheme(false);
			BrightnessSettings.setAutoBrightness((Activity)context ,false);
		} else {
			BrightnessSettings.setAutoBrightness(true);
			applyTheme(true);
			BrightnessSettings.setAutoBrightness((Activity)context,true);
		}
	}

	@Override
	protected void applyMode(boolean nightMode) {
		if(!nightMode){
			// Day mode uses a 0 to 100 range and night mode 0 to 255, and a fresh listener
			// carrying the mode replaces the previous one.
			currentSeekBar.setMax(100);
		}else{
			currentSeekBar.setMax(255);
		}
		currentSeekBar.setOnSeekBarChangeListener(new SeekBarListener(this,nightMode));
	}

	private void saveSetting(String key, String value) {
		AnalyticsTracker.getInstance().trackEvent(context, key, value);
	}

	public void setIndicatorText(String title) {
		titleText.setText(title);
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
}
