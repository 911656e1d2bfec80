/*
 * Builds the reader's font panel: two buttons that step the font size and a radio group of four
 * typefaces. initViews, run by both constructors, inflates the layout, tags each control with a
 * ReaderAction, attaches a BookmarkEntry click listener to the size buttons and a
 * FontSettingCheckListener to the radio group, and finally selects the system font.
 */
package com.obletec.bplusc.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvovik.client.R;

/**
 * 字体选择面板
 *
 */
public class ReaderFontSettingView extends RelativeLayout {

	private Context context;

	private ImageButton decreaseButton;
	private ImageButton increaseButton;

	private RadioGroup fontGroup;
	RadioButton systemFontButton;
	RadioButton songFontButton;
	RadioButton printedFontButton;
	RadioButton groupFontButton;

	private TextView songNotInstalledText;
	private TextView printedNotInstalledText;
	private TextView groupNotInstalledText;

	/**
	 * Package-private and never set in this class, so it is null until a caller in this package
	 * assigns it.
	 */
	ReaderMenuListener fontListener; 

	/**
	 * Built in field initializers, which run before the constructor body, so both listeners exist
	 * by the time initViews attaches them.
	 */
	private View.OnClickListener clickListener = new BookmarkEntry(this);

	private RadioGroup.OnCheckedChangeListener checkedListener = new FontSettingCheckListener(this);

	public ReaderFontSettingView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	public ReaderFontSettingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	private void initViews() {

		LayoutInflater inflater = 
			(LayoutInflater) context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.reader_font_settiing_layout, this);

		decreaseButton = (ImageButton)findViewById(R.id.reader_decrease_font);
		increaseButton = (ImageButton)findViewById(R.id.reader_increase_font);

		fontGroup = (RadioGroup)findViewById(R.id.reader_display_setting_font_group);
		systemFontButton = (RadioButton) findViewById(R.id.reader_display_setting_font_system);
		songFontButton = (RadioButton)findViewById(R.id.reader_display_setting_font_song_dynasty_style);
		printedFontButton = (RadioButton)findViewById(R.id.reader_display_setting_font_printed);
		groupFontButton = (RadioButton)findViewById(R.id.reader_display_setting_font_groups);

		songNotInstalledText = (TextView)findViewById(R.id.setting_font_song_dynasty_style_no_install_text);
		printedNotInstalledText = (TextView)findViewById(R.id.setting_font_printed_no_install_text);
		groupNotInstalledText = (TextView)findViewById(R.id.setting_font_groups_no_install_text);

		decreaseButton.setTag(ReaderAction.DECREASEBUTTON);
		increaseButton.setTag(ReaderAction.INCREASEBUTTON);
		// The radio buttons are tagged too, although a font choice is reported through the group's
		// checked-change listener rather than through per-button clicks.
		systemFontButton.setTag(ReaderAction.FONTSYSTEM);
		songFontButton.setTag(ReaderAction.FONTSONGDYNASTY);
		printedFontButton.setTag(ReaderAction.FONTPRINTED);
		groupFontButton.setTag(ReaderAction.FONTGROUP);

		decreaseButton.setOnClickListener(clickListener);
		increaseButton.setOnClickListener(clickListener);
		fontGroup.setOnCheckedChangeListener(checkedListener);

		// Runs after the group's listener is attached, so checking the system font during
		// construction already reaches FontSettingCheckListener while fontListener is still null.
		selectSystemFont();
	}

	/**
	 * 默认选择系统字体
	 */
	public void selectSystemFont() {
		// Checking a button inside the RadioGroup unchecks the others, so this also resets any
		// earlier font choice to the system font.
		systemFontButton.setChecked(true);
	}
}
