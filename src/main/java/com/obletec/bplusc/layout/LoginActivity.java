package com.obletec.bplusc.layout;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginDialogs;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.upgrade.UpgradeDialog;
import com.norvovik.client.R;

/**
 * The login screen: account and password go to LoginModel.userPasswordLogin, whose result comes
 * back to {@link #loginHandler} (1 success, 2 forced upgrade, 3 success with an optional upgrade,
 * 5 refused with the code in arg1, -2 no connection). When the screen closes, LoginHelper hands
 * the result to the callback that asked for the login.
 */
public class LoginActivity extends CMActivity
{
    /** True while a login screen exists; LoginModel then reports SMS failures to the screen. */
    public static boolean isActive = false;

    /** The account typed for the login under way. */
    String userName;

    /**
     * LoginHelper is also handed this handler along with the result when the screen closes.
     */
    Handler loginHandler = new LoginPageHandler(this);

    /** Buttons of the login failure dialogs: 1 logs in again with the same account. */
    Handler dialogHandler = new LoginDialogButtonHandler(this);

    EditText accountEdit;

    EditText passwordEdit;

    View loadingView;

    View loginButton;

    private LoginLoadingReceiver loadingReceiver;

    /**
     * Guards sendResult, so the waiting callback hears only once, whether success, back or destroy
     * comes first.
     */
    private boolean resultSent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        isActive = true;
        setContentView(R.layout.login_activity);
        accountEdit = (EditText) findViewById(R.id.login_account);
        passwordEdit = (EditText) findViewById(R.id.login_password);
        loadingView = findViewById(R.id.login_loading);
        loginButton = findViewById(R.id.login_button);

        View.OnClickListener clickListener = new LoginPageClickListener(this);
        loginButton.setOnClickListener(clickListener);
        findViewById(R.id.login_register).setOnClickListener(clickListener);
        findViewById(R.id.login_reset_password).setOnClickListener(clickListener);

        Intent intent = getIntent();
        String loginPageInfo = intent.getStringExtra("loginPageInfo");
        // The extra is an image file path; without it the image is left as the layout has it.
        if (loginPageInfo != null)
        {
            ImageView image = (ImageView) findViewById(R.id.login_page_image);
            image.setImageBitmap(BitmapFactory.decodeFile(loginPageInfo));
            image.setVisibility(View.VISIBLE);
        }
        // Unless the caller asks for empty fields, the account of the last successful login is
        // filled in.
        if (!intent.getBooleanExtra("clearEditText", false))
        {
            String account = AppSettings.getSavedAccount();
            if (account != null)
            {
                accountEdit.setText(account);
            }
        }
        if (intent.getBooleanExtra("tpTokenExpired", false))
        {
            Toast.makeText(this, R.string.server_response_7070, Toast.LENGTH_LONG).show();
        }

        loadingReceiver = new LoginLoadingReceiver(this);
        IntentFilter filter = new IntentFilter("com.norvovik.client.WLANRAPIDLOGIN.LOADING");
        // The export flag exists from API 33 on; NOT_EXPORTED keeps broadcasts from other apps
        // out.
        if (Build.VERSION.SDK_INT >= 33)
        {
            registerReceiver(loadingReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            registerReceiver(loadingReceiver, filter);
        }
    }

    /** The login button: checks the fields and logs in with them. */
    final void login()
    {
        // The account is trimmed, but the password is taken exactly as typed.
        String account = accountEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(account))
        {
            Toast.makeText(this, R.string.register_name_null, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(password))
        {
            Toast.makeText(this, R.string.wlan_error_message_empty_password, Toast.LENGTH_SHORT).show();
            return;
        }
        // This is checked after the fields, so empty fields are reported even offline.
        if (!NetworkManager.getInstance().isNetworkAvailable())
        {
            Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        // Remembered for onLoginSuccess, which saves it as the account to fill in next time.
        userName = account;
        LoginModel model = LoginModel.getInstance(this);
        model.setCredentials(account, password);
        showLoading();
        // The result arrives later on loginHandler; the loading view stays until an on* method
        // hides it.
        model.userPasswordLogin(true, loginHandler, LoginModel.getEncodedMsisdn(), password);
    }

    /** Logs in again with the account and password of the last attempt. */
    final void retryLogin()
    {
        // Until a login has stored an account and password there is nothing to retry, and the tap
        // is ignored.
        if (LoginModel.getEncodedMsisdn() == null || LoginModel.getPassword() == null)
        {
            return;
        }
        showLoading();
        LoginModel.getInstance(this).userPasswordLogin(true, loginHandler,
                LoginModel.getEncodedMsisdn(), LoginModel.getPassword());
    }

    public void showLoading()
    {
        loadingView.setVisibility(View.VISIBLE);
        // Disabled so a second login cannot start while one is under way.
        loginButton.setEnabled(false);
    }

    final void hideLoading()
    {
        loadingView.setVisibility(View.GONE);
        loginButton.setEnabled(true);
    }

    /** Logged in: the waiting action goes on and the screen closes. */
    final void onLoginSuccess()
    {
        hideLoading();
        AppSettings.setLogoutState(false);
        if (userName != null)
        {
            AppSettings.setSavedAccount(userName);
        }
        // The waiting callback hears "0" before the screen closes; the later null from onDestroy
        // is then ignored.
        sendResult("0");
        setResult(RESULT_OK);
        finish();
    }

    /** The portal refused the login; its code picks the failure dialog. */
    final void onLoginFailed(int resultCode)
    {
        hideLoading();
        LoginDialogs.showLoginFailed(this, resultCode, dialogHandler);
    }

    /** The portal asks for a client upgrade before any login. */
    final void onForcedUpgrade()
    {
        hideLoading();
        Intent upgrade = new Intent(this, UpgradeDialog.class);
        upgrade.putExtra(UpgradeDialog.EXTRA_DIALOG_TYPE, 1);
        upgrade.putExtra("update_url", AppSettings.getUpdateUrl());
        // The login screen stays open behind the upgrade dialog.
        startActivity(upgrade);
    }

    final void onNetworkError()
    {
        hideLoading();
        Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
    }

    private void sendResult(String statusCode)
    {
        if (!resultSent)
        {
            resultSent = true;
            LoginHelper.onLoginFinished(statusCode, loginHandler);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (loadingView.getVisibility() == View.VISIBLE)
            {
                // A login still under way is cancelled before the screen closes.
                LoginModel.getInstance(this).cancelAuthenticate2();
            }
            // null tells the waiting callback that no login happened.
            sendResult(null);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy()
    {
        // Cleared first, so LoginModel stops reporting SMS failures to a closing screen.
        isActive = false;
        if (loadingReceiver != null)
        {
            // The registered receiver is unregistered, and the field is nulled so this runs only
            // once.
            unregisterReceiver(loadingReceiver);
            loadingReceiver = null;
        }
        // Covers closes by any other path; a result that was already sent is not sent again.
        sendResult(null);
        super.onDestroy();
    }
}
