/*
 * Loading overlay whose first child image runs the logion_anim frame animation. onFinishInflate
 * takes child 0 and loads the animation into its background. onWindowFocusChanged then starts it
 * on every focus change. All touches are consumed.
 */
package com.obletec.bplusc.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norvovik.client.R;

public class LogionLoadingHintView extends RelativeLayout {
	
	ImageView imageView;
	
	AnimationDrawable  animationDrawable;
	
	private long duration = 3000;
	Context context;
	
	public LogionLoadingHintView(Context context) {
		super(context);
	}

	public LogionLoadingHintView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context =context;
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent ev) {
        return true;
    }
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Assumes the first inflated child is an ImageView; if the cast fails, initAnimation never
		// runs.
		imageView = (ImageView) getChildAt(0);
		initAnimation();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		// startLoading is called whether focus is gained or lost, so the animation keeps running
		// until stopLoading or release.
		super.onWindowFocusChanged(hasWindowFocus);
		// 开始动画
		startLoading();
	}
	
	public void startLoading() {
		// The drawable is null before onFinishInflate and after release, and then this call does
		// nothing.
		if(animationDrawable != null) {
			animationDrawable.start();
		}
	}
	
	public void stopLoading() {
		if(animationDrawable != null) {
			animationDrawable.stop();
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

	}
	// 加载动画配置
	public void initAnimation() {
		// Requires imageView to be set, so this must run after onFinishInflate.
		imageView.setBackgroundResource(R.anim.logion_anim);
		animationDrawable = (AnimationDrawable)imageView.getBackground();
	}
	
	/**
	 * Stops and drops the animation and clears the image; later start or stop calls do nothing.
	 */
	public void release() {
		if(imageView != null) {
			imageView.clearAnimation();
			imageView.setBackgroundDrawable(null);
			imageView = null;
		}
		if(animationDrawable != null) {
			animationDrawable.stop();
			animationDrawable = null;
		}
		context = null;
	}

}
