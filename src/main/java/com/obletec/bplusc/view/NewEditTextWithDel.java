/*
 * Text field that shows a delete icon on its right and clears itself when a touch is released in a
 * strip at its right edge. It keeps a transparent background and swaps in a pressed drawable for
 * any touch action other than release. Every constructor loads the icons, registers a
 * NewDelTextWatcher and calls setDrawables, which also fills dm for onTouchEvent.
 */
package com.obletec.bplusc.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.EditText;

import com.obletec.bplusc.reader.ui.ColorUtil;
import com.norvovik.client.R;

public class NewEditTextWithDel extends EditText {
	private final String tag = "EditTextWithDel";
	private Drawable delIcon;
	Drawable userIcon;

	private Context context;

	private DisplayMetrics dm;

	public NewEditTextWithDel(Context context) {
		super(context);
		this.context = context;
		initDrawables();
	}

	public NewEditTextWithDel(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initDrawables();
	}

	public NewEditTextWithDel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initDrawables();
	}

	/**
	 * The loaded userIcon is replaced by null in setDrawables, which copies its left argument into
	 * it.
	 */
	private void initDrawables() {
		delIcon = context.getResources().getDrawable(
				R.drawable.edit_text_del_icon);
		userIcon = context.getResources().getDrawable(R.drawable.user_name);

		addTextChangedListener(new NewDelTextWatcher(this));

		setDrawables(null, null, null, null);
		// ColorDrawable(0) is fully transparent, so the field starts with no visible background.
		setBackgroundDrawable(new ColorDrawable(0));
	}

	/**
	 * Keeps the five-argument signature; the background flag and bottom are never applied.
	 */
	public void setDrawables(Drawable left, Drawable top, Drawable right,
			Drawable bottom, boolean hasCustomBackground) {

		setDrawables(left, top, right, bottom);
	}
	
	public void setDrawables(Drawable left, Drawable top, Drawable right,
			Drawable bottom) {

		// Only a null right is decided here: empty text hides the icon, and any text shows
		// delIcon.
		if (right == null) {
			if (length() < 1) {
				// 没有文字时，右边的X不显示
				right = null;
			} else {
				right = delIcon;
			}
		}

		userIcon = left;
		dm = getResources().getDisplayMetrics();
		scaleDrawable(right);
		scaleDrawable(left);
		scaleDrawable(top);
		// The bottom slot is always null, and the bounds set by scaleDrawable must already be in
		// place.
		setCompoundDrawables(left, top, right, null);
	}

	/**
	 * Uses width bands in pixels. For example, 720 to 800 keeps intrinsic size, while 801 to 1399
	 * scales by 3/2, so a 40-pixel icon becomes 60.
	 */
	private void scaleDrawable(Drawable drawable) {
		dm = getResources().getDisplayMetrics();
		if (drawable != null) {
			if (dm.widthPixels <= 320) {
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth() / 2,
						drawable.getIntrinsicHeight() / 2);
			} else if (dm.widthPixels < 720) {
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth() * 2 / 3,
						drawable.getIntrinsicHeight() * 2 / 3);
			} else if (dm.widthPixels <= 800) {
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
			} else if (dm.widthPixels < 1400) {
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth() * 3 / 2,
						drawable.getIntrinsicHeight() * 3 / 2);
			} else {
				// 放大两倍
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth() * 2,
						drawable.getIntrinsicHeight() * 2);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The background follows the gesture: any action other than ACTION_UP, including move and
		// cancel, shows the pressed drawable, and release restores transparency.
		if(event.getAction() == MotionEvent.ACTION_UP) {
			setBackgroundDrawable(new ColorDrawable(0));
		} else {
			setBackgroundDrawable(ColorUtil
					.getDrawable(R.drawable.setting_item_middle_pressed));
		}

		// 检测点击的是否用户名后面的那个删除按钮
		if (delIcon != null && event.getAction() == MotionEvent.ACTION_UP) {
			int eventX = (int) event.getRawX();
			int eventY = (int) event.getRawY();
			Log.e(tag, "eventX = " + eventX + "; eventY = " + eventY);
			Rect rect = new Rect();
			getGlobalVisibleRect(rect);

			// Strip width depends on screen width; for example, 1080 gives 150 pixels and 1440
			// gives 200. The top stays fixed at screen y 45.
			if (dm.widthPixels <= 480) {
				rect.left = rect.right - 100;
			} else if (dm.widthPixels <= 720) {
				rect.left = rect.right - 130;
			} else if (dm.widthPixels <= 1080) {
				rect.left = rect.right - 150;
			} else {
				rect.left = rect.right - 200;
			}
			rect.top = 45;
			if (rect.contains(eventX, eventY)) {
				setText("");
			}
		}
		// Always delegates, so normal text editing still receives the event.
		return super.onTouchEvent(event);
	}

	@Override
	protected void finalize() throws Throwable {

		super.finalize();
	}

	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		super.setPadding(left, top, right, bottom);

	}

}
