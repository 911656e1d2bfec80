/*
 * Loading overlay whose child image has an AnimationDrawable background. startLoading posts a
 * StartAnimationTask, and stopLoading stops the drawable. Every touch is consumed, so views
 * underneath receive none.
 */
package com.obletec.bplusc.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvovik.client.R;

public class LoadingHintView extends LinearLayout {
	AnimationDrawable animationDrawable = null;
	private ImageView imageView = null;
	
	public LoadingHintView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	
	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		imageView = (ImageView) findViewById(R.id.loading_data_img);

		// The inflated layout must contain loading_data_img with an AnimationDrawable background,
		// or this cast fails.
		animationDrawable = (AnimationDrawable)imageView.getBackground() ;
	}
	
	public void startLoading() {
		// Posting defers the start to the view's message queue instead of running it inline.
		post(new StartAnimationTask(this));
	}
	
	public void stopLoading() {
		if (animationDrawable != null) {
			animationDrawable.stop();
		}
	}

	@Override
    public boolean onTouchEvent(MotionEvent ev) {
        return true;
    }

	/**
	 * After release, the drawable reference is null, so stopLoading does nothing. The view also
	 * ends with no children.
	 */
	public void release() {
    	
    	if(imageView != null) {
    		imageView.setBackgroundDrawable(null);
    		imageView = null;
    	}
    	
    	if(animationDrawable != null) {
    		animationDrawable = null;
    	}
    	removeAllViews();
		setBackgroundDrawable(null);
    }
	
}
