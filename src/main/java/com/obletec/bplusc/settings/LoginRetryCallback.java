/*
 * Callback handed to the session-error flow by SettingResultHandler, used to decide what happens
 * after a login prompt.
 */
package com.obletec.bplusc.settings;

import android.widget.Toast;

import com.obletec.bplusc.login.LoginCallback;
import com.norvovik.client.R;

class LoginRetryCallback implements LoginCallback {

    final SettingResultHandler handler;

    LoginRetryCallback(SettingResultHandler handler) {
        this.handler = handler;
    }

    @Override
    public void resendRequest(boolean isLogin) {
        // After a successful login, the settings request is re-sent under a loading dialog.
        // Otherwise only a network-error toast appears.
        if (isLogin) {
            handler.page.showLoadingDialog();
            handler.page.sendSettingRequest();
        } else {
            Toast.makeText(handler.page, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
        }
    }
}
