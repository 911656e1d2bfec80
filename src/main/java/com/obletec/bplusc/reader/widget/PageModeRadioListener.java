/*
 * Maps the checked page-mode radio button to the DisplayFormat stored in that button's tag on the
 * indicator bar and passes it to the bar's mode holder through onPageModeChanged; nothing is
 * passed when the holder is null.
 */
package com.obletec.bplusc.reader.widget;

import android.widget.RadioGroup;

import com.obletec.bplusc.reader.DisplayFormat;
import com.norvovik.client.R;

class PageModeRadioListener implements RadioGroup.OnCheckedChangeListener {

	/** Outer class reference. */
	final AbsScrollableIndicatorBar indicatorBar;

	/**
	 * Creates a new listener for handling page mode selection events.
	 * 
	 * @param bar
	 *            Outer class reference.
	 */
	PageModeRadioListener(final AbsScrollableIndicatorBar bar) {
		indicatorBar = bar;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Stays null when checkedId matches none of the four buttons, for example when the group
		// is cleared, and that null is still handed to the holder.
		DisplayFormat displayFormat = null;

		switch (checkedId) {
			case R.id.reader_display_setting_pagemode_smooth :
				displayFormat = (DisplayFormat) indicatorBar.pageModeSmoothButton.getTag();
				break;

			case R.id.reader_display_setting_pagemode_simulate :
				displayFormat = (DisplayFormat) indicatorBar.pageModeSimulateButton.getTag();
				break;

			case R.id.reader_display_setting_pagemode_translate :
				displayFormat = (DisplayFormat) indicatorBar.pageModeTranslateButton.getTag();
				break;

			case R.id.reader_display_setting_pagemode_none :
				displayFormat = (DisplayFormat) indicatorBar.pageModeNoneButton.getTag();
				break;
		}

		if (null != indicatorBar.modeHolder) {
			indicatorBar.modeHolder.onPageModeChanged(displayFormat);
		}
	}
}
