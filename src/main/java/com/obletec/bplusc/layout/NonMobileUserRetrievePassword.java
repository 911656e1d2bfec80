/*
 * Collects a user name for the forgotten-password flow, checks it locally, and asks the server for
 * that account's security question. On creation it saves the login id and secret already held by
 * LoginModel. On confirm it overwrites LoginModel's credentials with the typed name and a null
 * secret, then sends a QuestionPresenter request whose result comes back through
 * RetrievePasswordHandler to handleResponse. Status "0" opens PasswordSecurityQuestionValidate
 * with the question text, and other known codes show toasts. The back key or resetLoginState
 * writes the saved credentials back into LoginModel.
 */
package com.obletec.bplusc.layout;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.QuestionPresenter;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseNode;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtils;
import com.obletec.bplusc.view.LoadingDialog;
import com.obletec.bplusc.view.RegisterEditTextWithDel;
import com.norvovik.client.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * 非手机号用户重置密码，即忘记密码
 *
 */
public class NonMobileUserRetrievePassword extends CMActivity{
    private final String logTag = "NonMobileUserRetrievePassword";
    /**
     * Static handle to the live screen for getInstance; set in initData and cleared in onDestroy,
     * so getInstance returns null once the screen is gone.
     */
    private static NonMobileUserRetrievePassword activeInstance = null;
    /**
     * Credentials that LoginModel held before this screen replaced them with the typed name; kept
     * so they can be written back on back key or resetLoginState.
     */
    private String loginId;
    private String loginSecret;
    /**
     * Name from the "Username" intent extra, used only to prefill the field; getStringExtra gives
     * null when the extra is absent.
     */
    private String userName;
    private RegisterEditTextWithDel userNameEditText = null;
    /**
     * 确定按钮 
     */
    Button confirmButton = null;
    /**
     * 等待对话框
     */
    LoadingDialog progressDialog = null;
    /**
     * @field dataState 数据状态
     */
    private int dataState = 0;
    
    /**
     * Presenter of the latest submission; a new one is created on each confirm and the current one
     * is released in onDestroy.
     */
    AbsPresenter presenter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d(logTag, "onCreate");
        // Window features must be requested before any content is set, so this precedes
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        userName=(String)this.getIntent().getStringExtra("Username");
        setContentView(R.layout.protect_back_code);
        // initData must run first because it copies the current credentials into loginId and
        // loginSecret; the next line writes those same values back, so LoginModel is unchanged at
        // this point.
        initData();
        LoginModel.getInstance(this).setCredentials(loginId, loginSecret);
        initView();
    }
    @Override
    protected void onResume() {
        Logger.d(logTag, "onResume");
        super.onResume();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        activeInstance = null;
        userNameEditText = null;
        confirmButton = null;
        progressDialog = null;
        dataState = 0;
        if(presenter != null){
            presenter.release();
            presenter = null;
        }
        handler=null;
    }
    public static NonMobileUserRetrievePassword getInstance() {
        return activeInstance;
    }
    
    /**
     * Receives presenter results and hands them back to this activity; built at field
     * initialization so it exists before any submit.
     */
    private Handler handler = new RetrievePasswordHandler(this);

    private void initView() {
   	 Logger.d(logTag, "initView");
   	 
   	 setTitleBarText(getString(R.string.reset_link_edittext));
   	 userNameEditText = (RegisterEditTextWithDel)findViewById(R.id.user_name_edittext);
    	 userNameEditText.setDrawables(null, null, null, null);
          // Left padding depends on exact screen width: a width of exactly 1440 pixels gives 25,
          // any other width gives 15.
          if(getResources().getDisplayMetrics().widthPixels==1440)
         	 userNameEditText.setPadding(25, 0, 0, 0);
          else
         	 userNameEditText.setPadding(15, 0, 0, 0);
          
           if(userNameEditText!=null&&!userNameEditText.equals("")){
         	   userNameEditText.setText(userName);
           }
    	 confirmButton = (Button)findViewById(R.id.confirm_button);
    	 confirmButton.setOnClickListener(new View.OnClickListener() {
    		 public void onClick(final View v) {
    			 submitUserName();
    		 }
    	 });
    }

    private void initData() {
   	 Logger.d(logTag, "initData");
        // Publishing the instance here makes it reachable through getInstance from onCreate on.
        activeInstance = this;
	    dataState = 1;
        //登陆账户、密码
		loginId = LoginModel.getEncodedMsisdn();
		loginSecret = LoginModel.getPassword();
    }
    
    /**
     * 提交用户名，请求密保问题
     */
    final void submitUserName() {
        // Without a network it returns before touching LoginModel, so the stored credentials stay
        // as they were.
        if (!NetworkManager.getInstance().isNetworkAvailable()) {
        	Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_LONG).show();
        	return;
        }
        String userName = userNameEditText.getText().toString().trim();
        { 
            if (isValidUserName(userName)) {
            	// Order matters: the name must be stored here because the request header below is
            	// read back through LoginModel.getEncodedMsisdn.
            	LoginModel.getInstance(this).setCredentials(userName, null);
            } else {
            	// isValidUserName has already shown the reason and focused the field.
            	return;
            }
        }
        {
            Bundle bundle = new Bundle();
            HashMap<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("x-obletec-msisdn", LoginModel.getEncodedMsisdn());
    	    bundle.putSerializable("hesders", headerMap);
            presenter = new QuestionPresenter(this, handler);
            presenter.sendRequestWithBundle(bundle);
            // The dialog is shown after the request is sent; handleResponse dismisses it whatever
            // the outcome.
            showProgressDialog();
        }
	}

	/**
	 * Checks run in order and stop at the first failure: empty, shorter than 5 characters, any
	 * character outside CJK ideographs U+4E00 to U+9FA5, word characters, dot, underscore or @,
	 * then only digits. Each failure shows its own toast, focuses the field and returns false.
	 * Examples: "abc" fails length, "abc#de" fails the pattern, "12345" passes the pattern but
	 * matches the digits rule, "user_01" passes.
	 */
	private boolean isValidUserName(String name) {
		boolean isValid = true;
        if (StringUtils.isEmpty(name)) {
            Toast.makeText(this, getString(R.string.input_user_name_hint), Toast.LENGTH_LONG).show();
            userNameEditText.setFocusable(true);
            userNameEditText.requestFocus();
            isValid = false;
            
        } else if (name.length() < 5) {  // minimum name length
            Toast.makeText(this, getString(R.string.register_username_counterror), Toast.LENGTH_LONG).show();
            userNameEditText.setFocusable(true);
            userNameEditText.requestFocus();
            isValid = false;
        } else {
            //允许中文、字母、数字、点、下划线和@的组合
            Pattern p = Pattern.compile("[\\u4E00-\\u9FA5\\w._@]*");
            Matcher m = p.matcher(name);
            // matches() needs the whole name to fit the pattern, not just part of it.
            boolean matched = m.matches();
            if (!matched) {
                Toast.makeText(this, getString(R.string.register_username_text_hint), Toast.LENGTH_LONG).show();
                userNameEditText.setFocusable(true);
                userNameEditText.requestFocus();
                isValid = false;
            } else {
                //不能全为数字
                boolean isNumber = name.matches("[0-9]{5,20}");
                Logger.i("NonMobileUserRetrievePassword", "userName is " + name + ", isValid is " + matched + ", isNumber is " + isNumber);
                if (isNumber) {
                    Toast.makeText(this, getString(R.string.register_username_numbererror), Toast.LENGTH_LONG).show();
                    userNameEditText.setFocusable(true);
                    userNameEditText.requestFocus();
                    isValid = false;
                }
            }
        }
        return isValid;
    }
    
    private void showProgressDialog() {
        Logger.i("CMActivity", "showProgressDialog");
        hideKeyboard();
        progressDialog = new LoadingDialog(this, false); 
        // Dialog events are forwarded to this screen through RetrievePasswordDialogListener.
        progressDialog.setCallback(new RetrievePasswordDialogListener(this));
        progressDialog.show();
    }
    
    private void dismissProgressDialog() {
        Logger.i("CMActivity", "dismissProgressDialog");
        if (progressDialog != null) {
            // The field is nulled after dismissing so a second call does nothing.
            progressDialog.dismiss2();
            progressDialog = null;
        }
    }
    
    final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        { // 尝试隐藏掉输入法
            // Hides the soft keyboard using the window token of the view that currently has focus.
            imm.hideSoftInputFromWindow(getCurrentFocus()
                    .getApplicationWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    
    /**
     * 处理服务器响应
     * 
     * @param statusCode 状态码
     * @param response 响应数据
     * @return boolean
     */
    public boolean handleResponse(final String statusCode, final ResponseData response) {
        // Returns true whenever the server sent a status other than "-1", and false for a null
        // status, "-1" or a missing resource. The finally block recycles the response on every
        // path.
        try {
            /** 关闭进度框 **/
            dismissProgressDialog();
            // Status "7071" goes to ErrorDialogManager.handleSessionError, unless
            // dismissDialogsIfNeeded reports that it handled it.
            if (statusCode != null && statusCode.equalsIgnoreCase("7071")) {
                if (!ErrorDialogManager.dismissDialogsIfNeeded(NonMobileUserRetrievePassword.this)) {
                    new ErrorDialogManager(NonMobileUserRetrievePassword.this)
                            .handleSessionError(true, statusCode, new RetrievePasswordErrorCallback(this));
                }
                return true;
            } else if (statusCode != null && !statusCode.equalsIgnoreCase("-1")) {
                // "-2" gives a short toast, "7155" and "2006" long toasts, and "0" opens the
                // question page; any other code shows nothing but still returns true.
                if (statusCode.equals("-2")){
                    Toast.makeText(this, AppConfig.getServerResponseMessage(statusCode),
                            Toast.LENGTH_SHORT).show();
                } else if (statusCode.equals("7155")){
                    Toast.makeText(this, AppConfig.getServerResponseMessage(statusCode),
                            Toast.LENGTH_LONG).show();
                } else if (statusCode.equals("0")){
                	// 跳转到密保问题验证页面
                    Intent intent = new Intent(this, PasswordSecurityQuestionValidate.class);
                    // The question is read now, before the finally block recycles the response.
                    intent.putExtra("question", getSecurityQuestion(response));
                    startActivity(intent);
	            } else if (statusCode.equals("2006")){
	                Toast.makeText(this, getResources().getString(R.string.server_response_2006),
	                        Toast.LENGTH_LONG).show();
	            }
                return true;
	        } else {

                // 网络错误
                Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_LONG).show();
                // A null or "-1" status is reported as a network error.
                return false;
            } 
        } catch (Resources.NotFoundException exception) {
            exception.printStackTrace();
            return false;
        } finally {
        	// Recycling happens after the return value is chosen, so the response is never used
        	// after this point.
        	if (null!=response)
        		response.recycle();
        }
    }
    /**
     * Returns the value of the first node at the question path, or "" when the response, the node
     * list or that node is null.
     */
    private String getSecurityQuestion(ResponseData res) {
    	   String question = "";
           ArrayList<ResponseNode> contentList;
           if (res != null) {
               contentList=res.getNodeList("Response.GetMySecurityQuestionRsp.question");
               if (contentList!= null) {
            	   ResponseNode ndl = (ResponseNode)contentList.get(0);
                   if(ndl !=null){
                	   question = ndl.getValue();
                   }
               }
           }
    	return question;
    }
    /**
     * dispatchKeyEvent
     * 
     * @param event 按键事件
     * @return boolean
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // 如果点击返回键，恢复原登录账户
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Matches both press and release of the back key, so leaving after typing a name puts
            // the original account's credentials back into LoginModel.
            LoginModel.getInstance(this).setCredentials(loginId, loginSecret);
        }

        // 其它按键事件交给系统处理
        return super.dispatchKeyEvent(event);
    }
    /**
     * Lets other code put back the credentials that were saved in initData.
     */
    public void resetLoginState(){
    	LoginModel.getInstance(this).setCredentials(loginId, loginSecret);
    }
}
