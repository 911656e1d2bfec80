/*
 * Shows a note's text in a small popup window anchored to a rectangle on the page, with a triangle
 * image on the side facing it. showAt measures the layout with the new text and caps its size to
 * the screen. It centres the popup horizontally on the rectangle, puts it below the rectangle when
 * there is room and above otherwise, then positions the window by absolute x and y. The key and
 * touch handlers read the same window attributes that showAt set, so the back key or a press
 * outside those bounds cancels the dialog. The context must be an Activity, since initViews reads
 * display metrics through it.
 */
package com.obletec.bplusc.reader.book;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.neusoft.html.view.region.Rectangle;
import com.norvovik.client.R;

public class BookNoteTextDialog extends Dialog {

    private Context                context;
    private RelativeLayout         rootLayout;
    private LinearLayout           containerLayout;
    private TextView               textView;
    private ScrollView             scrollView;
    private ImageView              bottomTriangle;
    private ImageView              topTriangle;
    private DisplayMetrics         displayMetrics;
    /**
     * Maximum gap, in raw pixels, kept between the popup and a screen edge; TITLEHEIGHT is also
     * subtracted when the maximum height is worked out.
     */
    private final static int       MARGINVALUE         = 25;
    private final static int       TITLEHEIGHT         = 40;
    /**
     * Height of the triangle, read from a dimension resource on each showAt.
     */
    private float noteArrayHeight;
    /**
     * Press position in screen-offset coordinates, saved on ACTION_DOWN and tested on ACTION_UP.
     */
    private float touchDownX;
    private float touchDownY;

    public BookNoteTextDialog(Context context) {
        super(context, R.style.booknote_text_dialog);
        this.context = context;
        // 去掉dialog的标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initViews();
    }

    private void initViews() {
        displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        setContentView(R.layout.booknote_text_dialog);
        rootLayout = (RelativeLayout) this.findViewById(R.id.booknote_text_dialog_layout);
        containerLayout = (LinearLayout)findViewById(R.id.booknote_text_dialog_container);
        containerLayout.setBackgroundResource(R.drawable.annotation_bg);
        textView = (TextView) this.findViewById(R.id.booknote_text_dialog_text);
        scrollView = (ScrollView)this.findViewById(R.id.booknote_text_dialog_scrollview);
        bottomTriangle = (ImageView)this.findViewById(R.id.booknote_text_dialog_triangle_image);
        bottomTriangle.setBackgroundResource(R.drawable.annotation_triangle_bottom);
        topTriangle    = (ImageView)this.findViewById(R.id.booknote_text_dialog_triangle_image2);
        topTriangle.setBackgroundResource(R.drawable.annotation_triangle_top);
        textView.setTextColor(Color.BLACK);
        setCanceledOnTouchOutside(true);
        scrollView.setHorizontalFadingEdgeEnabled(false);
        scrollView.setVerticalFadingEdgeEnabled(false);
        scrollView.setFadingEdgeLength(0);
        scrollView.setBackgroundColor(Color.TRANSPARENT);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);   
    }


    
    public void showAt(String string, Rectangle bound) {
    	RelativeLayout.LayoutParams containerLayoutParams = (RelativeLayout.LayoutParams)containerLayout.getLayoutParams();
        RelativeLayout.LayoutParams bottomtriangleLayoutParams = (RelativeLayout.LayoutParams)bottomTriangle.getLayoutParams();
        RelativeLayout.LayoutParams topTriangleLayoutParams = (RelativeLayout.LayoutParams)topTriangle.getLayoutParams();
        
        noteArrayHeight = context.getResources().getDimension(R.dimen.note_array_height);
        // The container is inset by half the triangle height top and bottom. Each triangle is
        // pulled outward by a negative margin of the full height, so it extends past the
        // container.
        containerLayoutParams.topMargin = (int)noteArrayHeight / 2;
        containerLayoutParams.bottomMargin = (int)noteArrayHeight / 2;
        
        bottomtriangleLayoutParams.bottomMargin = -(int)noteArrayHeight;
        
        topTriangleLayoutParams.topMargin = -(int)noteArrayHeight;
        	
    	WindowManager.LayoutParams params = getWindow().getAttributes();
    	textView.setText(string);
    	// 每次显示时滚动回顶部
    	scrollView.scrollTo(0, 0);
		scrollView.setMinimumWidth(60);
    	
    	 // 先设置textview的最大宽度
    	int maxHeight = (int)((displayMetrics.heightPixels - MARGINVALUE - TITLEHEIGHT) / 2.f);
        // Each side margin is 25 or the rectangle's own distance to that edge, whichever is
        // smaller, so a rectangle 10 pixels from the left allows a left margin of only 10.
        float maxX = (MARGINVALUE > bound.left) ? bound.left : MARGINVALUE;
        float maxR = (MARGINVALUE > displayMetrics.widthPixels - bound.right) ? displayMetrics.widthPixels
                - bound.right : MARGINVALUE;
        int maxWidth = (int) (displayMetrics.widthPixels - maxX - maxR);
        // The text is kept 10 pixels narrower than the popup's maximum width.
        textView.setMaxWidth((int)(maxWidth - 10.0F));
        
        int top = 0;
        int left = 0;
        int height = 0;
        int width = 0;
        
        
    	//获取布局测量期望的宽和高
        rootLayout.measure(0,0);
    	int titleWidth = rootLayout.getMeasuredWidth();
    	int titleHeight = rootLayout.getMeasuredHeight();
        // Window height is the content plus one triangle height, capped at maxHeight.
        height = Math.min(titleHeight + (int)noteArrayHeight, maxHeight);
        float x = bound.left + (bound.right - bound.left) / 2.0f;
        // 以标注中点居中计算弹窗位置，并限制在屏幕边距内
        if (bound.left < (displayMetrics.widthPixels / 2)) {
            width = Math.min(titleWidth, maxWidth);
            left = (int) (x - width / 2);
            if (left < maxX) {
                left = (int) maxX;
            } else if (left + width > (displayMetrics.widthPixels - maxR)) {
                left = (int) (displayMetrics.widthPixels - maxR - width);
            }
            // The triangle's left margin lines it up with the rectangle's left edge inside the
            // window, not with its midpoint.
            bottomtriangleLayoutParams.leftMargin = (int)(bound.left - left);
            topTriangleLayoutParams.leftMargin = (int)(bound.left - left);
        } else {
            width = Math.min(titleWidth, maxWidth);
            left = (int) (x - width / 2);
            if (left < maxX) {
                left = (int) maxX;
            } else if (left + width > (displayMetrics.widthPixels - maxR)) {
                left = (int) (displayMetrics.widthPixels - maxR - width);
            }
            bottomtriangleLayoutParams.leftMargin = (int)(bound.left - left);
            topTriangleLayoutParams.leftMargin = (int)(bound.left - left);
        }
        bottomTriangle.setLayoutParams(bottomtriangleLayoutParams);
        topTriangle.setLayoutParams(topTriangleLayoutParams);
        containerLayout.setLayoutParams(containerLayoutParams);
        
        // The popup goes below the rectangle only when the space under it, less the margin,
        // exceeds the window height; otherwise its bottom meets the rectangle's top.
        if ( (displayMetrics.heightPixels - bound.bottom - MARGINVALUE) > height) {
            top = (int) (bound.bottom);
        topTriangle.setVisibility(View.GONE);
        bottomTriangle.setVisibility(View.VISIBLE);
        } else {
            top = (int) (bound.top - height);
            bottomTriangle.setVisibility(View.GONE);
            topTriangle.setVisibility(View.VISIBLE);
        }
        params.width = width;
        params.height = height;
        params.x = left;
        params.y = top;
    	// LEFT | TOP gravity makes x and y offsets from the screen's top-left corner, matching the
    	// left and top computed above.
    	params.gravity = Gravity.LEFT | Gravity.TOP;
    	getWindow().setAttributes(params);
    	super.show();    
    }
    
    /**
     * 返回键关闭dialog
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK: {
                // Back pressed while the dialog is not showing falls through to the default
                // handling.
                if (isShowing()) {
                    cancel();
                    result = true;
                    break;
                }
            }
            default:
                result = super.dispatchKeyEvent(event);
        }
        return result;
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
    	WindowManager.LayoutParams params = getWindow().getAttributes();
        int x = params.x;
        int y = params.y;
        int width = params.width;
        int height = params.height;
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			touchDownX = event.getX();
			touchDownY = event.getY();
			// Adding the window offsets turns the in-window press point into the same coordinates
			// as params.x and params.y.
			touchDownX = touchDownX + (float)x;
			touchDownY = touchDownY + (float)y;
			break;
		case MotionEvent.ACTION_UP:
			// The test uses the press point, not the release point, with strict bounds. A press
			// outside cancels on release and consumes the event, while one inside passes through
			// to the views.
			if ((touchDownX < width + x && touchDownX > x) 
					&& (touchDownY < height + y && touchDownY > y )) {
			} else {
			    if (isShowing()) {
			        cancel();
			        return true;
			    }
			}
			break;
		}
		return super.dispatchTouchEvent(event);
	}
}
