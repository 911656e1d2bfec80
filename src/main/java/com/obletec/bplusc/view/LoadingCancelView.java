/*
 * Layout shown while data loads, holding three text lines and a cancel button. onFinishInflate
 * looks up the children, colors them through ColorUtil and pushes the first line down by a share
 * of the display height. recycle later drops those references and clears the backgrounds.
 */
package com.obletec.bplusc.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.ColorUtil;
import com.norvovik.client.R;

/**
 * 加载数据时出现的取消View
 */
public class LoadingCancelView extends RelativeLayout {

	private TextView textView1;

	private TextView textView2;

	private TextView textView3;
	
	private Button cancelButton;
	
	private Activity activity;
	
	public LoadingCancelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The cast requires inflation with an Activity context, because onFinishInflate reads the
		// window manager from it.
		this.activity = (Activity) context;
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		
		/** 计算基准距离 **/
		int height = activity.getWindowManager().getDefaultDisplay().getHeight();
		
		// 距上面的距离,按基准距离的1/5-1/6估算
		textView1 = (TextView)findViewById(R.id.loading_data_cancel_view1);
		textView1.setTextColor(ColorUtil.getColor(R.color.Unite_Black_Text));
		// The top margin is 16.875% of display height; for example, a 1920-pixel display gives
		// 324.
		float  marginRatio = 0.16875f;
		LayoutParams para = (LayoutParams)textView1.getLayoutParams();
		para.topMargin = (int)(height * marginRatio);
		
		textView2 = (TextView)findViewById(R.id.loading_data_cancel_view2);
		textView2.setTextColor(ColorUtil.getColor(R.color.Unite_Black_Text));
		
		textView3 = (TextView)findViewById(R.id.loading_data_cancel_view3);
		
		cancelButton = (Button)findViewById(R.id.loading_data_cancel_button);
		cancelButton.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.button_background));
		cancelButton.setTextColor(ColorUtil.getColor(R.color.Unite_Black_Text));
	}
	
	/**
	 * Clears the button and view backgrounds and drops the child and activity references. The null
	 * check covers a call made before inflation finished.
	 */
	public void recycle() {
		textView1 = null;
		textView2 = null;
		textView3 = null;
		if(cancelButton != null) {
    		cancelButton.setBackgroundDrawable(null);
    		cancelButton = null;
    	} 
		activity = null;
		setBackgroundDrawable(null);
	}

}
