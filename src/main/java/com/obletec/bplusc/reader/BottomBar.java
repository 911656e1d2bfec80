/*
 * Builds the reader's bottom toolbar from the bottom_bar layout and tracks which of its actions is
 * highlighted. initView finds each button and the cell layout around it. It gives both the same
 * ReaderAction tag and the same shared click and touch listeners. It then fills two maps from
 * action to drawable id, one for the normal picture and one for the pressed picture. toggleButton
 * and selectButton first return the icons to normal through resetIcons, then paint the pressed
 * picture of the chosen action and keep that action in selectedButton. The day mode button is
 * painted separately by updateDayModeIcon from the nightMode flag, and recycle tears everything
 * down, so it must be the last call on the bar.
 */
package com.obletec.bplusc.reader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obletec.bplusc.reader.book.ReaderDisplaySettingView;
import com.norvovik.client.R;

import java.util.HashMap;
import java.util.Map;

public class BottomBar extends RelativeLayout {
	/**
	 * Picks the day mode picture in updateDayModeIcon; it changes only through setNightMode, and
	 * only while day mode is enabled.
	 */
	private boolean nightMode;
	/**
	 * Starts false, so setNightMode has no effect until setDayModeEnabled(true) has been called.
	 */
	private boolean dayModeEnabled = false;
	public RelativeLayout progressLayout;
	public RelativeLayout fontSizeLayout;
	public RelativeLayout playLayout;
	public RelativeLayout orientationLayout;
	Button progressButton;
	Button dayModeButton;
	Button ttsButton;
	Button fontSizeButton;
	Button playButton;
	Button orientationButton;
	Button shareButton;
	Button commentButton;
	Button brightButton;
	RelativeLayout brightLayout;
	RelativeLayout dayModeLayout;
	RelativeLayout ttsLayout;
	RelativeLayout shareLayout;
	RelativeLayout commentLayout;
	private ImageView dividerImage;
	private LinearLayout contentLayout;
	private RelativeLayout backgroundLayout;

	ReaderThemeHelper barListener;
	Context context;
	/**
	 * Raw maps from ReaderAction to a drawable resource id held as Integer; callers unbox the
	 * value, so every action looked up must have an entry or the unboxing throws
	 * NullPointerException.
	 */
	private Map normalIcons = new HashMap();
	private Map pressedIcons = new HashMap();
	/**
	 * The action whose pressed picture is shown, or null when none is; toggleButton compares
	 * against it to decide between selecting and deselecting.
	 */
	private ReaderAction selectedButton;

	/**
	 * Field initializers run right after the super constructor returns and before the constructor
	 * body, so both listeners exist when initView attaches them; one instance of each serves every
	 * button and cell.
	 */
	private View.OnTouchListener touchListener = new BottomBarTouchListener(this);

	private View.OnClickListener clickListener = new BottomBarClickListener(this);

	public BottomBar(Context paramContext) {
		super(paramContext);
		// Kept before initView, which needs it for inflation, the Activity cast and every drawable
		// lookup.
		context = paramContext;
		initView();
	}

	public BottomBar(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
		this.context = paramContext;
		initView();
	}

	public BottomBar(Context paramContext, AttributeSet paramAttributeSet,
			int paramInt) {
		super(paramContext, paramAttributeSet, paramInt);
		this.context = paramContext;
		initView();
	}

	private void initView() {
		((LayoutInflater) context.getSystemService("layout_inflater"))
				.inflate(R.layout.bottom_bar, this);
		this.backgroundLayout = ((RelativeLayout) findViewById(R.id.background_layout));
		this.dividerImage = ((ImageView) findViewById(R.id.bottombar_line));
		this.contentLayout = ((LinearLayout) findViewById(R.id.linear_layout));
		this.brightLayout = ((RelativeLayout) findViewById(R.id.buttom_light_layout));
		this.fontSizeLayout = ((RelativeLayout) findViewById(R.id.buttom_fontsize_layout));
		this.progressLayout = ((RelativeLayout) findViewById(R.id.buttom_progerss_layout));
		this.playLayout = ((RelativeLayout) findViewById(R.id.buttom_play_layout));
		this.orientationLayout = ((RelativeLayout) findViewById(R.id.buttom_orientation_layout));
		this.dayModeLayout = ((RelativeLayout) findViewById(R.id.buttom_day_layout));
		this.shareLayout = ((RelativeLayout) findViewById(R.id.buttom_share_layout));
		this.commentLayout = ((RelativeLayout) findViewById(R.id.buttom_comment_layout));
		this.ttsLayout = ((RelativeLayout) findViewById(R.id.buttom_voice_layout));

		this.progressButton = ((Button) findViewById(R.id.button_progerss));
		this.fontSizeButton = ((Button) findViewById(R.id.button_fontsize));
		this.brightButton = ((Button) findViewById(R.id.button_light));
		this.playButton = ((Button) findViewById(R.id.button_play));
		this.orientationButton = ((Button) findViewById(R.id.button_orientation));
		this.dayModeButton = ((Button) findViewById(R.id.button_day));
		this.commentButton = ((Button) findViewById(R.id.button_comment));
		this.shareButton = ((Button) findViewById(R.id.button_share));
		this.ttsButton = ((Button) findViewById(R.id.button_voice));

		// Both the Button and its enclosing cell get the click listener, so a tap on the icon or
		// on the cell around it reaches the same listener.
		this.progressButton.setOnClickListener(clickListener);
		this.fontSizeButton.setOnClickListener(clickListener);
		this.brightButton.setOnClickListener(clickListener);
		this.playButton.setOnClickListener(clickListener);
		this.orientationButton.setOnClickListener(clickListener);
		this.dayModeButton.setOnClickListener(clickListener);
		this.commentButton.setOnClickListener(clickListener);
		this.shareButton.setOnClickListener(clickListener);
		this.ttsButton.setOnClickListener(clickListener);

		this.progressLayout.setOnClickListener(clickListener);
		this.fontSizeLayout.setOnClickListener(clickListener);
		this.brightLayout.setOnClickListener(clickListener);
		this.playLayout.setOnClickListener(clickListener);
		this.orientationLayout.setOnClickListener(clickListener);
		this.dayModeLayout.setOnClickListener(clickListener);
		this.commentLayout.setOnClickListener(clickListener);
		this.shareLayout.setOnClickListener(clickListener);
		this.ttsLayout.setOnClickListener(clickListener);

		this.progressLayout.setOnTouchListener(touchListener);
		this.fontSizeLayout.setOnTouchListener(touchListener);
		this.playLayout.setOnTouchListener(touchListener);
		this.orientationLayout.setOnTouchListener(touchListener);
		this.dayModeLayout.setOnTouchListener(touchListener);
		this.commentLayout.setOnTouchListener(touchListener);
		this.shareLayout.setOnTouchListener(touchListener);
		this.brightLayout.setOnTouchListener(touchListener);
		this.ttsLayout.setOnTouchListener(touchListener);

		this.progressButton.setOnTouchListener(touchListener);
		this.fontSizeButton.setOnTouchListener(touchListener);
		this.playButton.setOnTouchListener(touchListener);
		this.orientationButton.setOnTouchListener(touchListener);
		this.dayModeButton.setOnTouchListener(touchListener);
		this.commentButton.setOnTouchListener(touchListener);
		this.shareButton.setOnTouchListener(touchListener);
		this.brightButton.setOnTouchListener(touchListener);
		this.ttsButton.setOnTouchListener(touchListener);

		// Each cell and its button carry the same ReaderAction tag, so a listener that receives
		// either view sees the same action; share and comment are tagged although the maps below
		// hold no pictures for them.
		this.progressLayout.setTag(ReaderAction.PROGRESSBUTTON);
		this.fontSizeLayout.setTag(ReaderAction.FONTSIZE);
		this.brightLayout.setTag(ReaderAction.BRIGHTBUTTON);
		this.playLayout.setTag(ReaderAction.PLAYBUTTON);
		this.orientationLayout.setTag(ReaderAction.ORIENTATIONBUTTON);
		this.dayModeLayout.setTag(ReaderAction.DAYMODEBUTTON);
		this.commentLayout.setTag(ReaderAction.COMMENTBUTTON);
		this.shareLayout.setTag(ReaderAction.SHAREBUTTON);
		this.ttsLayout.setTag(ReaderAction.TTSBUTTON);

		this.progressButton.setTag(ReaderAction.PROGRESSBUTTON);
		this.fontSizeButton.setTag(ReaderAction.FONTSIZE);
		this.brightButton.setTag(ReaderAction.BRIGHTBUTTON);
		this.playButton.setTag(ReaderAction.PLAYBUTTON);
		this.orientationButton.setTag(ReaderAction.ORIENTATIONBUTTON);
		this.dayModeButton.setTag(ReaderAction.DAYMODEBUTTON);
		this.commentButton.setTag(ReaderAction.COMMENTBUTTON);
		this.shareButton.setTag(ReaderAction.SHAREBUTTON);
		this.ttsButton.setTag(ReaderAction.TTSBUTTON);

		final BitmapFactory.Options localOptions = new BitmapFactory.Options();
		// The context must be an Activity, since the display metrics are read through an
		// Activity's window manager; any other Context makes construction fail with
		// ClassCastException.
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		((Activity) this.context).getWindowManager().getDefaultDisplay()
				.getMetrics(localDisplayMetrics);

		localOptions.outWidth = localDisplayMetrics.widthPixels;
		localOptions.outHeight = localDisplayMetrics.heightPixels;
		localOptions.inPreferredConfig = Bitmap.Config.RGB_565;

		// DISPLAYBUTTON and FONTSIZE share the setting pictures, and for DAYMODEBUTTON and
		// ORIENTATIONBUTTON the pressed entry is a different picture (night, vertical) rather than
		// a highlighted one.
		normalIcons.put(ReaderAction.PROGRESSBUTTON, R.drawable.bottom_bar_progress);
		normalIcons.put(ReaderAction.DISPLAYBUTTON, R.drawable.bottom_bar_setting);
		normalIcons.put(ReaderAction.FONTSIZE, R.drawable.bottom_bar_setting);
		normalIcons.put(ReaderAction.PLAYBUTTON, R.drawable.bottom_bar_play);
		normalIcons.put(ReaderAction.DAYMODEBUTTON, R.drawable.bottom_bar_day);
		normalIcons.put(ReaderAction.TTSBUTTON, R.drawable.bottom_bar_voice);
		normalIcons.put(ReaderAction.BRIGHTBUTTON, R.drawable.bottom_bar_light);
		normalIcons.put(ReaderAction.ORIENTATIONBUTTON, R.drawable.bottom_bar_horizontal);
		pressedIcons.put(ReaderAction.PROGRESSBUTTON, R.drawable.bottom_bar_progress_click);
		pressedIcons.put(ReaderAction.DISPLAYBUTTON, R.drawable.bottom_bar_setting_click);
		pressedIcons.put(ReaderAction.FONTSIZE, R.drawable.bottom_bar_setting_click);
		pressedIcons.put(ReaderAction.PLAYBUTTON, R.drawable.bottom_bar_play_click);
		pressedIcons.put(ReaderAction.DAYMODEBUTTON, R.drawable.bottom_bar_night);
		pressedIcons.put(ReaderAction.TTSBUTTON, R.drawable.bottom_bar_voice_click);
		pressedIcons.put(ReaderAction.BRIGHTBUTTON, R.drawable.bottom_bar_light_click);
		pressedIcons.put(ReaderAction.ORIENTATIONBUTTON, R.drawable.bottom_bar_vertical);
		// Must come after the maps are filled, since it unboxes a map entry; nightMode is still
		// false here, so the day mode button starts with the pressedIcons picture,
		// bottom_bar_night.
		updateDayModeIcon();
	}

	/**
	 * Shows or hides the day mode cell and button together. Enabling also sets the bottom_bar_day
	 * picture directly without reading nightMode, and disabling leaves nightMode as it was.
	 */
	public void setDayModeEnabled(boolean enabled) {
		dayModeEnabled = enabled;
		if (enabled) {
			dayModeButton.setBackgroundResource(R.drawable.bottom_bar_day);
			dayModeButton.setVisibility(View.VISIBLE);
			dayModeLayout.setVisibility(View.VISIBLE);
		} else {
			dayModeButton.setVisibility(View.GONE);
			dayModeLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Ignored while day mode is disabled. The picture is not repainted here; call
	 * updateDayModeIcon afterwards to show the new state.
	 */
	public void setNightMode(boolean isNight) {
		if (dayModeEnabled) {
			this.nightMode = isNight;
		}
	}

	/**
	 * Drops backgrounds, children and references so the bar holds no drawables or context.
	 * Afterwards context, both maps and most view fields are null, so toggleButton, selectButton,
	 * resetIcons or updateDayModeIcon would throw NullPointerException; the bar must not be used
	 * again.
	 */
	public void recycle() {
		context = null;
		if (progressButton != null) {
			progressButton.setBackgroundDrawable(null);
			progressButton = null;
		}
		if (dayModeButton != null) {
			dayModeButton.setBackgroundDrawable(null);
			dayModeButton = null;
		}
		if (ttsButton != null) {
			ttsButton.setBackgroundDrawable(null);
			ttsButton = null;
		}
		if (fontSizeButton != null) {
			fontSizeButton.setBackgroundDrawable(null);
			fontSizeButton = null;
		}
		if (playButton != null) {
			playButton.setBackgroundDrawable(null);
			playButton = null;
		}
		if (orientationButton != null) {
			orientationButton.setBackgroundDrawable(null);
			orientationButton = null;
		}
		if (shareButton != null) {
			shareButton.setBackgroundDrawable(null);
			shareButton = null;
		}
		if (commentButton != null) {
			commentButton.setBackgroundDrawable(null);
			commentButton = null;
		}
		if (progressLayout != null) {
			progressLayout.removeAllViews();
			progressLayout.setBackgroundDrawable(null);
			progressLayout = null;
		}
		if (dayModeLayout != null) {
			dayModeLayout.removeAllViews();
			dayModeLayout.setBackgroundDrawable(null);
			dayModeLayout = null;
		}
		if (ttsLayout != null) {
			ttsLayout.removeAllViews();
			ttsLayout.setBackgroundDrawable(null);
			ttsLayout = null;			
		}
		if (fontSizeLayout != null) {
			fontSizeLayout.removeAllViews();
			fontSizeLayout.setBackgroundDrawable(null);
			fontSizeLayout = null;
		}
		if (brightLayout != null) {
			brightLayout.removeAllViews();
			brightLayout.setBackgroundDrawable(null);
			brightLayout = null;
		}
		if (playLayout != null) {
			playLayout.removeAllViews();
			playLayout.setBackgroundDrawable(null);
			playLayout = null;
		}
		if (orientationLayout != null) {
			orientationLayout.removeAllViews();
			orientationLayout.setBackgroundDrawable(null);
			orientationLayout = null;
		}
		if (shareLayout != null) {
			shareLayout.removeAllViews();
			shareLayout.setBackgroundDrawable(null);
			shareLayout = null;
		}
		if (commentLayout != null) {
			commentLayout.removeAllViews();
			commentLayout.setBackgroundDrawable(null);
			commentLayout = null;
		}
		if (dividerImage != null) {
			dividerImage.setBackgroundDrawable(null);
			dividerImage = null;
		}
		barListener = null;
		if (contentLayout != null) {
			contentLayout.removeAllViews();
			contentLayout.setBackgroundDrawable(null);
			contentLayout = null;
		}
		if (backgroundLayout != null) {
			backgroundLayout.removeAllViews();
			backgroundLayout.setBackgroundDrawable(null);
			backgroundLayout = null;
		}
		selectedButton = null;

		if (normalIcons != null) {
			normalIcons.clear();
			normalIcons = null;
		}
		if (pressedIcons != null) {
			pressedIcons.clear();
			pressedIcons = null;
		}
		// Runs last, after the inner layouts have been emptied, to detach the bar's own children
		// and background.
		removeAllViews();
		setBackgroundDrawable(null);
	}

	public void onLayoutChanged(boolean changed) {
	}

	/**
	 * Switches the tts cell and its button together between VISIBLE and GONE; GONE, unlike
	 * INVISIBLE, also frees the space they took in the layout.
	 */
	public void setTtsVisible(boolean isVisible) {
		if (isVisible) {
			ttsLayout.setVisibility(View.VISIBLE);
			ttsButton.setVisibility(View.VISIBLE);
		} else {
			ttsLayout.setVisibility(View.GONE);
			ttsButton.setVisibility(View.GONE);
		}
	}

	public void setBarListener(ReaderThemeHelper listener) {
		this.barListener = listener;
	}

	/**
	 * Every call first puts the icons back to normal, then either clears the selection or selects
	 * action and paints its pressed picture. Example: with PLAYBUTTON selected,
	 * toggleButton(PLAYBUTTON) leaves selectedButton null and all icons normal, while
	 * toggleButton(PROGRESSBUTTON) moves the highlight to progress. With FONTSIZE selected and
	 * reopenFontSize true, toggleButton(FONTSIZE) keeps it selected and repaints it.
	 */
	public void toggleButton(ReaderAction action) {
		resetIcons();
		// a second tap deselects, unless the font size panel asked to stay selected
		if (selectedButton == action && (action != ReaderAction.FONTSIZE || ReaderDisplaySettingView.reopenFontSize == false)) {
			selectedButton = null;
		} else {
			selectedButton = action;
			// Cleared on every selection, so a reopenFontSize request keeps the font size button
			// selected for one repeat tap only; it must be set again before the next one.
			ReaderDisplaySettingView.reopenFontSize = false;
			// A null action that reaches this branch leaves selectedButton null with all icons
			// reset.
			if (action != null) {
				// Each case has a matching pressedIcons entry, and a new case needs one too or the
				// unboxing throws. SHAREBUTTON, COMMENTBUTTON and DISPLAYBUTTON fall to default:
				// they are recorded as selected with no picture change.
				switch (action) {
				case PROGRESSBUTTON: {
					setButtonBackground(progressButton,
							((Integer) pressedIcons.get(action)).intValue());
					break;
				}
				case FONTSIZE: {
					setButtonBackground(fontSizeButton,
							((Integer) pressedIcons.get(action)).intValue());
					break;
				}
				case PLAYBUTTON: {
					setButtonBackground(playButton,
							((Integer) pressedIcons.get(action)).intValue());
					break;
				}
				case ORIENTATIONBUTTON: {
					setButtonBackground(orientationButton,
							((Integer) pressedIcons.get(action)).intValue());
					break;
				}
				case TTSBUTTON: {
					setButtonBackground(ttsButton,
							((Integer) pressedIcons.get(action)).intValue());
					break;
				}
				case DAYMODEBUTTON: {
					setButtonBackground(dayModeButton,
							((Integer) pressedIcons.get(action)).intValue());
					break;
				}
				case BRIGHTBUTTON: {
					setButtonBackground(brightButton,
							((Integer) pressedIcons.get(action)).intValue());
					break;
				}
				default:
					break;
				}
			}
		}
	}

	/**
	 * Unlike toggleButton it only selects. A repeat call with the current action does nothing, and
	 * it never deselects on a second call or touches reopenFontSize. Passing null clears the
	 * selection and resets icons, but only if something was selected.
	 */
	public void selectButton(ReaderAction action) {
		if (selectedButton != action) {
			resetIcons();
			selectedButton = action;
			if (action != null) {
				switch (action) {
				case PROGRESSBUTTON: {
					setButtonBackground(progressButton,
							((Integer) pressedIcons.get(action)).intValue());
					break;
				}
				case FONTSIZE: {
					setButtonBackground(fontSizeButton,
							((Integer) pressedIcons.get(action)).intValue());
					break;
				}
				case PLAYBUTTON: {
					setButtonBackground(playButton,
							((Integer) pressedIcons.get(action)).intValue());
					break;
				}
				case ORIENTATIONBUTTON: {
					setButtonBackground(orientationButton,
							((Integer) pressedIcons.get(action)).intValue());
					break;
				}
				case TTSBUTTON: {
					setButtonBackground(ttsButton,
							((Integer) pressedIcons.get(action)).intValue());
					break;
				}
				case DAYMODEBUTTON: {
					setButtonBackground(dayModeButton,
							((Integer) pressedIcons.get(action)).intValue());
					break;
				}
				case BRIGHTBUTTON: {
					setButtonBackground(brightButton,
							((Integer) pressedIcons.get(action)).intValue());
					break;
				}
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * Trace: selectedButton becomes null, so toggleButton(null) finds selectedButton == action and
	 * action != FONTSIZE. It takes the deselect branch, and the net effect is resetIcons with
	 * nothing selected.
	 */
	public void clearSelection(){
		selectedButton = null;
		toggleButton(selectedButton);
	}
	

	/**
	 * With nightMode true the button shows the normal day picture; with it false it shows the
	 * pressed entry, the night picture.
	 */
	public void updateDayModeIcon() {
		if (nightMode) {
			setButtonBackground(dayModeButton, ((Integer) this.normalIcons
					.get(ReaderAction.DAYMODEBUTTON)).intValue());
		} else {
			setButtonBackground(dayModeButton, ((Integer) this.pressedIcons
					.get(ReaderAction.DAYMODEBUTTON)).intValue());
		}
	}

	/**
	 * Restores the normal picture of six buttons. The day mode button is not touched, so only
	 * updateDayModeIcon, setDayModeEnabled and a DAYMODEBUTTON selection change its picture; share
	 * and comment have no map entries and are skipped.
	 */
	public void resetIcons() {
		setButtonBackground(progressButton, ((Integer) this.normalIcons
				.get(ReaderAction.PROGRESSBUTTON)).intValue());

		setButtonBackground(fontSizeButton, ((Integer) this.normalIcons
				.get(ReaderAction.FONTSIZE)).intValue());

		setButtonBackground(playButton, ((Integer) this.normalIcons
				.get(ReaderAction.PLAYBUTTON)).intValue());

		setButtonBackground(orientationButton, ((Integer) this.normalIcons
				.get(ReaderAction.ORIENTATIONBUTTON)).intValue());

		setButtonBackground(ttsButton, ((Integer) this.normalIcons
				.get(ReaderAction.TTSBUTTON)).intValue());

		setButtonBackground(brightButton, ((Integer) this.normalIcons
				.get(ReaderAction.BRIGHTBUTTON)).intValue());
	}

	/**
	 * Looks the drawable up through context on every call, so it needs context, which recycle sets
	 * to null.
	 */
	private void setButtonBackground(View v, int resId) {
		v.setBackgroundDrawable(context.getResources().getDrawable(resId));
	}
}
