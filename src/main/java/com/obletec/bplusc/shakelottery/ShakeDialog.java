/*
 * Builds a titleless dialog from the cm_shake_dialog layout, with a width equal to the screen's
 * short side minus two margins. Each constructor picks a style, sizes the root, inflates it and
 * hides most sections. Callers then add a view through addContent or addCenteredContent, which
 * reveals the content area, and call show. onCreate installs the prebuilt root as the content
 * view, show adds the divider line when a title sits above a message or content, and release
 * strips the views once the dialog is no longer needed.
 */
package com.obletec.bplusc.shakelottery;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvovik.client.R;

public class ShakeDialog extends Dialog {
	/**
	 * Returned by the add methods for chaining; release sets it to null, so chaining after release
	 * yields null.
	 */
	public ShakeDialog self=this;
		
	private LayoutInflater inflater;
	private Context context;
	private LinearLayout rootLayout;
	private LinearLayout.LayoutParams rootParams;
	
	private LinearLayout titleLayout;
	private LinearLayout lineLayout;
	private LinearLayout contentLayout;
	private LinearLayout buttonsLayout;
	
	private TextView titleView;
	private TextView messageView;
	private Button okButton;
	private Button cancelButton;
	private Button retryButton;
	private LinearLayout singleButtonLayout;
	private Button singleOkButton;
	
	private ImageView titleIcon;

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be requested before setContentView, because the window rejects feature requests
		// once content has been added.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(rootLayout, rootParams);
	}

	public ShakeDialog(Context context, int theme) {
		// A theme of 0 selects the Dialog style; any other value is used as the style resource
		// itself.
		super(context, ((theme == 0) ? R.style.Dialog : theme));
		this.context = context;
		initInflater();
		findViews();
	}
	
	public ShakeDialog(Context context, int theme, int flag) {
		// Same rule as the two-argument constructor, except that 0 selects the shakeDialog style.
		super(context, ((theme == 0) ? R.style.shakeDialog : theme));
		this.context = context;
		initInflater();
		findViews();
	}
	
	 
	
	public void initInflater() {
		inflater = LayoutInflater.from(context);
		// Fixed width from getDialogWidth, with a height that wraps the content.
		rootParams = new LinearLayout.LayoutParams(
				getDialogWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
	}
	
	private void findViews() {
		rootLayout = (LinearLayout)inflater.inflate(
				R.layout.cm_shake_dialog, null);
		titleLayout = (LinearLayout)rootLayout.findViewById(R.id.title_layout);
		titleIcon = (ImageView)rootLayout.findViewById(R.id.title_icon);
		lineLayout = (LinearLayout)rootLayout.findViewById(R.id.line_layout);
		contentLayout = (LinearLayout)rootLayout.findViewById(R.id.content_layout);
		buttonsLayout = (LinearLayout)rootLayout.findViewById(R.id.buttons_layout);
		singleButtonLayout = (LinearLayout) rootLayout.findViewById(R.id.singlebtn_layout);
		messageView = (TextView)rootLayout.findViewById(R.id.message);
		okButton = (Button)rootLayout.findViewById(R.id.button_ok);
		cancelButton = (Button)rootLayout.findViewById(R.id.button_cancel);
		titleView = (TextView)rootLayout.findViewById(R.id.title);
		messageView = (TextView)rootLayout.findViewById(R.id.message);
		retryButton = (Button)rootLayout.findViewById(R.id.retry);
		singleOkButton = (Button) rootLayout.findViewById(R.id.single_btn_ok);
		
				
		// Every section except buttonsLayout starts hidden, so a fresh dialog shows only the root
		// and the buttons container until content is added.
		titleLayout.setVisibility(View.GONE);
		titleIcon.setVisibility(View.GONE);
		titleView.setVisibility(View.GONE);
		lineLayout.setVisibility(View.GONE);
		messageView.setVisibility(View.GONE);
		contentLayout.setVisibility(View.GONE);
		
		okButton.setVisibility(View.GONE);
		cancelButton.setVisibility(View.GONE);
		retryButton.setVisibility(View.GONE);
		singleButtonLayout.setVisibility(View.GONE);
		
	}

	
	/**
	 * 添加自定义内容视图
	 */
	public ShakeDialog addContent(View contentView) {
		contentLayout.setVisibility(View.VISIBLE);
		contentLayout.addView(contentView);
		return self;
		
	}
	
	/**
	 * 居中显示自定义内容视图
	 */
	public ShakeDialog addCenteredContent(View contentView) {
		contentLayout.setVisibility(View.VISIBLE);
		// Differs from addContent only by centering the content area's children, and that gravity
		// also applies to views added later.
		contentLayout.setGravity(Gravity.CENTER);
		contentLayout.addView(contentView);
		return self;
	
	}
	

	/**
	 * 计算dialog的宽度
	 */
	private int getDialogWidth() {
		// 获取对话框的宽度。默认和手机屏幕短边一样长，左右留出alert_dialog_margin的空白
		int margin = context.getResources().getDimensionPixelSize(
				R.dimen.alert_dialog_margin);
		// Example: on a 1080x1920 screen with a 30 px margin, the dialog is 1080 - 60 = 1020 px
		// wide.
		return getScreenMinSide() - (margin * 2);
	}

	/**
	 * 获取屏幕短边
	 */
	private int getScreenMinSide() {
		DisplayMetrics dm = context.getApplicationContext().getResources()
				.getDisplayMetrics();
		// When width and height are equal the height is returned, which is the same value; a
		// 1920x1080 landscape screen returns 1080.
		return (dm.widthPixels >= dm.heightPixels) ? dm.heightPixels
				: dm.widthPixels;
	}

	@Override
	public void show() {
		try{
			// The divider appears only when a title is visible together with a message or custom
			// content.
			if(titleLayout.getVisibility() == View.VISIBLE && (messageView.getVisibility() == View.VISIBLE || contentLayout.getVisibility() == View.VISIBLE)){
				lineLayout.setVisibility(View.VISIBLE);
			}
			super.show();
		}catch(Exception e){
			e.printStackTrace();
			this.dismiss();
		}
			
	}
	
	/**
	 * 释放dialog中view的资源
	 */
	public void release(){
		
		
		// Call only after dismiss: each view is detached and nulled, so a later addContent or show
		// call would hit null fields.
		if(rootLayout != null){
			rootLayout.removeAllViews();
			rootLayout.setBackgroundDrawable(null);
			rootLayout = null;
		}
		if(titleLayout != null){
			titleLayout.removeAllViews();
			titleLayout.setBackgroundDrawable(null);
			titleLayout = null;
		}
		if(titleIcon != null){
			titleIcon.setBackgroundDrawable(null);
			titleIcon = null;
		}
		if(lineLayout != null){
			lineLayout.removeAllViews();
			lineLayout.setBackgroundDrawable(null);
			lineLayout = null;
		}
		if(contentLayout != null){
			contentLayout.removeAllViews();
			contentLayout.setBackgroundDrawable(null);
			contentLayout = null;
		}
		if(buttonsLayout != null){
			buttonsLayout.removeAllViews();
			buttonsLayout.setBackgroundDrawable(null);
			buttonsLayout = null;
		}
		if(okButton != null){
			okButton.setBackgroundDrawable(null);
			okButton = null;
		}
		if(cancelButton != null){
			cancelButton.setBackgroundDrawable(null);
			cancelButton = null;
		}
		if(retryButton != null){
			retryButton.setBackgroundDrawable(null);
			retryButton = null;
		}
		
		if(singleOkButton != null){
			singleOkButton.setBackgroundDrawable(null);
			singleOkButton = null;
		}
		if(singleButtonLayout != null){
			singleButtonLayout.removeAllViews();
			singleButtonLayout.setBackgroundDrawable(null);
			singleButtonLayout = null;
		}
		
		self = null;
		titleView = null;
		rootParams = null;
		messageView = null;
		
	}


	 
}
