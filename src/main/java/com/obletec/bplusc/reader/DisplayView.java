/*
 * Inflates the display settings panel and links its radio buttons to ReaderAction values through
 * view tags. The three format buttons report through a check listener on their group, while the
 * three page mode buttons share one click listener. selectPageMode checks the page mode button for
 * a given action. Both listeners are separate classes built with this view.
 */
package com.obletec.bplusc.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.norvovik.client.R;

public class DisplayView extends RelativeLayout {
	private final boolean defaultFlag = true;

	public LinearLayout autoPlayLayout;

	public LinearLayout playModeLayout;

	public RadioGroup pageModeGroup;

	private RadioButton standardButton;

	private RadioButton compactButton;

	RadioButton looseButton;

	private RadioButton smoothButton;

	private RadioButton simulateButton;

	private RadioButton translateButton;

	private RadioGroup formatGroup;

	DisplaySettingListener displayListener;

	private final boolean compactFlag = false;

	public boolean smoothFlag = false;

	public boolean simulateFlag = false;

	public boolean translateFlag = false;

	public boolean closeFlag = false;

	/**
	 * Both constructors take an AttributeSet, so the view can't be created from a Context alone.
	 */
	public DisplayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public DisplayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.bottombar_display_layout, this);
		this.playModeLayout = ((LinearLayout) this
				.findViewById(R.id.playmode_layout));
		this.formatGroup = ((RadioGroup) findViewById(R.id.reader_display_setting_format_group));
		this.standardButton = ((RadioButton) findViewById(R.id.reader_display_setting_format_standard));
		this.compactButton = ((RadioButton) findViewById(R.id.reader_display_setting_format_compact));
		this.looseButton = ((RadioButton) findViewById(R.id.reader_display_setting_format_loose));
		this.autoPlayLayout = ((LinearLayout) this
				.findViewById(R.id.autoplay_layout));
		this.pageModeGroup = ((RadioGroup) findViewById(R.id.reader_display_setting_pagemode_group));
		this.smoothButton = ((RadioButton) findViewById(R.id.reader_display_setting_pagemode_smooth));
		this.simulateButton = ((RadioButton) findViewById(R.id.reader_display_setting_pagemode_simulate));
		this.translateButton = ((RadioButton) findViewById(R.id.reader_display_setting_pagemode_translate));
		// The tags pair smooth with comfort, simulate with slow and translate with close, the same
		// pairs that selectPageMode uses.
		this.standardButton.setTag(ReaderAction.mixMode);
		this.compactButton.setTag(ReaderAction.bigPictureMode);
		this.looseButton.setTag(ReaderAction.morePictureMode);
		this.smoothButton.setTag(ReaderAction.comfort);
		this.simulateButton.setTag(ReaderAction.slow);
		this.translateButton.setTag(ReaderAction.close);
		// Format changes arrive through the group's check listener, and page mode taps arrive
		// through each button's click listener.
		this.formatGroup.setOnCheckedChangeListener(this.pageModeListener);
		this.smoothButton.setOnClickListener(pageModeClickListener);
		this.simulateButton.setOnClickListener(pageModeClickListener);
		this.translateButton.setOnClickListener(pageModeClickListener);
	}

	/**
	 * Instance field initializers run right after the super constructor returns, before initView,
	 * so both listeners are set when initView attaches them.
	 */
	private RadioGroup.OnCheckedChangeListener pageModeListener = new DisplayFormatCheckListener(this);

	private View.OnClickListener pageModeClickListener = new PageModeClickListener(this);

	/**
	 * Checks one page mode button and unchecks the other two explicitly, so the result doesn't
	 * depend on how the buttons are grouped. Other actions leave the buttons unchanged, and a null
	 * action throws NullPointerException from the enum switch.
	 */
	public void selectPageMode(ReaderAction action) {
		switch (action) {
		case comfort: {
			this.smoothButton.setChecked(true);
			this.simulateButton.setChecked(false);
			this.translateButton.setChecked(false);
			break;
		}
		case slow: {
			this.simulateButton.setChecked(true);
			this.smoothButton.setChecked(false);
			this.translateButton.setChecked(false);
			break;
		}
		case close: {
			this.translateButton.setChecked(true);
			this.smoothButton.setChecked(false);
			this.simulateButton.setChecked(false);
			break;
		}
		default:
			break;
		}
	}
}
