/*
 * Shows the security question passed from the previous step, takes the user's answer and sends it
 * with ValidateAnswerPresenter. The result returns through QuestionValidateHandler to
 * handleResponse. Status "0" opens SetPassword carrying the answer, and other known codes show
 * toasts. Each onCreate finishes any earlier instance, and the static activeInstance points at the
 * newest one.
 */
package com.obletec.bplusc.layout;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.ValidateAnswerPresenter;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseNode;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtils;
import com.obletec.bplusc.view.EditTextWithDel;
import com.obletec.bplusc.view.LoadingDialog;
import com.norvovik.client.R;

import java.util.ArrayList;

/**
 * 忘记密码，输入验证问题的答案
 *
 */
public class PasswordSecurityQuestionValidate extends CMActivity{
    private final String logTag = "PasswordSecurityQuestionValidate";
    /**
     * Static handle used by getInstance and by onCreate to find and finish an earlier copy of this
     * screen.
     */
    private static PasswordSecurityQuestionValidate activeInstance = null;
    /**
     * 等待对话框
     */
    LoadingDialog progressDialog = null;
    /**
     * @field dataState 数据状态
     */
    private int dataState = 0;
    /**
     * @field 问题
     */
    private TextView questionView = null;
    /**
     * @field answerEditText  key输入框
     */
    private EditTextWithDel answerEditText = null;
    /**
     * 确定按钮 
     */
    Button confirmButton = null;
    /**
     * 密保问题
     */
    private String question="";
    
    /** answer 提交验证的答案**/
    private String answer="";
    /**
     * Presenter for the latest answer submission; released in onDestroy.
     */
    AbsPresenter presenter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d(logTag, "onCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.code_key);
        // 结束之前打开的实例
        if (activeInstance!= null && activeInstance != this) { 
        	// The earlier copy is finished so only this one stays open; the reference is cleared
        	// before initData points it at this instance.
        	activeInstance.finish();
        	activeInstance = null;
        }
        initData();
        initView();
    }
    @Override
    protected void onResume() {
        Logger.d(logTag, "onResume");
        super.onResume();
    }
    @Override
    public void onDestroy() {
        // References are cleared before super.onDestroy, and the presenter is released so it stops
        // reporting to this screen.
        activeInstance = null;
        dataState = 0;
        progressDialog = null;
        questionView = null;
        answerEditText = null;
        confirmButton = null;
        if(presenter != null){
            presenter.release();
            presenter = null;
        }
        super.onDestroy();
    }
    public static PasswordSecurityQuestionValidate getInstance() {
        return activeInstance;
    }
    
    private void initData() {
		Logger.d(logTag, "initData");
		activeInstance = this;
		dataState = 1;

		// Question text from the "question" extra that NonMobileUserRetrievePassword puts in the
		// intent.
		question = getIntent().getExtras().getString("question");

	}
    private void initView() {
   	    Logger.d(logTag, "initView");
    	 setTitleBarText(getString(R.string.text_input_question_answer));
		
		questionView = (TextView)findViewById(R.id.code_question_content);
		questionView.setText(question);
		confirmButton = (Button)findViewById(R.id.confirm_button);
        answerEditText = (EditTextWithDel)findViewById(R.id.answer_edittext);
        answerEditText.setDrawables(null, null, null, null, false);
        // The same dimension resource is used for left and right padding, and top and bottom are
        // 0.
        answerEditText.setPadding((int) getResources().getDimension(R.dimen.wlan_login_edittext_padding), 
                0, (int) getResources().getDimension(R.dimen.wlan_login_edittext_padding), 0);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                submitAnswer();
            }
        });
       
    }
    
    /**
     * Receives presenter results and hands them back to handleResponse; built at field
     * initialization so it exists before any submit.
     */
    private Handler handler = new QuestionValidateHandler(this);

    private void showProgressDialog() {
        Logger.i("CMActivity","showProgressDialog");
        hideKeyboard();
        progressDialog = new LoadingDialog(this,false); 
        progressDialog.setCallback(new QuestionValidateDialogListener(this));
        progressDialog.show();
    }
    
    private void dismissProgressDialog() {
        Logger.i("CMActivity","dismissProgressDialog");
    	if (progressDialog!= null) {
            progressDialog.dismiss2();
    		progressDialog = null;
    	}
    }
    
    final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        { // 尝试隐藏掉输入法
            imm.hideSoftInputFromWindow(getCurrentFocus()
                    .getApplicationWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    
    /**
     * With no network it only shows a toast. An empty trimmed answer shows a toast and refocuses
     * the field. Otherwise it sends the answer and shows the progress dialog.
     */
    final void submitAnswer() {
        if (!NetworkManager.getInstance().isNetworkAvailable()) {
            Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_LONG).show();
        }else{
        // Kept in a field because handleResponse forwards it to SetPassword when the status is
        // "0".
        answer =answerEditText.getText().toString().trim();
    	//检验
        if(StringUtils.isEmpty(answer)){
        	Toast.makeText(this, getString(R.string.input_key), Toast.LENGTH_LONG).show();
        	answerEditText.setFocusable(true);
        	answerEditText.requestFocus();
        }else{
        	Bundle bundle = new Bundle();
  	       // The presenter reads the answer from the bundle under the key "answer".
  	       bundle.putString("answer", answer);
	       presenter = new ValidateAnswerPresenter(PasswordSecurityQuestionValidate.this,handler);
	       presenter.sendRequestWithBundle(bundle);
	       showProgressDialog();
        }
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
        // Returns true when the server sent any status other than "-1", and false for null, "-1"
        // or a missing resource; the response is recycled in finally on every path.
        try {
            /** 关闭进度框 **/
            dismissProgressDialog();
            // Status "7071" goes to ErrorDialogManager.handleSessionError unless
            // dismissDialogsIfNeeded handles it.
            if (statusCode != null && statusCode.equalsIgnoreCase("7071")) {
                if (!ErrorDialogManager.dismissDialogsIfNeeded(PasswordSecurityQuestionValidate.this)) {
                    new ErrorDialogManager(PasswordSecurityQuestionValidate.this)
                            .handleSessionError(true, statusCode, new QuestionValidateErrorCallback(this));
                }
                return true;
            } else if (statusCode != null
                    && !statusCode.equalsIgnoreCase("-1")) {
                if (statusCode.equals("-2")){
                    Toast.makeText(this, AppConfig.getServerResponseMessage(statusCode),
                            Toast.LENGTH_SHORT).show();
                }
                else if (statusCode.equals("0")){
                    Intent intent = new Intent(this, SetPassword.class);
                    // Passes on the answer saved in submitAnswer, not a value re-read from the
                    // field.
                    intent.putExtra("answer", answer);
                    startActivity(intent);
                }
                else if (statusCode.equals("7116")||statusCode.equals("7117")){
                    // For "7116" and "7117" the toast text comes from the response's desc node;
                    // "-2" and "7121" use AppConfig's message for the code.
                    Toast.makeText(this, getValidationDesc(response),
                            Toast.LENGTH_LONG).show();
                }
                else if (statusCode.equals("7121")){
                    Toast.makeText(this, AppConfig.getServerResponseMessage(statusCode),
                            Toast.LENGTH_LONG).show();
                }
                // Codes not listed above show nothing but still count as handled.
                return true;
            } else {
                
                // 网络错误
                Toast.makeText(this, R.string.network_error_hint,
                        Toast.LENGTH_LONG).show();
                // A null or "-1" status is reported as a network error.
                return false;
            } 
        } catch (Resources.NotFoundException exception) {
            exception.printStackTrace();
            return false;
        } finally {
            // Runs after getValidationDesc has read the response, so recycling cannot cut that
            // read short.
            if(response!=null){
                response.recycle();
            }
        }
    }
    
    /**
     * Returns the value of the first node at the desc path, or "" when the response, the list or
     * that node is null.
     */
    private String getValidationDesc(ResponseData res) {
 	   String question = "";
        ArrayList<ResponseNode> contentList;
        if (res != null) {
            contentList=res.getNodeList("Response.ValidateMySecurityQuestionRsp.desc");
            if (contentList!= null) {
         	   ResponseNode ndl = (ResponseNode)contentList.get(0);
                if(ndl !=null){
             	   question = ndl.getValue();
                }
            }
        }
 	return question;
 }



}
