/*
 * Text field that shows a delete icon on its right and clears its text when a touch is released
 * near its right edge. Every constructor loads three drawables, registers a DelTextWatcher and
 * calls setDrawables. setDrawables chooses the right icon from the current text length, sizes the
 * icons with scaleDrawable by screen width, and sets the line drawable as background unless the
 * custom-background flag is true. onTouchEvent reads dm, which setDrawables fills, to size the tap
 * zone.
 */
package com.obletec.bplusc.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.EditText;

import com.norvovik.client.R;

public class EditTextWithDel extends EditText {
	private final String tag = "EditTextWithDel";
	private Drawable delIcon;
	Drawable userIcon;
    
	private Context context;
	
	DisplayMetrics dm;
	private Drawable lineDrawable;
	
	public EditTextWithDel(Context context) {
        super(context);
        this.context = context;
        initDrawables();
    }

    public EditTextWithDel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initDrawables();
    }

    public EditTextWithDel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initDrawables();
    }

    /**
     * Runs from every constructor, and its setDrawables call fills dm before any touch arrives.
     * Both branches pass null icons, so the userIcon loaded just above is replaced by null inside
     * setDrawables. Only the flag differs: with userIcon non-null it is true, so no line
     * background is applied here.
     */
    private void initDrawables() {
        delIcon = context.getResources().getDrawable(R.drawable.edit_text_del_icon);
        userIcon = context.getResources().getDrawable(R.drawable.user_name);
        lineDrawable = context.getResources().getDrawable(R.drawable.edit_line);
        addTextChangedListener(new DelTextWatcher(this));
        
        if(userIcon != null) {
        	setDrawables(null, null, null, null, true);
        } else {
        	setDrawables(null, null, null, null, false);
        }
    }

    /**
     * Set on each setDrawables call; while true, the view keeps whatever background it already
     * has.
     */
    private boolean hasCustomBackground;
	/**
	 * @param left EditText左边的图标
	 * @param right EditText右边的图标
	 * @param bottom 没有自定义背景时使用的背景，为空时使用下划线
	 * @param hasCustomBackground 是否使用了自定义的背景，这时候系统不设置背景了
	 */
	public void setDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom, boolean hasCustomBackground) {
		// A null bottom falls back to the underline from initDrawables; bottom is only used as a
		// background, never as a compound drawable.
		if(bottom == null) {
			bottom = lineDrawable;
		}
		
		// Only a null right is decided here; an explicit right drawable is kept even when the
		// field is empty.
		if(right == null) {
			if(length() < 1) {
				// 没有文字时，右边的X不显示
				right = null;
			} else {
				right = delIcon;
			}
		}
		
		userIcon = left;
		dm = getResources().getDisplayMetrics();
		this.hasCustomBackground = hasCustomBackground;
		scaleDrawable(right);
		scaleDrawable(left);
		scaleDrawable(top);
		// setCompoundDrawables draws with each drawable's current bounds, which is why
		// scaleDrawable runs first.
		setCompoundDrawables(left, top, right, null);
		
		if(!this.hasCustomBackground) {
			setBackgroundDrawable(bottom);
		}
	}
	
	/**
	 * Sizes from intrinsic dimensions by screen width in pixels. For example, a 48x48 icon on a
	 * 1080-wide screen falls in the under-1400 band and gets 72x72 bounds, while on 320 or less it
	 * gets 24x24. A null drawable is skipped.
	 */
	private void scaleDrawable(Drawable drawable) {
		dm = getResources().getDisplayMetrics();
		if(drawable != null) {
			if (dm.widthPixels <= 320) {
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth() / 2, drawable.getIntrinsicHeight() / 2);
			} else if (dm.widthPixels < 720) {
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth() * 2 / 3, drawable.getIntrinsicHeight() * 2 / 3);
			} else if (dm.widthPixels <= 800) {
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			} else if (dm.widthPixels < 1400) {
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth() * 3 / 2, drawable.getIntrinsicHeight() * 3 / 2);
			} else {
				// 放大两倍
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth() * 2, drawable.getIntrinsicHeight() * 2);
			}
		}
	}

    
	@Override
    public boolean onTouchEvent(MotionEvent event) {
        
		// 检测点击的是否用户名后面的那个删除按钮
		if (delIcon != null && event.getAction() == MotionEvent.ACTION_UP) {
        	// Raw coordinates are screen-based, matching the global visible rect below.
        	int eventX = (int) event.getRawX();
        	int eventY = (int) event.getRawY();
        	Log.e(tag, "eventX = " + eventX + "; eventY = " + eventY);
        	Rect rect = new Rect();
    		getGlobalVisibleRect(rect);
    		
    		// The tap zone is a strip at the right edge, 100 to 200 pixels wide depending on
    		// screen width. For example, on a 720-wide screen, a view whose global right is 700
    		// accepts x from 570. The top is fixed at screen y 45.
    		if(dm.widthPixels <= 480) {
    			rect.left = rect.right - 100;
    		} else if(dm.widthPixels <= 720) {
    			rect.left = rect.right - 130;
    		} else if(dm.widthPixels <= 1080) {
    			rect.left = rect.right - 150;
    		} else {
    			rect.left = rect.right - 200;
    		}
    		rect.top = 45;
        	if (rect.contains(eventX, eventY)) {
        		setText("");
        	}
        }
        // The event is always passed on, so a clear does not block normal cursor handling.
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
