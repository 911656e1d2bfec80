/*
 * Runs password recovery by phone number as one activity that swaps three layouts in turn: phone
 * entry, SMS code entry and new password entry. The step field records the current screen, and the
 * back key and the back click both use it to return one step. Each network request is made by a
 * presenter built with the shared resultHandler, and results come back through handleQueryResult
 * (registration check) and handleResultCode (code request and password reset). A static instance
 * points at the live activity; the static dialog helpers and other recovery screens reach it
 * through that. The check for a registered number must run before the code request, and the code
 * must pass validation before the reset request.
 */
package com.obletec.bplusc.layout;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.CheckReaderUserPresenter;
import com.obletec.bplusc.presenter.GetVerifyCodePresenter;
import com.obletec.bplusc.presenter.ResetPasswordPresenter;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.parser.ReaderUserInfoParser;
import com.obletec.bplusc.presenter.model.ReaderUserInfo;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtils;
import com.obletec.bplusc.view.EditText4Password;
import com.obletec.bplusc.view.LoadingDialog;
import com.obletec.bplusc.view.RegisterEditTextWithDel;
import com.norvovik.client.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 通过手机号+短信验证码找回密码
 * 
 */
public class SMSCodeRetrievePassword extends CMActivity implements View.OnClickListener,SoftKeyBoardListener{
    /**
     * Log tag used by the lifecycle, dialog and keyboard logging; several other calls log under
     * the literal "CMActivity" instead.
     */
    private final String tag = "SMSCodeRetrievePassword";
    
    LoadingDialog progressDialog = null;
    /**
     * Static pointer to the current activity, set in initData. The static dialog helpers and the
     * presenters are built from it, so it must be set before any of them run.
     */
    static SMSCodeRetrievePassword instance = null;

    // 页面控件
    // 步骤1（输入手机号码）
    private RegisterEditTextWithDel phoneNumberInput;
    private Button findPasswordButton;
    private TextView protectedTextView;
    
    //步骤2（输入验证码）
    private TextView verifyNumberView;
    RegisterEditTextWithDel codeInput;
    private TextView regetCodeTip;
    private Button finishRegisterButton;
    
    //步骤3（重置密码）
    private EditText4Password newPasswordInput;
    private EditText4Password confirmPasswordInput;
    private Button resetPasswordButton;
    TextView receiveTipSeconds;
    private TextView receiveTipText1;
    private TextView receiveTipText2;

    // 数据
    private String verifyCode;
    /**
     * Countdown for the SMS code screen, started in showVerifyCodeStep and cancelled when leaving
     * that screen or in onDestroy.
     */
    private CountDownTimer codeTimer;
    private String password;
    String phoneNumber;
    /**
     * Current screen of the flow; showPhoneInputStep, showVerifyCodeStep and showResetPasswordStep
     * set it, and the back handling and updateCodeTipVisibility branch on it.
     */
    PasswordStep step;
    /**
     * Set to 1 in initData and back to 0 in onDestroy.
     */
    private int state = 0;
    
    /**
     * Time of the last keyboard show or hide callback; hideSoftKeyboard uses it to swallow a back
     * key that arrives just after the keyboard closed.
     */
    private long lastKeyboardTime;
    private boolean softKeyboardVisible = false;
    boolean previousSoftKeyboardVisible = false;
    private KeyboardWatcher keyboardWatcher = null;

    /**
     * Replaced on every request, so only the latest presenter is kept.
     */
    AbsPresenter presenter = null;
    /**
     * Shared by every presenter created here, so all request results arrive through one handler
     * built with this activity.
     */
    Handler resultHandler = new ResultHandler(this);
    
    /**
     * 界面事件监听者
     */
    @Override
    public void onClick(View v) {
    	// Each step's views get this listener when their layout is inflated, so only ids in the
    	// current layout can reach this switch.
    	switch (v.getId()) {
    	case R.id.find_password_button:
    		sendFindPasswordRequest();
    		break;
    	case R.id.find_password_by_protected:
    		openNonMobileRetrieve();
    		break;
    	case R.id.reget_code_tip:
    		resendVerifyCode();
    		break;
    	case R.id.finish_register_button:
    		confirmVerifyCode();
    		break;
    	case R.id.reset_password_button:
    		submitResetPassword();
    		break;
    	}	
	}

    /**
     * 处理键盘弹出收起事件
     */
	@Override
    public void onSoftKeyBoardVisible(boolean visible) {
	    Logger.info("SMSCodeRetrievePassword", "onSoftKeyBoardVisible is " + visible);
	    // Keeps the previous state and the time of the change; hideSoftKeyboard uses both to
	    // decide whether a back key was caused by the keyboard closing.
	    lastKeyboardTime = System.currentTimeMillis();
	    previousSoftKeyboardVisible = softKeyboardVisible;
	    softKeyboardVisible = visible;
    }
    
    /**
     * 发送找回密码请求
     */
    private void sendFindPasswordRequest(){
		// validatePhoneNumber also stores the cleaned number in phoneNumber, which
		// checkPhoneRegistered then sends, so it must run first.
		if (validatePhoneNumber()) {
			checkPhoneRegistered();
		}
    }
    
    /**
     * 获得验证码
     */
    private void requestVerifyCode() {
    	 // Returns before the button is disabled, so when offline the button stays enabled and the
    	 // user can retry.
    	 if (!NetworkManager.getInstance().isNetworkAvailable()) {
    		 showErrorDialog(getString(R.string.offline_dialog_title), getString(R.string.network_error_hint));
             return;
         }
    	 // The number is sent both as the payMsisdn field and as the x-obletec-msisdn header.
    	 Bundle params = new Bundle();
    	  params.putString("payMsisdn", phoneNumber);
          // The type value is sent as given.
          params.putString("verifyCodeType", "8");
          
          HashMap<String, String> headers = new HashMap<String, String>();
          headers.put("x-obletec-msisdn", phoneNumber);
          // The header map is put in the bundle under the key exactly as written;
          // submitNewPassword uses the same key.
          params.putSerializable("hesders", headers);
          Logger.info("CMActivity", "payMsisdn: "+ phoneNumber + ", verifyCodeType: 8" + 
        		  ", x-obletec-msisdn: "+ phoneNumber );
          presenter = new GetVerifyCodePresenter(instance, resultHandler);
          presenter.sendRequest(params);
          // updateCodeTipVisibility only acts on the code screen, so this resets the countdown
          // display for a resend and does nothing on the first request from the phone screen.
          updateCodeTipVisibility(true);
          // Stays disabled until enableButtons runs, which stops a second request while one is
          // pending.
          findPasswordButton.setEnabled(false);
          showProgressDialog();
    }
    
    /**
     * 验证手机号码是否合法
     * 
     * @return
     */
    private boolean validatePhoneNumber() {
        boolean result = false;
        phoneNumber = phoneNumberInput.getText().toString().trim();
        // Length is checked after trimming and normalizing. For example, an empty field shows the
        // empty-number dialog, a 10-character entry shows the wrong-number dialog, and any entry
        // of 11 or more characters passes.
        phoneNumber = StringUtils.normalize(phoneNumber);
        Logger.info("CMActivity", "getVerificationCode() strPhoneNumber = " + phoneNumber);

        if (phoneNumber.equals("")) {
            // 判断号码是否为空
            showErrorDialog(getString(R.string.title_wrong_phonenumber), getString(R.string.register_number_hint));
        } else if (phoneNumber.length() < 11) {
            // 号码长度不足11位则不合法
            showErrorDialog(getString(R.string.title_wrong_phonenumber), getString(R.string.register_wrong_number));
        } else {
            result = true;
        }
        return result;
    }
    
    /**
     * 验证输入的验证码是否合法
     * 
     * @return
     */
    private boolean validateVerifyCode() {
        boolean result = false;

        // The code must be exactly 6 characters after trimming: "12345" and "1234567" fail,
        // "123456" passes. The characters themselves are not checked.
        verifyCode = codeInput.getText().toString().trim();

        if (verifyCode == null || verifyCode.equals("")) {
            // 如果验证码为空 弹出错误提示框
            showErrorDialog(getString(R.string.titile_wrong_code), getString(R.string.verify_code_hint));
        } else if (verifyCode.length() != 6) {
            // 如果验证码长度不是6位
            showErrorDialog(getString(R.string.titile_wrong_code), getString(R.string.register_wrong_code));
        } else {
            result = true;
        }
        return result;
    }
    
    /**
     * 请求查询用户信息
     */
    private void checkPhoneRegistered() {
        //无网络判断
        if (!NetworkManager.getInstance().isNetworkAvailable()) {
            showErrorDialog(getString(R.string.offline_dialog_title), getString(R.string.network_error_hint));
            return ;
        }
        // The query sends a one-number list, and handleUserInfo acts only when exactly one user
        // record comes back.
        ArrayList<String> readerMsisdnList = new ArrayList<String>();
		readerMsisdnList.add(phoneNumber);
		Bundle params = new Bundle();
		presenter = new CheckReaderUserPresenter(instance, resultHandler);
		params.putStringArrayList("msisdnList", readerMsisdnList);
		presenter.sendRequest(params);
		findPasswordButton.setEnabled(false);
        showProgressDialog();
    }
    
    final void enableButtons() {
		// Null checks are needed because the buttons of screens not yet shown are still null, and
		// onDestroy sets all of them to null.
		if (findPasswordButton != null)
			findPasswordButton.setEnabled(true);
		if (finishRegisterButton != null)
			finishRegisterButton.setEnabled(true);
		if (resetPasswordButton != null)
			resetPasswordButton.setEnabled(true);
	}
    
	/**
     * 处理查询用户信息的请求结果
     * @param msg
     * @return
     */
	public boolean handleQueryResult(Message msg) {
    	// Returns true only when a response was parsed. msg.what of 0 returns false without any
    	// dialog. arg1 of -1, -2 or 7071 shows the network dialog. arg1 of 0 with a ResponseData
    	// in obj is handed to handleUserInfo. Any other arg1, or a missing obj, also shows the
    	// network dialog.
    	boolean result = false;
    	// String.valueOf on an int never gives null, so the codes are matched through their
    	// decimal text.
    	String resultCode = String.valueOf(msg.arg1);

        if (msg.what == 0) {
            return result;
        }
        // 网络请求错误，Connect超时等
        else if (resultCode == null || resultCode.equals("-1")
                || resultCode.equalsIgnoreCase("-2")
                || resultCode.equalsIgnoreCase("7071")) {
        	showErrorDialog(getString(R.string.offline_dialog_title), getString(R.string.network_error_hint));
            return result;
        }
        else {
            // check resultCode
            if (msg.arg1 == 0) {
            	ResponseData responseData = (ResponseData) msg.obj;
            	// 数据为空
                if (responseData == null) {
                	showErrorDialog(getString(R.string.offline_dialog_title), getString(R.string.network_error_hint));
                    return result;
                }
                // 成功解析
                handleUserInfo(responseData);
                result = true;
            }
            else {
            	showErrorDialog(getString(R.string.offline_dialog_title), getString(R.string.network_error_hint));
                return result;
            }
        }
    	return result;
    }
	
	/**
	 * 请求查询用户信息的结果处理
	 */
	private void handleUserInfo(ResponseData result) {
		ReaderUserInfoParser readerUserInfoParser = new ReaderUserInfoParser();
		// Status "0" shows the not-registered dialog, "1" or "2" goes on to request an SMS code,
		// and "-1" shows the wrong-number dialog. Any other status, or a list whose size is not 1,
		// shows nothing.
		ArrayList<ReaderUserInfo> readerUserInfos = readerUserInfoParser.parse(result);
		if (readerUserInfos.size() == 1) {
			ReaderUserInfo readerUserInfo = readerUserInfos.get(0);
			String rsaFlag = readerUserInfo.getStatus();
			if(rsaFlag.equals("0")) { //没注册
				showPhoneNotRegisteredDialog();
			} else if(rsaFlag.equals("1") || rsaFlag.equals("2")){ //已注册
				requestVerifyCode();
			} else if (rsaFlag.equals("-1")) { //错误
				showErrorDialog(getString(R.string.title_wrong_phonenumber), getString(R.string.register_wrong_number));
			}
		}
	}
	
	/**
     * 处理请求结果
     * @param resultCode
     * @param requestId
     * @return
     */
	public boolean handleResultCode(String resultCode, int requestId) {
    	// Returns false only for the network codes -1, -2 and 7071 (or a null code). Request id 0
    	// and ids other than 33 and 120 return true and do nothing else. Id 33 goes to the
    	// code-request handler and id 120 to the password-reset handler.
    	boolean result = true;
        if (requestId != 0) {
            if (resultCode == null
                    || resultCode.equals("-1")
                    || resultCode.equalsIgnoreCase("-2")
                    || resultCode.equalsIgnoreCase("7071")) {
                // 网络异常错误，超时等
            	showErrorDialog(getString(R.string.offline_dialog_title), getString(R.string.network_error_hint));
            	result = false;
            } else {
            	switch (requestId) {
    			case 33:
    				handleVerifyCodeResult(resultCode);
    				break;
    			case 120:
    				handlePasswordModifyResult(resultCode);
    				break;
    			}
            }
        }
        return result;
    }
	
	/**
	 * 处理验证码请求结果
	 * @param resultCode
	 */
	private void handleVerifyCodeResult(String resultCode) {
		// On success the SMS receiver is registered before switching screens. When called from the
		// code screen itself (a resend), showVerifyCodeStep keeps the layout and only restarts the
		// countdown.
		if (resultCode.equalsIgnoreCase("0")) {
			// 请求验证码成功，动态注册SMS监听器
			registerSmsReceiver();
			showVerifyCodeStep();
		} else if (resultCode.equalsIgnoreCase("2010")) {
			showErrorDialog(getString(R.string.title_wrong_phonenumber), getString(R.string.invalid_phonenumber));
		} else if (resultCode.equalsIgnoreCase("7188")) {
			// 获取验证码失败
			updateCodeTipVisibility(false);
			showErrorDialog(getString(R.string.request_error_title), getString(R.string.get_verify_code_failed));
		} else if (resultCode.equalsIgnoreCase("7124")) {
			// 验证码获取受限
			updateCodeTipVisibility(false);
			showErrorDialog(getString(R.string.titile_wrong_code), getString(R.string.getverifycode_limit));
		} else if (resultCode.equalsIgnoreCase("7073")) {
			// 用户不存在弹框
			showPhoneNotRegisteredDialog();
		} else {
			// Any other code is turned into a message by AppConfig.
			showErrorDialog(getString(R.string.request_error_title), AppConfig.getServerResponseMessage(resultCode));
		}
	}
	
	
	/**
	 * Reset results use showErrorDialogWithBack instead of showErrorDialog. The returned flag is
	 * false only for network failures.
	 */
	private boolean handlePasswordModifyResult(String resultCode) {
		boolean result = true;
		if (resultCode == null
                || resultCode.equals("-1")
                || resultCode.equalsIgnoreCase("-2")
                || resultCode.equalsIgnoreCase("7071")) {
            // 网络异常错误，超时等
			showErrorDialogWithBack(getString(R.string.offline_dialog_title), getString(R.string.network_error_hint));
			result = false;
        } else if (resultCode.equals("0")) {
			// 找回/重置密码成功，弹出提示信息
			Toast.makeText(this, getString(R.string.toast_password_modify_success), Toast.LENGTH_LONG).show();
			// On success the toast is shown before the retrieval screens are closed; a Toast is
			// not tied to the activity's window, so it stays visible.
			closeRetrieveFlow();
		} else if (resultCode.equals("7118")) {
			showErrorDialogWithBack(getString(R.string.title_wrong_password), getString(R.string.password_length_invalid));
		} else if (resultCode.equalsIgnoreCase("7110")) {
			// 验证码错误
			showErrorDialogWithBack(getString(R.string.titile_wrong_code), getString(R.string.register_wrong_code));
		} else {
			showErrorDialogWithBack(getString(R.string.default_title_text), AppConfig.getServerResponseMessage(resultCode));
		}
		return result;
	}
	
	/**
	 * Finishes this activity, then any open non-mobile recovery and security-question screens
	 * found through their static getInstance. The last check finishes whatever the static instance
	 * points at, which is normally this activity.
	 */
	private void closeRetrieveFlow(){
		hideSoftKeyboard();
		//关闭自己
		this.finish();
		//关闭手机归属查询验证非移动用户页面
		if (NonMobileUserRetrievePassword.getInstance() != null){
			NonMobileUserRetrievePassword.getInstance().resetLoginState();
			NonMobileUserRetrievePassword.getInstance().finish();
		}
		//关闭密保问题测试页
		if (PasswordSecurityQuestionValidate.getInstance() != null){
			PasswordSecurityQuestionValidate.getInstance().finish();
		}
		//关闭当前保存的本页面实例
		if (SMSCodeRetrievePassword.getInstance() != null){
			SMSCodeRetrievePassword.getInstance().finish();
		}
	}
	
	/**
     * 动态注册 SMS 监听器
     */
    public void registerSmsReceiver() {
        // Listens for the incoming-SMS broadcast. Priority 1000 orders this receiver ahead of
        // lower-priority receivers of that ordered broadcast.
        IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        intentFilter.setPriority(1000);
        registerReceiver(smsReceiver, intentFilter);
    }
    
    /**
     * 销毁 SMS 监听器
     */
    private void unregisterSmsReceiver() {
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered.
        // Catching it lets confirmVerifyCode and onDestroy call this whether or not a code request
        // succeeded.
        try {
            unregisterReceiver(smsReceiver);
        }
        catch (IllegalArgumentException e) {
            Logger.debug("CMActivity", e.toString());
        }
    }

	/**
	 * Created with this activity when the object is constructed. onDestroy sets it to null after
	 * unregistering.
	 */
	private BroadcastReceiver smsReceiver = new SmsCodeReceiver(this); 
    
	/**
	 * 打开非移动手机号找回密码
	 */
	private void openNonMobileRetrieve(){
		hideSoftKeyboard();
		// Opens the other recovery screen on top of this one. This activity stays in the back
		// stack, and closeRetrieveFlow finishes both.
		Intent intent = new Intent(instance,NonMobileUserRetrievePassword.class);
		startActivity(intent);
	}
	
	/**
	 * 重新从服务器获得验证码信息
	 */
	private void resendVerifyCode(){
		// A resend goes through the same network check, request and progress dialog as the first
		// request.
		requestVerifyCode();
	}
	
	/**
     * 更新验证码提示信息：验证码倒计时提示、重新获取验证码提示二选一
     * 
     * @param showCountDown 为true时，显示验证码倒计时提示， 否则显示重新获取验证码提示
     */
    void updateCodeTipVisibility(boolean showCountDown) {
        // The visible 60 matches the 60000 ms countdown started in showVerifyCodeStep; the
        // countdown then presumably replaces it each tick.
        if (step == PasswordStep.VERIFICATION_CODE) {
            if (showCountDown) {
                receiveTipSeconds.setVisibility(View.VISIBLE);
                receiveTipSeconds.setText(String.valueOf(60));
                receiveTipText1.setVisibility(View.VISIBLE);
                receiveTipText2.setVisibility(View.VISIBLE);
                regetCodeTip.setVisibility(View.GONE);
            }
            else {
                // 显示重新获取验证码提示信息，隐藏动态时间显示
                receiveTipSeconds.setVisibility(View.GONE);
                receiveTipText1.setVisibility(View.GONE);
                receiveTipText2.setVisibility(View.GONE);
                regetCodeTip.setVisibility(View.VISIBLE);
            }
        }
    }
    
    
    /**
     * 初次输入验证码，点击下一步
     */
    private void confirmVerifyCode(){
    	// Order matters: stop the countdown and drop the SMS receiver before the layout is
    	// replaced by the password screen.
    	if (validateVerifyCode()) {
            // 取消秒表计时
            codeTimer.cancel();
            // 注销 SMS 监听器
            unregisterSmsReceiver();
            showResetPasswordStep();
        }
    }
    
    /**
     * 找回密码，第一次输入密码
     */
    private void submitResetPassword() {
        // Both fields are trimmed, so leading and trailing spaces never count toward the
        // 6-character minimum.
        String password = newPasswordInput.getText().toString().trim();
        String passwordConfirm = confirmPasswordInput.getText().toString().trim();

        if (validatePasswords(password,passwordConfirm)) {
        	this.submitNewPassword(password);
    	}
    }
    
    /**
     * 验证密码是否合法
     */
    private boolean validatePasswords(String password,String passwordConfirm) {
        // Checks run in order and stop at the first failure, which shows a dialog and focuses the
        // failing field. For example, "abc12" fails the length check on the first field, while
        // "abcdef" with "abcdeg" passes every length check, fails the match check and clears both
        // fields. There is no upper length limit.
        boolean result = false;
        if (StringUtils.isEmpty(password)) {
            // 密码为空
            showErrorDialog(getString(R.string.title_wrong_password), getString(R.string.wlan_error_message_empty_password));
            newPasswordInput.setFocusable(true);
            newPasswordInput.requestFocus();
        } else if (password.length() < 6) {
            // 密码长度不足6位
            showErrorDialog(getString(R.string.title_wrong_password), getString(R.string.password_length_invalid));
            newPasswordInput.setFocusable(true);
            newPasswordInput.requestFocus();
        } else if (StringUtils.isEmpty(passwordConfirm)) {
            // 重复密码为空
            showErrorDialog(getString(R.string.title_wrong_password), getString(R.string.wlan_error_message_empty_password));
            confirmPasswordInput.setFocusable(true);
            confirmPasswordInput.requestFocus();
        } else if (passwordConfirm.length() < 6) {
            // 重复密码长度不足6位
            showErrorDialog(getString(R.string.title_wrong_password), getString(R.string.password_length_invalid));
            confirmPasswordInput.setFocusable(true);
            confirmPasswordInput.requestFocus();
        } else if (!password.equals(passwordConfirm)) {
            // 两次密码输入不一致
            showErrorDialog(getString(R.string.title_wrong_password), getString(R.string.error_check_againPassword));
            newPasswordInput.setText("");
            confirmPasswordInput.setText("");
        } else {
            // 通过验证
            result = true;
        }
        return result;
    }
    
    /**
     * 提交新密码(重置密码)信息
     */
    private void submitNewPassword(String password) {
        if (!NetworkManager.getInstance().isNetworkAvailable()) {
            showErrorDialog(getString(R.string.offline_dialog_title), getString(R.string.network_error_hint));
            return;
        }
        
        // Kept in a field; showPhoneInputStep clears it when the user goes back to the first
        // screen.
        this.password = password;
       	//对用户输入的密码进行加密
		String encryptedPassword = LoginModel.getInstance(this).encryptPassword(this.password);
   	    Bundle params = new Bundle();
		params.putString("password", encryptedPassword);
   	    // verifyCode was stored by validateVerifyCode when the code screen was confirmed.
   	    params.putString("verifyCode", verifyCode);
   	    
   	    HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("x-obletec-msisdn", phoneNumber);
        params.putSerializable("hesders", headers);
        // The log line shows the number but masks the rest.
        Logger.info("CMActivity", "x-obletec-msisdn: "+ phoneNumber + ", verifyCodeType: ***");
          
        presenter = new ResetPasswordPresenter(instance, resultHandler);
        presenter.sendRequest(params);
        // Disabled until enableButtons runs, which prevents a double submission.
        resetPasswordButton.setEnabled(false);
        showProgressDialog();
    }
    
    public static SMSCodeRetrievePassword getInstance(){
    	return instance;
    }

    /**
     * 初始化数据，保存当前实例
     */
	private void initData() {
        Logger.debug(tag, "initData");
        // Must run before any dialog helper, since they all build from the static instance.
        instance = this;
        state = 1;
    }
	
    /**
     * 初始化显示第1步页面（输入手机号码）
     */
    private void showPhoneInputStep() {
    	// The keyboard is hidden while the old layout's focused view still exists, before
    	// setContentView replaces it.
    	hideSoftKeyboard();
    	setContentView(R.layout.get_password_by_phone);
        phoneNumberInput = (RegisterEditTextWithDel) findViewById(R.id.find_password_number);
        //设置输入框无图片
		phoneNumberInput.setDrawables(null, null, null, null );
		// 宽度为1440像素的屏幕使用较大的输入框内边距
		if (getResources().getDisplayMetrics().widthPixels == 1440)
		{
			phoneNumberInput.setPadding(25, 0, 47, 0);
		}
		else
		{
			phoneNumberInput.setPadding(15, 0, 34, 0);
		}
        // Restores the number when coming back from the code screen, or uses the number passed in
        // the starting intent.
        if (phoneNumber != null && !(phoneNumber.equals(""))) {
            phoneNumberInput.setText(phoneNumber);
        }
        
        findPasswordButton = (Button) findViewById(R.id.find_password_button);
        protectedTextView = (TextView)findViewById(R.id.find_password_by_protected);
        findPasswordButton.setOnClickListener(this);
        protectedTextView.setOnClickListener(this);

        // 销毁原有密码
        if (password != null) {
            password = "";
        }
        // The timer is cancelled but not set to null; showVerifyCodeStep cancels again before
        // replacing it.
        if (codeTimer != null) {
            Logger.info("CMActivity", "cancel codeTimer = " + codeTimer.toString());
            codeTimer.cancel();
        }
        step = PasswordStep.INPUT_PHONE_NUMBER;
    }
    
    /**
     * 显示输入验证码的页面
     */
    final void showVerifyCodeStep() {
    	 hideSoftKeyboard();
    	 // Both flags are taken before step is changed below, so they describe the screen the user
    	 // came from.
    	 boolean fromStep1 = step == PasswordStep.INPUT_PHONE_NUMBER;
         boolean fromStep2 = step == PasswordStep.VERIFICATION_CODE;
         
         // 如果不是从步骤2自己跳转到步骤2，重新设置界面上的控件
         if (!fromStep2) {
             setContentView(R.layout.verification_code_input);
             verifyNumberView = (TextView) findViewById(R.id.verify_number);
             codeInput = (RegisterEditTextWithDel) findViewById(R.id.register_phonenumber);
             //设置输入框无图片
             codeInput.setDrawables(null, null, null, null );
             int magin_padding = getResources().getDimensionPixelSize(R.dimen.register_edittext_rtimg_padding);
             codeInput.setPadding(magin_padding, 0, 10, 0);
             regetCodeTip = (TextView) findViewById(R.id.reget_code_tip);
             receiveTipSeconds = (TextView) findViewById(R.id.receive_tip_seconds);
             receiveTipText1 = (TextView) findViewById(R.id.receive_tip_text1);
             receiveTipText2 = (TextView) findViewById(R.id.receive_tip_text2);
             finishRegisterButton = (Button) findViewById(R.id.finish_register_button);
             regetCodeTip.setOnClickListener(this);
             finishRegisterButton.setOnClickListener(this);
             finishRegisterButton.setText(getString(R.string.next_step));
             // This local variable shadows the field, which still holds the bare number; only the
             // label gets the "+86 " prefix.
             String phoneNumber = "+86" + " " + this.phoneNumber;
             verifyNumberView.setText(phoneNumber);
         }
         regetCodeTip.setVisibility(View.GONE);
        // 从步骤1或步骤2进入时开启计时器，否则显示重新获取验证码提示
         if (!(fromStep1 || fromStep2)) {
             step = PasswordStep.VERIFICATION_CODE;
             updateCodeTipVisibility(false);
         } else {
             regetCodeTip.setOnClickListener(this);
             regetCodeTip.setClickable(true);

             if (codeTimer != null) {
                 codeTimer.cancel();
                 codeTimer = null;
             }
             // 开启计时器，60秒倒计时
             codeTimer = new CodeCountDownTimer(this, 60000L, 1000L).start();
             Logger.info("CMActivity", "codeTimer = " + codeTimer.toString());
             step = PasswordStep.VERIFICATION_CODE;
         }
    }
    
    /**
     * 显示输入重置密码的页面
     */
    private void showResetPasswordStep(){
    	hideSoftKeyboard();
    	setContentView(R.layout.reset_password);
    	getResources().getDisplayMetrics();
		
    	newPasswordInput = (EditText4Password)findViewById(R.id.reset_password);
    	confirmPasswordInput = (EditText4Password)findViewById(R.id.confirm_new_password);
    	// Both password fields get the same hide-password icon on the right.
    	newPasswordInput.setDrawablesScaled(null, null, getResources().getDrawable(R.drawable.icon_password_hide), null, true);
    	confirmPasswordInput.setDrawablesScaled(null, null, getResources().getDrawable(R.drawable.icon_password_hide), null, true);
    	
    	resetPasswordButton = (Button) findViewById(R.id.reset_password_button);
    	resetPasswordButton.setOnClickListener(this);
    	step = PasswordStep.RESET_PASSWORD;
    }

    /**
     * 处理返回键，返回上一步
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is consumed on both down and up, but acts only on up. A back press that
        // closes the keyboard, or that comes within 500 ms of it closing, does nothing else.
        // Otherwise it goes back one screen, and on the first screen it finishes the activity.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
        	Logger.info("SMSCodeRetrievePassword", "Back key event.");
        	if(event.getAction() == KeyEvent.ACTION_UP){
        		if (!hideSoftKeyboard()) {
	        		switch (step) {
	        		case VERIFICATION_CODE:
	        			showPhoneInputStep();
	        			break;
	        		case RESET_PASSWORD:
	        			showVerifyCodeStep();
	        			break;
	        		default:
	        			finish();
	        			break;
	        		}
        		}
        	}
        	return true;
        } else {        	
        	// All other keys keep their normal handling.
        	return super.dispatchKeyEvent(event);
        }
    }
    
    @Override
    public void onBackClickListener() {
    	 // Unlike the back key, hiding the keyboard here does not stop the step change. On the
    	 // first screen this calls the parent handling instead of finish.
    	 hideSoftKeyboard();
        switch (step) {
        case VERIFICATION_CODE:
        	showPhoneInputStep();
            break;
        case RESET_PASSWORD:
        	showVerifyCodeStep();
            break;
        default:
        	super.onBackClickListener();
            break;
        }
    }

    /**隐藏软键盘
     * @return 是否成功隐藏软键盘
     */
    private boolean  hideSoftKeyboard() {
 		// Returns true when it hid the keyboard, or when the keyboard closed less than 500 ms ago.
 		// For example, with the keyboard closed at time t, a back key at t+300 ms is swallowed and
 		// one at t+600 ms is not. Clearing previousSoftKeyboardVisible means at most one event is
 		// swallowed per close.
 		Logger.debug("softStatus", "pre:" + previousSoftKeyboardVisible + ", current:" + softKeyboardVisible);
 		boolean result = false;
     	if (softKeyboardVisible == true) {
     		InputMethodManager inputManager = (InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE);
         	View focusedView = this.getCurrentFocus();
         	Logger.info(tag , "Current focus is " + focusedView);
         	if (focusedView != null) {            	
         		focusedView.clearFocus();
         		inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
         	}
         	// Set at once instead of waiting for the keyboard callback, so a second back press
         	// right after goes on to step navigation.
         	softKeyboardVisible = false;
         	result = true;
     	} else {
            // 阻止由软键盘触发的OnKeyEvent事件。例如：软键盘关闭后阻止事件继续传递
     		if (previousSoftKeyboardVisible == true) {
     			long divideTime = System.currentTimeMillis() - lastKeyboardTime;
     			Logger.debug("divideTime", divideTime + "");
     			if (divideTime < 500) {
     				previousSoftKeyboardVisible = false;
     				result = true;
     			}
     		}             
        }
     	return result;
    }

    /**
     * 显示错误文本信息提示框
     * 
     * @param title
     * @param message
     */
    public static void showErrorDialog(String title, String message) {
    	// Static, so it always uses the activity in instance rather than a caller; if a newer
    	// activity replaced instance, the dialog appears on that one.
    	ReaderDialog dialog = new ReaderDialog(instance, 0, 0); // 显示提醒对话框
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setMessageLineSpacing(0, 1.25f);
        int padding = (int) instance.getResources().getDimension(R.dimen.cmreader_dialog_text_padding);
        dialog.setMessagePadding(padding, padding, padding, padding);
        // 设置监听
        dialog.setOkButton(R.string.button_confirm, new ErrorDialogListener(dialog));
        dialog.show();
    }

    /**
     * 显示错误文本信息提示框（重置密码请求结果使用）
     * 
     * @param title
     * @param message
     */
    public static void showErrorDialogWithBack(String title, String message) {
    	// Same layout as showErrorDialog, with a different OK listener; only the reset-password
    	// result handler uses it.
    	ReaderDialog dialog = new ReaderDialog(instance, 0, 0); // 显示提醒对话框
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setMessageLineSpacing(0, 1.25f);
        int padding = (int) instance.getResources().getDimension(R.dimen.cmreader_dialog_text_padding);
        dialog.setMessagePadding(padding, padding, padding, padding);
        // 设置监听
        dialog.setOkButton(R.string.button_confirm, new ErrorBackDialogListener(dialog));
        dialog.show();
    }

    /**
     * 打开请求时的进度条提示框
     */
    private void showProgressDialog() {
        Logger.info(tag, "showRegisterProgressDialog");
        hideSoftKeyboard();
        // A new dialog is created each time and the previous reference is overwritten without
        // being dismissed here.
        progressDialog = new LoadingDialog(this,false);
         progressDialog.setCallback(new ProgressCancelListener(this));
         progressDialog.show();
    }

    /**
     * 关闭进度条
     */
    final void dismissProgressDialog() {
        Logger.info(tag, "dismissRegisterProgressDialog");
        if (progressDialog != null) {
        	// Setting the field to null afterwards makes a second call do nothing.
        	progressDialog.dismiss2();
            progressDialog = null;
        }
    }
    
    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        Logger.debug(tag, "onCreate");
        // A window feature has to be requested before any content is set, so this comes before
        // super.onCreate and the first setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The extra may be absent; showPhoneInputStep only fills the field when the number is
        // non-empty.
        phoneNumber = intent.getStringExtra("PhoneNumber");
        setContentView(R.layout.get_password_by_phone);
        
        // An older live instance is finished first, so the static pointer tracks only this
        // activity.
        if (instance != null && instance != this) {
    		instance.finish();
            instance = null;
    	}
        
        
        initData();
        showPhoneInputStep();
        
		//注册软键盘监听
		keyboardWatcher = new KeyboardWatcher(this);	
		keyboardWatcher.register(this, this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    public void onDestroy() {
    	// Drops the view references of all three screens; enableButtons null-checks against
    	// exactly this.
    	phoneNumberInput = null;
        findPasswordButton = null;
        protectedTextView = null;
        
        verifyNumberView = null;
        codeInput = null;
        regetCodeTip = null;
        finishRegisterButton = null;
        
        newPasswordInput = null;
        confirmPasswordInput = null;
        resetPasswordButton = null;
    	
        state = 0;
        // Safe to call even when no code was ever requested, because unregisterSmsReceiver catches
        // the error for an unregistered receiver.
        this.unregisterSmsReceiver();
        smsReceiver = null;
        if (codeTimer != null) {
            codeTimer.cancel();
        }
        progressDialog = null;
        super.onDestroy();
    }
    
    /**
	 * 显示此手机号未注册dialog
	 */
	public void showPhoneNotRegisteredDialog() {
		// Two-button dialog: the OK button is labelled with the register text and goes to
		// RegisterClickListener, and the cancel button goes to CancelClickListener; both get this
		// activity and the dialog.
		ReaderDialog dialog = new ReaderDialog(instance, 0, 2);
		dialog.setTitle(getString(R.string.title_wrong_phonenumber));
		dialog.setMessage(getString(R.string.phonenumber_not_registed));
		dialog.setMessageLineSpacing(0, 1.25f);
		int padding = (int) instance.getResources().getDimension(R.dimen.cmreader_dialog_text_padding);
		dialog.setMessagePadding(padding, padding, padding, padding);

		// 设置监听
		dialog.setOkButton(R.string.register_title, new RegisterClickListener(this, dialog));
		dialog.setCancelButton(R.string.button_cancel, new CancelClickListener(this, dialog));
		dialog.show();
	}
	
}
