/*
 * Decides whether to ask a logged-in user to bind a payment number and, if so, shows that prompt
 * as a full-width panel at the bottom of the screen. The static launch method checks login state,
 * account data, IMSI and the stored bound number, and either answers the caller's Handler at once
 * or starts this activity. launch stores the caller's Handler and result code in static fields,
 * which the activity later reads. The cancel button, the back key and the return from the
 * BindPaymentNumber screen each send that stored code to the Handler before the activity finishes.
 */
package com.obletec.bplusc.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.reader.BindPaymentNumber;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.norvovik.client.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class KindlyRemindDialog extends CMActivity
{
	/**
	 * 接受登录操作结果callback
	 */
	static Handler callbackHandler;
	
	/**
	 * 待返回handler的消息编码
	 */
	static int pendingResultCode;
	
	/**
	 * 布局生成器
	 */
	private LayoutInflater 	layoutInflater;
	
	/**添加内容的容器布局*/
	private LinearLayout contentLayout;
	
	/**对话框内容的界面布局参数*/
	private LinearLayout.LayoutParams contentLayoutParams;
	
	/**绑定取消信息显示**/
    private TextView msgView;
    
    /**绑定办理按钮**/
    private Button bindButton;
        
    /**绑定取消按钮**/
    private Button cancelButton;
    
    /**弹出框提示类型**/
    int remindType = 0;
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before any content is added to the window, so this
		// comes before the dialog is built.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		Display d = this.getWindowManager().getDefaultDisplay(); 
		WindowManager.LayoutParams p = getWindow().getAttributes(); 
		// The dim amount only takes effect together with FLAG_DIM_BEHIND, which is added below;
		// the width is set to the full display width so the panel spans the screen.
		p.dimAmount = 0.25f; // dim背景
		p.alpha = 0.95f;
		p.width = d.getWidth(); // 长度全屏 
		this.getWindow().setAttributes(p); 
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); 
		Window window = this.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);  //添加动画 
		initInflater();
		buildAndShowDialog();
	}
	
	 /**
	   * 得到系统默认的layoutInflater
	   */
	private void initInflater()
	{
		layoutInflater = LayoutInflater.from(this);
		contentLayoutParams = new LinearLayout.LayoutParams(getDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	/**
	 * 组合生成标准的ALert Dialog界面
	 */
	private void buildAndShowDialog()
	{
		// Inflated with no parent, so ReaderDialog receives the whole layout as its custom content
		// through setCustomContent below.
		contentLayout = (LinearLayout)layoutInflater.inflate(R.layout.kindly_remind_view, null);
        msgView = (TextView)contentLayout.findViewById(R.id.kindly_remind_msg);
        msgView.setTextColor(ColorUtil.getColor(R.color.content_text_color));
        bindButton = (Button)contentLayout.findViewById(R.id.kindly_remind_bind);
        bindButton.setTextColor(ColorUtil.getColor(R.color.white));
        cancelButton = (Button)contentLayout.findViewById(R.id.kindly_remind_cancel);
        cancelButton.setTextColor(ColorUtil.getColor(R.color.cmalertdialog_cancelbtn_text_color));
        final ReaderDialog bindCancelDialog = new ReaderDialog(this, 0, 2);
		// The back key cancels the dialog, which sends the same code and finishes the activity, as
		// the cancel button does.
		bindCancelDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {// 点击'返回键'关闭'确定取消'弹出框
			public void onCancel(DialogInterface dialog) {
				if (callbackHandler != null) {
					callbackHandler.sendEmptyMessage(pendingResultCode);
				}
				finish();
			}
		});
        bindCancelDialog.setCustomContent(contentLayout).setOkButton(R.string.button_confirm, new View.OnClickListener() {
			public void onClick(View v) {
				// Request code 0; the activity stays open while the bind screen runs and finishes
				// itself in onActivityResult.
				Intent intent = new Intent(KindlyRemindDialog.this, BindPaymentNumber.class);
                startActivityForResult(intent, 0);
			}
		}).setCancelButton(R.string.button_cancel, new View.OnClickListener() {
			public void onClick(View v) {
				if (callbackHandler != null) {
                    callbackHandler.sendEmptyMessage(pendingResultCode);
                }
                finish();
			}
		});
		bindCancelDialog.show();
	}
    
    @Override
    protected void onPause()
    {
        super.onPause();
    }
    
    /**
     * 绑定成功后回调方法
     */
    public void notifyBindDone()
    {
    	// AppSettings is initialised with this activity before the setters below run.
    	AppSettings.init(this);
    	AppSettings.setBindSucceeded(true);
    	/** 取消输入绑定号码标志 **/
    	AppSettings.setPaymentNumberEntered(false);
    	AppSettings.setNoPromptFlag(false);
    	if (callbackHandler != null)
        {
    		callbackHandler.sendEmptyMessage(pendingResultCode);
        }
    }
    
    /**
     * 取得对话框的显示宽度
     * @return
     */
    private int getDialogWidth()
    {
    	return getScreenWidth();
    }
    
    /**
     * 获得当前应用屏幕宽度
     * @return
     */
    private int getScreenWidth()
    {
        return getApplicationContext().getResources().getDisplayMetrics().widthPixels;
    }
    
    /**
	 * 对外接口，启动确定取消框
	 * @param context
	 * @param handler
	 * @param resultCode
	 */
	public static void launch(Context context, Handler handler,
			int resultCode)
	{
		// Stored before any early return, so each call overwrites the code even when no prompt is
		// shown.
		pendingResultCode = resultCode;
		/** 如果是wlan直接返回 */
		// 1. 判断是否是wlan登录
		if (LoginModel.getInstance(context).getLoginType() == 1||!LoginModel.isLoggedIn())
		{
			if (handler != null)
			{
				handler.sendEmptyMessage(resultCode);
			}
			return;
		}

		// callbackHandler is replaced only when a context is present, so the early returns above
		// and here leave the previous static Handler in place.
		if (context == null)
		{
			if (handler != null)
			{
				handler.sendEmptyMessage(resultCode);
			}
			return;
		}
			else
			{
				callbackHandler = handler;
			}
		AppSettings.init(context);
		String strAccount = LoginModel.getInstance(context).getEncodedMsisdn();
		String strPassword = LoginModel.getInstance(context).getPassword();
		String imsi = AppSettings.getImsi();
		String paymentString = "";
		try
		{
			if(LoginModel.getInstance(context).getAuthPassword() != null)
			{
				// The auth password is URL-decoded as UTF-8 before it is compared with the IMSI;
				// if decoding fails, paymentString stays empty.
				paymentString = URLDecoder.decode(LoginModel.getInstance(context).getAuthPassword(), "utf-8");
			}
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		// 是否需要绑定号码对话框
		if ((imsi != null && !imsi.equals(paymentString)) || BindPaymentNumber.getBoundNumber() == null)
		{
			// 2. 如果绑定了手机号或者设置了不再提示绑定运营商，直接返回之前界面
			if (AuthenticateXmlParser.getInstance().getUserId().startsWith("6") || (strAccount != null && !"".equals(strAccount) && "0".equals(strAccount)) ||
					(strPassword != null && !"".equals(strPassword)) || AppSettings.isBindPromptDisabled())
			{
				if (handler != null)
				{
					handler.sendEmptyMessage(resultCode);
				}
			}
			else
			{
				Intent intent = new Intent(context, KindlyRemindDialog.class);
				// Needed because the caller's context may not be an Activity, and starting an
				// activity from such a context requires a new task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The Handler is not messaged here; the started activity sends the code when it
				// closes.
				context.startActivity(intent);
			}
		}
		else
		{
			if (handler != null)
			{
				handler.sendEmptyMessage(pendingResultCode);
			}
		}
			
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The code is sent whatever the bind screen returned; the result only decides whether a
		// payment number is stored.
		if (callbackHandler != null) {
			callbackHandler.sendEmptyMessage(pendingResultCode);
		}
		if (data != null)
		{
			/** 设置绑定号码 **/
			AppSettings.setPaymentNumber(data.getStringExtra("PAYMENTMUNSTR"));
			/** 标记已输入绑定号码 **/
			AppSettings.setPaymentNumberEntered(true);
		}
		else
		{
			/** 未返回数据时取消输入绑定号码标志 **/
			AppSettings.setPaymentNumberEntered(false);
		}
		/** 清除状态 **/
		AppSettings.clearState();
		// Closes the prompt once the bind screen has returned, whether or not a number was
		// entered.
		finish();
	}
}
