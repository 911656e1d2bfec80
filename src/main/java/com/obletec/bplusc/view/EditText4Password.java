/*
 * A password field with a show/hide icon drawn as its right compound drawable. It starts in masked
 * mode. setDrawablesScaled sizes the icon by screen width and attaches it only while the field
 * holds text. onTouchEvent toggles between masked and plain text when a finger lifts inside a
 * fixed-width strip at the field's right edge. That hit test needs displayMetrics, which
 * setDrawablesScaled first stores during construction.
 */
package com.obletec.bplusc.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.EditText;

import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.util.Logger;
import com.norvovik.client.R;

public class EditText4Password extends EditText {

	private Drawable currentIcon;
	private Context context;
	private final String logTag = "EditText4Password";
	private boolean passwordVisible = false;
	private boolean fromLoginPage;
	private DisplayMetrics displayMetrics;

	public EditText4Password(Context context) {
		super(context);
		this.context = context;
		initPasswordToggle();
	}

	public EditText4Password(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initPasswordToggle();
	}

	public EditText4Password(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initPasswordToggle();
	}

	private void initPasswordToggle() {
		Logger.log(logTag, "init");
		// passwordVisible is still false here, so construction always takes this branch: masked
		// text with the hide icon.
		if (!passwordVisible) {
			currentIcon = context.getResources().getDrawable(
					R.drawable.icon_password_hide);
			setTransformationMethod(PasswordTransformationMethod.getInstance());

		} else {
			setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());
			currentIcon = context.getResources().getDrawable(
					R.drawable.icon_password_show);

		}

		Drawable leftDrawables = context.getResources().getDrawable(R.drawable.edit_line);
		setDrawablesScaled(null, null, currentIcon, null, false);
		// Made transparent here and then swapped with a pressed background by onTouchEvent.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void setDrawablesScaled(Drawable left, Drawable top, Drawable right,
			Drawable bottom, boolean isFromLoginPage) {

		// With no right drawable given, the stored icon is used only if the field holds at least
		// one character when this runs, so an empty field shows no toggle.
		if (right == null) {
			if (this.length() < 1) {
				right = null;
			} else {
				right = currentIcon;
			}
		}

		displayMetrics = getResources().getDisplayMetrics();

		this.fromLoginPage = isFromLoginPage;
		Log.i(logTag, "init setdrawable mIsFromLoginPage:"+fromLoginPage);
		if (right != null) {
			// Scales by screen width in pixels: up to 320 halves, below 720 gives two thirds,
			// above 800 one and a half, and 720 to 800 keeps intrinsic size; a 48 px icon becomes
			// 24, 32, 72 or 48.
			if (displayMetrics.widthPixels <= 320) {
				right.setBounds(0, 0, right.getIntrinsicWidth() / 2,
						right.getIntrinsicHeight() / 2);
			} else if (displayMetrics.widthPixels < 720) {
				right.setBounds(0, 0, 2 * (right.getIntrinsicWidth()) / 3,
						2 * (right.getIntrinsicHeight()) / 3);
			} else if (displayMetrics.widthPixels > 800) {
				int dW = right.getIntrinsicWidth();
				int dH = right.getIntrinsicHeight();
				right.setBounds(0, 0, 3 * dW / 2, 3 * dH / 2);
			} else {
				right.setBounds(0, 0, right.getIntrinsicWidth(),
						right.getIntrinsicHeight());
			}
			// Exactly 1440 px then overrides the 1.5x bounds with double size, so the 48 px icon
			// becomes 96.
			if (displayMetrics.widthPixels == 1440) {
				right.setBounds(0, 0, right.getIntrinsicWidth() * 2,
						right.getIntrinsicHeight() * 2);
			}
		}

		if (left != null) {
			if (displayMetrics.widthPixels <= 320) {
				left.setBounds(0, 0, left.getIntrinsicWidth() / 2,
						left.getIntrinsicHeight() / 2);
			} else if (displayMetrics.widthPixels < 720) {
				left.setBounds(0, 0, 2 * (left.getIntrinsicWidth()) / 3,
						2 * (left.getIntrinsicHeight()) / 3);
			} else if (displayMetrics.widthPixels > 800) {
				left.setBounds(0, 0, left.getIntrinsicWidth() * 3 / 2,
						left.getIntrinsicHeight() * 3 / 2);
			} else {
				left.setBounds(0, 0, left.getIntrinsicWidth(),
						left.getIntrinsicHeight());
			}
			if (displayMetrics.widthPixels == 1440) {
				left.setBounds(0, 0, left.getIntrinsicWidth() * 2,
						left.getIntrinsicHeight() * 2);
			}
		}

		if (top != null) {
			if (displayMetrics.widthPixels <= 320) {
				top.setBounds(0, 0, top.getIntrinsicWidth() / 2,
						top.getIntrinsicHeight() / 2);
			} else if (displayMetrics.widthPixels < 720) {
				top.setBounds(0, 0, 2 * (top.getIntrinsicWidth()) / 3,
						2 * (top.getIntrinsicHeight()) / 3);
			} else if (displayMetrics.widthPixels > 800) {
				top.setBounds(0, 0, top.getIntrinsicWidth() * 3 / 2,
						top.getIntrinsicHeight() * 3 / 2);
			} else if (displayMetrics.widthPixels == 1440) {
				top.setBounds(0, 0, top.getIntrinsicWidth() * 2,
						top.getIntrinsicHeight() * 2);
			} else {
				top.setBounds(0, 0, top.getIntrinsicWidth(),
						top.getIntrinsicHeight());
			}
		}

		setCompoundDrawables(left, top, right, null);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every action other than ACTION_UP sets the pressed background, so it stays shown through
		// the gesture until the finger lifts.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		} else {
			setBackgroundDrawable(ColorUtil
					.getDrawable(R.drawable.setting_item_middle_pressed));
		}
		if (currentIcon != null && event.getAction() == MotionEvent.ACTION_UP) {
			int eventX = (int) event.getRawX();
			int eventY = (int) event.getRawY();
			Log.e(logTag, "eventX = " + eventX + "; eventY = " + eventY);
			Rect rect = new Rect();
			// 获取edittext组件的可视位置
			this.getGlobalVisibleRect(rect);
			// 显示/隐藏密码按钮所在的矩形区域
			if (displayMetrics.widthPixels <= 480) {
				rect.left = rect.right - 100;
			} else if (displayMetrics.widthPixels <= 720) {
				rect.left = rect.right - 130;
			} else if (displayMetrics.widthPixels <= 1080) {
				rect.left = rect.right - 150;
			} else {
				rect.left = rect.right - 200;
			}

			// The strip's top is fixed at 45 rather than the field's own top, while its bottom
			// stays that of the visible rect; raw event coordinates are tested against it.
			rect.top = 45;
			Log.d("devlog", "after-----------eventX = " + eventX + "; eventY = " + eventY + "; rect.left = " + rect.left + ",rect.right="+rect.right);
			if (rect.contains(eventX, eventY)) {
				// A hit flips the mode, swaps masking and icon, then reruns the scaling so the new
				// icon gets the same screen-based size.
				passwordVisible = !passwordVisible;
				if (passwordVisible) {
					setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
					currentIcon = context.getResources().getDrawable(
							R.drawable.icon_password_show);

				} else {
					setTransformationMethod(PasswordTransformationMethod
							.getInstance());
					currentIcon = context.getResources().getDrawable(
							R.drawable.icon_password_hide);
				}
				Log.d("TAG", "mDisplayFlg after click = " + passwordVisible);

				setDrawablesScaled(null, null, currentIcon, null, false);
				postInvalidate();
			}
		}
		// The event always goes on to EditText, so normal focus and editing handling still runs
		// for taps on the icon.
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
