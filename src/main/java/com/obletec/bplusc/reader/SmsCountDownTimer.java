/*
 * Counts down on a TextView used as a resend button. Each tick shows the remaining whole seconds
 * and keeps the view unclickable; finishing restores the prompt text, clickability and the blue
 * button background.
 */
package com.obletec.bplusc.reader;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.ColorUtil;
import com.norvovik.client.R;

public class SmsCountDownTimer extends CountDownTimer{
	
	TextView textView ;
	 
	public SmsCountDownTimer(long millisInFuture, long countDownInterval, TextView tv) 
	{
		super(millisInFuture, countDownInterval);
		textView = tv;
    }
	
	@Override
    public void onFinish() 
	{
		textView.setText("获取短信验证码");
		textView.setClickable(true);
		textView.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.blue_button_bg));
	}

	@Override
	public void onTick(long millisUntilFinished) 
	{
		// Integer division truncates, e.g. 59,999 ms left shows 59.
		textView.setText(millisUntilFinished/1000+ "秒后重新获取");
		textView.setClickable(false);
	}
};
