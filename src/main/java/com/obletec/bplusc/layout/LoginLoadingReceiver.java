/*
 * On the WLAN rapid-login loading broadcast, shows the login screen's loading state and starts a
 * username-password login with the stored encoded msisdn and password, reporting to the activity's
 * loginHandler.
 */
package com.obletec.bplusc.layout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.login.LoginModel;

class LoginLoadingReceiver extends BroadcastReceiver {
    final LoginActivity activity;

    LoginLoadingReceiver(LoginActivity loginActivity) {
        super();
        this.activity = loginActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.norvovik.client.WLANRAPIDLOGIN.LOADING")) {
            this.activity.showLoading();
            LoginModel.getInstance(this.activity).userPasswordLogin(true, this.activity.loginHandler, LoginModel.getEncodedMsisdn(), LoginModel.getPassword());
        }
    }
}
