/*
 * Turns a font radio-button change into the ReaderAction stored as the tag of the matching button
 * on the font settings view, and passes it to that view's font listener if one is set.
 */
package com.obletec.bplusc.reader;

import android.widget.RadioGroup;

import com.norvovik.client.R;

class FontSettingCheckListener implements RadioGroup.OnCheckedChangeListener {

	final ReaderFontSettingView view;

	FontSettingCheckListener(ReaderFontSettingView view) {
		this.view = view;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// An id other than the four font buttons leaves this null, and the listener is still
		// called with null.
		ReaderAction action = null;
		switch (checkedId) {
			case R.id.reader_display_setting_font_system:
				action = (ReaderAction) view.systemFontButton.getTag();
				break;
			case R.id.reader_display_setting_font_song_dynasty_style:
				action = (ReaderAction) view.songFontButton.getTag();
				break;
			case R.id.reader_display_setting_font_printed:
				action = (ReaderAction) view.printedFontButton.getTag();
				break;
			case R.id.reader_display_setting_font_groups:
				action = (ReaderAction) view.groupFontButton.getTag();
				break;
		}
	
		// notify the listener
		if (view.fontListener != null) {
			view.fontListener.onFontChanged(action);
		}
	}
}
