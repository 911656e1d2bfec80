/*
 * Registration text field with a right-hand delete icon, a lock state, a pressed background while
 * touched and a tap strip at the right edge that clears the text. setDrawables chooses the right
 * icon from text length and the locked flag, and sizes the left, right and top drawables by screen
 * width. lock and unlock flip the flag, refresh the icons, and disable or enable input.
 * onTouchEvent clears the text on a release in the strip unless the field is locked, then hides
 * the icon once the text is empty.
 */
package com.obletec.bplusc.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.EditText;

import com.obletec.bplusc.reader.ui.ColorUtil;
import com.norvovik.client.R;

public class RegisterEditTextWithDel extends EditText {
    private final String tag = "RegisterEditTextWithDel";
    Drawable delIcon;
    Drawable userIcon;
    
    private Context context;
    
    private DisplayMetrics dm;
    private Drawable lineDrawable;
    /**
     * While true, setDrawables never picks delIcon for a null right, and onTouchEvent skips the
     * clear check.
     */
    private boolean locked = false;
    
    public RegisterEditTextWithDel(Context context) {
        super(context);
        this.context = context;
        
        initViews();
    }

    public RegisterEditTextWithDel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        
        initViews();
    }

    public RegisterEditTextWithDel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        
        initViews();
    }

    private void initViews() {
        delIcon = context.getResources().getDrawable(R.drawable.edit_text_del_icon);
        userIcon = context.getResources().getDrawable(R.drawable.user_name);
        lineDrawable = context.getResources().getDrawable(R.drawable.edit_line);
        addTextChangedListener(new RegisterDelTextWatcher(this));
        
        // Passes delIcon explicitly, so the icon shows at start even with no text; only later
        // null-right calls hide it.
        setDrawables(null, null, delIcon, null);
		setBackgroundDrawable(new ColorDrawable(0));
    }

    
	public void setDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
		if(bottom == null) {
			bottom = lineDrawable;
		}
		
		if(right == null) {
			// Consulted only when right is null, so an explicit right icon is shown even when the
			// field is locked.
			if(length() < 1 || locked) {
				// 没有文字或已锁定时，右边的X不显示
				right = null;
			} else {
				right = delIcon;
			}
		}
		
		userIcon = left;
		dm = getResources().getDisplayMetrics();
		// Size bands: up to 320 halves the icon, 321 to 719 takes 2/3, 720 to 800 keeps its size,
		// and above 800 scales by 3/2. Exactly 1440 is then overwritten with double size. For
		// example, a 40-pixel icon is 60 at 1080, 80 at 1440 and 60 at 1600.
		if(right != null) {
			if (dm.widthPixels <= 320) {
				right.setBounds(0, 0, right.getIntrinsicWidth() / 2, right.getIntrinsicHeight() / 2);
			} else if (dm.widthPixels < 720) {
				right.setBounds(0, 0, right.getIntrinsicWidth() * 2 / 3, right.getIntrinsicHeight() * 2 / 3);
			} else if (dm.widthPixels > 800) {
				right.setBounds(0, 0, right.getIntrinsicWidth() * 3 / 2, right.getIntrinsicHeight() * 3 / 2);
			} else {
				right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
			}
			
			if(dm.widthPixels == 1440) {
				right.setBounds(0, 0, right.getIntrinsicWidth() * 2, right.getIntrinsicHeight() * 2);
			}
		}
		
		// Uses the same bands and the same 1440 override as the right icon.
		if(left != null) {
			if (dm.widthPixels <= 320) {
				left.setBounds(0, 0, left.getIntrinsicWidth() / 2, left.getIntrinsicHeight() / 2);
			} else if (dm.widthPixels < 720) {
				left.setBounds(0, 0, left.getIntrinsicWidth() * 2 / 3, left.getIntrinsicHeight() * 2 / 3);
			} else if (dm.widthPixels > 800) {
				left.setBounds(0, 0, left.getIntrinsicWidth() * 3 / 2, left.getIntrinsicHeight() * 3 / 2);
			} else {
				left.setBounds(0, 0, left.getIntrinsicWidth(), left.getIntrinsicHeight());
			}

			if(dm.widthPixels == 1440) {
				left.setBounds(0, 0, left.getIntrinsicWidth() * 2, left.getIntrinsicHeight() * 2);
			}
		}
		
		// Uses the up-to-320, under-720 and above-800 bands; widths 720 to 800 keep the intrinsic
		// size.
		if(top != null) {
			if (dm.widthPixels <= 320) {
				top.setBounds(0, 0, top.getIntrinsicWidth() / 2, top.getIntrinsicHeight() / 2);
			} else if (dm.widthPixels <720) {
				top.setBounds(0, 0, top.getIntrinsicWidth() * 2 / 3, top.getIntrinsicHeight() * 2 / 3);
			} else if (dm.widthPixels > 800) {
				top.setBounds(0, 0, top.getIntrinsicWidth() * 3 / 2, top.getIntrinsicHeight() * 3 / 2);
			} else if(dm.widthPixels == 1440) {
				top.setBounds(0, 0, top.getIntrinsicWidth() * 2, top.getIntrinsicHeight() * 2);
			} else {
				top.setBounds(0, 0, top.getIntrinsicWidth(), top.getIntrinsicHeight());
			}
		}
		
		// Bounds must be set before this call, and the bottom slot is always null.
		setCompoundDrawables(left, top, right, null);
	}
	
	/**
	 * Sets the flag before refreshing so setDrawables hides the delete icon, then disables input.
	 */
	public void lock() {
		locked = true;
		setDrawables(null, null, null, null);
		setEnabled(false);
	}
	
	/**
	 * Clears the flag first so setDrawables shows the icon again when text is present.
	 */
	public void unlock() {
		locked = false;
		setDrawables(null, null, null, null);
		setEnabled(true);
	}
	
    
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_UP) {
			setBackgroundDrawable(new ColorDrawable(0));
        } else {
        	setBackgroundDrawable(ColorUtil
					.getDrawable(R.drawable.setting_item_middle_pressed));
        }
		// 检测点击的是否用户名后面的那个删除按钮
		if (delIcon != null && !locked && event.getAction() == MotionEvent.ACTION_UP) {
			int eventX = (int) event.getRawX();
			int eventY = (int) event.getRawY();
			Log.e(tag, "eventX = " + eventX + "; eventY = " + eventY);
			Rect rect = new Rect();
			getGlobalVisibleRect(rect);

			// For example, on a 720-wide screen the zone starts 130 pixels left of the visible
			// right edge, below screen y 45.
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
			// 文字为空时隐藏右边的X
			if(TextUtils.isEmpty(getText().toString())) {
				// Runs after any unlocked release, not only after a clear, so an empty field drops
				// the icon that initViews set explicitly.
				setDrawables(null, null, null, null);
			}
		}
		// Always passes the event on to normal text handling.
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
