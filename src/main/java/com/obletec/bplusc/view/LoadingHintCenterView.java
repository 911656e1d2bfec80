/*
 * Frame holding one centered ImageView whose background comes from the loading_anim resource. The
 * constructor sets a layer type through ViewLayerHelper on API 11 and up, then builds the image
 * view and a LoadingAnimation with a 1200 ms duration. Nothing here starts either animation.
 */
package com.obletec.bplusc.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norvovik.client.R;

public class LoadingHintCenterView extends FrameLayout {

	private ImageView imageView;
	private LoadingAnimation animation;
	/**
	 * Read only when LoadingAnimation is built in initAnimation, so changing it afterwards does
	 * not affect that animation.
	 */
	private int duration = 1200;
	private Context context;
	
	private AnimationDrawable animationDrawable = null;

	public LoadingHintCenterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		if(Build.VERSION.SDK_INT >= 11) {
			// Guarded by SDK level because layer types exist only from API 11.
			new ViewLayerHelper(this, this.context).setLayerType(this, 1);
		}
		
		initAnimation();
	}

	private void initAnimation() {
		setupImageView();
		animation = new LoadingAnimation(duration);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

	
	}
	
	public void setupImageView() {
		imageView = new ImageView(context);
		imageView.setBackgroundResource(R.anim.loading_anim);
		// The cast assumes loading_anim yields an AnimationDrawable; the reference is kept but not
		// started.
		animationDrawable = (AnimationDrawable)imageView.getBackground() ;
		int width = (int) this.getResources().getDimension(R.dimen.loading_imageview_width);
		int heigth = (int) this.getResources().getDimension(R.dimen.loading_imageview_height);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width,heigth);
		params.gravity = Gravity.CENTER;
		imageView.setLayoutParams(params);
		// Removing first keeps the frame at a single child if this public method is called again.
		this.removeAllViews();
		this.addView(imageView);
	}

}
