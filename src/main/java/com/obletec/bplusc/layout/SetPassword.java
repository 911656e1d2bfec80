/*
 * Sets a new password once the user's identity has been checked, using the security answer passed
 * in the launching intent. submit reads both fields and checks them with validatePasswords. It
 * then sends the encrypted new password and the answer through a ModifyPasswordPresenter while a
 * loading dialog shows. The reply comes back through SetPasswordHandler into handleResult, and on
 * success this screen finishes along with the other retrieval screens that still have an instance.
 * A static currentInstance lets a newly created SetPassword finish the previous one.
 */
package com.obletec.bplusc.layout;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.ModifyPasswordPresenter;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtils;
import com.obletec.bplusc.view.EditTextWithDel;
import com.obletec.bplusc.view.LoadingDialog;
import com.norvovik.client.R;

/** 修改密码主界面 */
public class SetPassword extends CMActivity {
    private final String TAG = "SetPassword";

    /**
     * Set in readIntentData and cleared in onDestroy or when a newer instance replaces it; it is
     * static so the next SetPassword can find this one.
     */
    private static SetPassword currentInstance = null;

    /** 进度提醒 */
    LoadingDialog progressDialog = null;

    /** 当前Activity的状态 */
    private int state = 0;

    /** 密码修改输入框 */
    private EditTextWithDel newPasswordEdit = null;
    /** 确认密码修改输入框 */
    private EditTextWithDel confirmPasswordEdit = null;

    /** 确认按钮 */
    Button confirmButton = null;

    /** 密保答案 */
    private String answer = "";

    /** True while the request sent is the one resent after a re-login, which is not resent again. */
    boolean resent = false;

    /**
     * Replaced on each submit and released in onDestroy.
     */
    AbsPresenter presenter = null;

    /**
     * 构造函数
     */
    public SetPassword() {
        super();
    }

    /**
     * 完成Activity的大部分初始化工作
     *
     * @see android.app.Activity#onCreate(Bundle icicle)
     */
    public void onCreate(Bundle icicle) {
        Logger.debug(TAG, "onCreate");
        // The no-title feature is requested before setContentView, since Android does not accept
        // window features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(icicle);
        setContentView(R.layout.setting_code);

        // 只能有SetPassword的一份实例
        if (currentInstance != null && currentInstance != this) {
            // The older instance is finished before readIntentData records this one as
            // currentInstance.
            currentInstance.finish();
            currentInstance = null;
        }
        readIntentData();
        initViews();
    }

    @Override
    protected void onResume() {
        Logger.debug(TAG, "onResume");
        super.onResume();
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "onDestroy");
        // The static reference is dropped so it does not keep pointing at a destroyed activity.
        currentInstance = null;
        state = 0;
        progressDialog = null;
        newPasswordEdit = null;
        confirmPasswordEdit = null;
        confirmButton = null;
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }

        super.onDestroy();
    }

    private void readIntentData() {
        currentInstance = SetPassword.this;
        state = 1;
        // The launching intent must carry extras; if the "answer" key is missing, answer becomes
        // null and goes into the request as null.
        answer = getIntent().getExtras().getString("answer");
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        // 设置标题栏文本
        setTitleBarText(getString(R.string.wlan_login_registertext));
        newPasswordEdit = (EditTextWithDel) findViewById(R.id.new_code_edittext);
        // Clears the compound drawables through setDrawables and applies the
        // wlan_login_edittext_padding dimension to the left and right edges only; the confirm
        // field below is set up the same way.
        newPasswordEdit.setDrawables(null, null, null, null, false);
        newPasswordEdit.setPadding(
                (int) getResources().getDimension(R.dimen.wlan_login_edittext_padding), 0,
                (int) getResources().getDimension(R.dimen.wlan_login_edittext_padding), 0);
        confirmPasswordEdit = (EditTextWithDel) findViewById(R.id.new_code_twice_edittext);
        confirmPasswordEdit.setDrawables(null, null, null, null, false);
        confirmPasswordEdit.setPadding(
                (int) getResources().getDimension(R.dimen.wlan_login_edittext_padding), 0,
                (int) getResources().getDimension(R.dimen.wlan_login_edittext_padding), 0);
        confirmButton = (Button) findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(new ConfirmClickListener(this));
    }

    /**
     * 显示进度提示框
     */
    private void showProgressDialog() {
        Logger.info("CMActivity", "showProgressDialog");

        // The keyboard is hidden before the loading dialog appears.
        hideSoftInput();

        progressDialog = new LoadingDialog(this, false);
        progressDialog.setDismissListener(new ProgressDismissListener(this));
        progressDialog.showDialog();
    }

    /**
     * 关闭进度提示框
     */
    private void dismissProgressDialog() {
        Logger.info("CMActivity", "dismissProgressDialog");
        // The null check lets handleResult call this even when no dialog was shown; clearing the
        // field makes a second call do nothing.
        if (progressDialog != null) {
            progressDialog.dismissDialog();
            progressDialog = null;
        }
    }

    final void hideSoftInput() {
        InputMethodManager imm = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
        // Uses the window token of the focused view, so some view must hold focus when this is
        // called.
        imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Trims both fields, validates them and then checks the network; the progress dialog is shown
     * after sendRequest, and its result arrives through handler.
     */
    final void submit() {

        // 修改密码第一个输入框输入的新密码
        String newPassword = newPasswordEdit.getText().toString().trim();
        // 修改密码第二个输入框输入的新密码
        String confirmPassword = confirmPasswordEdit.getText().toString().trim();
        // 判断输入的新密码格式是否正确
        if (validatePasswords(newPassword, confirmPassword)) {
            // 如果本地无网络，Toast提示
            if (!NetworkManager.getInstance().isNetworkAvailable()) {
                // The duration 1 is the value of Toast.LENGTH_LONG.
                Toast.makeText(SetPassword.this, R.string.network_error_hint, 1).show();
            } else {

                // Only the new password is encrypted, by LoginModel. The bundle carries it with
                // oldPassword set explicitly to null and the security answer beside it.
                String newProcessedPassword = LoginModel.getInstance(this)
                        .encryptPassword(newPassword);

                // 添加参数
                Bundle data = new Bundle();
                data.putString("oldPassword", null);
                data.putString("newPassword", newProcessedPassword);
                data.putString("answer", answer);

                // The shared handler field is passed in; the presenter's result messages go
                // through it to handleResult.
                presenter = new ModifyPasswordPresenter(SetPassword.this, handler);
                presenter.sendRequest(data);
                showProgressDialog();
            }
        }

    }

    /**
     *
     * 判断输入的新密码格式是否正确.<br>
     * (1)密码不少于6个字符.<br>
     * (2)两个输入框的新密码必须无差异.<br>
     */
    private boolean validatePasswords(String newPassword, String confirmPassword) {

        // The checks run in order and stop at the first failure. Each failure shows a toast, and
        // the empty and length failures also move focus to the field at fault. Example: "abc12"
        // fails the six-character test on the first field. "abcdef" against "abcdeg" passes every
        // length test and fails only on equality, which moves no focus. Lengths are measured after
        // submit has trimmed the text, so "  abc  " counts as 3.
        if (StringUtils.isEmpty(newPassword)) {
            // 新密码不能为空
            Toast.makeText(SetPassword.this,
                    getString(R.string.toast_input_new_password),
                    Toast.LENGTH_LONG).show();

            newPasswordEdit.setFocusable(true);
            newPasswordEdit.requestFocus();
            return false;

        } else if (newPassword.length() < 6) {
            // 新密码最少6位
            Toast.makeText(SetPassword.this,
                    getString(R.string.wlan_error_message_password_length_less_than_six),
                    Toast.LENGTH_LONG).show();

            newPasswordEdit.setFocusable(true);
            newPasswordEdit.requestFocus();
            return false;

        } else if (StringUtils.isEmpty(confirmPassword)) {
            // 确认密码不能为空
            Toast.makeText(SetPassword.this,
                    getString(R.string.toast_input_confirm_password),
                    Toast.LENGTH_LONG).show();

            confirmPasswordEdit.setFocusable(true);
            confirmPasswordEdit.requestFocus();
            return false;

        } else if (confirmPassword.length() < 6) {
            // 确认密码最少6位
            Toast.makeText(SetPassword.this,
                    getString(R.string.wlan_error_message_password_length_less_than_six),
                    Toast.LENGTH_LONG).show();

            confirmPasswordEdit.setFocusable(true);
            confirmPasswordEdit.requestFocus();
            return false;

        } else if (!newPassword.equals(confirmPassword)) {
            Toast.makeText(SetPassword.this,
                    getString(R.string.error_check_againPassword),
                    Toast.LENGTH_LONG).show();
            return false;

        }

        return true;
    }

    /**
     * 处理从handler返回的结果并执行相应的操作
     *
     * @param retStr 返回码
     * @return 返回码为空或"-1"（网络错误）时返回false，否则返回true
     */
    final boolean handleResult(String retStr) {
        // The progress dialog is closed first for every code. A null code or "-1" gives a network
        // toast and false. "-2" shows AppConfig's server message. "0" shows the success toast and
        // closes the related screens. Any other code, including "7071" once resent is true, gets
        // the generic failure toast. Every code except null and "-1" returns true.
        boolean isOK = true;
        dismissProgressDialog();
        // "7071" opens the session-error dialog, and only when one is not already on screen, so
        // repeated results do not stack dialogs; a "7071" to the resent request shows the failure.
        if ((retStr != null) && retStr.equalsIgnoreCase("7071") && !resent) {
            // 产生提示框
            if (!ErrorDialogManager.dismissDialogsIfNeeded(this)) {
                ErrorDialogManager dialogManager = new ErrorDialogManager(
                        this);
                dialogManager.handleSessionError(true, retStr,
                        new SessionErrorCallback(this));
            }

        } else if ((retStr == null) || retStr.equalsIgnoreCase("-1")) {
            Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_LONG)
                    .show();
            isOK = false;

        } else if (retStr.equals("-2")) {
            Toast.makeText(this,
                    AppConfig.getServerResponseMessage(retStr),
                    Toast.LENGTH_SHORT).show();

        } else if (retStr.equals("0")) {
            Toast.makeText(this,
                    getString(R.string.toast_password_modify_success),
                    Toast.LENGTH_LONG).show();

            // Runs only after the success toast for code "0".
            closeRelatedActivities();

        } else {
            Toast.makeText(this, R.string.personal_modify_password_failed,
                    Toast.LENGTH_LONG).show();
        }

        return isOK;
    }

    /**
     * 修改密码成功之后关闭相关Activity
     */
    private void closeRelatedActivities() {
        // This screen finishes first, then each retrieval screen that has a non-null static
        // instance; the null checks skip screens with no current instance.
        finish();

        if (NonMobileUserRetrievePassword.getInstance() != null) {
            // NonMobileUserRetrievePassword hides its keyboard before it is finished.
            NonMobileUserRetrievePassword.getInstance().hideKeyboard();
            NonMobileUserRetrievePassword.getInstance().finish();
        }

        if (PasswordSecurityQuestionValidate.getInstance() != null) {
            PasswordSecurityQuestionValidate.getInstance().finish();
        }

        if (SMSCodeRetrievePassword.getInstance() != null) {
            SMSCodeRetrievePassword.getInstance().finish();
        }
    }

    /**
     * As a field initializer it is created when the activity is constructed, before onCreate runs;
     * submit passes it to the presenter.
     */
    private Handler handler = new SetPasswordHandler(this);
}
