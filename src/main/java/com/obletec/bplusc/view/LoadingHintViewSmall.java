/*
 * Small loading indicator made of a centered ImageView with the loading drawable, driven by a 1000
 * ms LoadingAnimation. startLoading makes the animation repeat indefinitely and starts it on the
 * image, and stopLoading cancels it. isRunning reports the flag those two calls set. The image
 * size is chosen in pixels from the screen width when the view is built.
 */
package com.obletec.bplusc.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obletec.bplusc.reader.ui.ColorUtil;
import com.norvovik.client.R;

public class LoadingHintViewSmall extends FrameLayout {
	private Context context;
	private ImageView imageView;
	private LoadingAnimation animation;
	private int duration = 1000;
	/**
	 * Reflects only the startLoading and stopLoading calls, not the animation's actual state.
	 */
	private boolean running;
	public LoadingHintViewSmall(Context context) {
		super(context);
		this.context=context;
		initViews();
	}
	public LoadingHintViewSmall(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		initViews();
	}

	
	private void initViews() {
		initImageView();
		animation = new LoadingAnimation(duration);
	}
	
	
	public void setViewBackground(View view,Drawable val){
		view.setBackgroundDrawable(val);
	}
	
	public void startLoading() {
		
		// Repeat settings are applied on every start, so the animation loops until stopLoading
		// cancels it.
		animation.setRepeatMode(Animation.RESTART);
		animation.setRepeatCount(Animation.INFINITE);
		imageView.startAnimation(animation);
		running = true;
	}

	public void stopLoading() {
		if (animation != null) {
			animation.cancel();
			// animation is built in every constructor, so this flag is cleared on each stop.
			running = false;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

	
	}
	private void initImageView() {
		imageView = new ImageView(context);
		this.setViewBackground(imageView, ColorUtil.getDrawable(R.drawable.loading));
		DisplayMetrics dm = getResources().getDisplayMetrics();
		FrameLayout.LayoutParams params ;

		// Fixed pixel sizes by screen width: under 720 gives 20x20, 720 to 1079 gives 25x25, 1080
		// to 1439 gives 35x35, and 1440 and up gives 45x45. For example, a 1080-wide screen gets
		// 35.
		if (dm.widthPixels >= 720 && dm.widthPixels <1080) {
			params = new FrameLayout.LayoutParams(25, 25);
		} else if(dm.widthPixels >=1080&&dm.widthPixels<1440) {
			params = new FrameLayout.LayoutParams(35, 35);
		}else if (dm.widthPixels >=1440) {
		// 图片增大	
			params = new FrameLayout.LayoutParams(45, 45);
		}
		else{
			//缺省设置
			params = new FrameLayout.LayoutParams(20, 20);
		}
		
		params.gravity = Gravity.CENTER;
		imageView.setLayoutParams(params);
		// Removing first keeps exactly one child.
		this.removeAllViews();
		this.addView(imageView);
	}
	
	public boolean isRunning(){
		return running;
	}
}
