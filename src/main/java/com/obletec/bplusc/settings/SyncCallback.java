package com.obletec.bplusc.settings;

import android.os.Handler;
import android.content.Intent;

import com.obletec.bplusc.web.TheThirdPartLoginWebPage;
import com.obletec.bplusc.login.LoginCallback2;

/**
 * Login started from the private settings row: on success the private settings page opens; otherwise the failure is shown.
 */
class SyncCallback extends LoginCallback2 {
    final SettingCustomer owner;

    SyncCallback(SettingCustomer owner) {
        this.owner = owner;
    }

    @Override
    public void onLoginResult(String statusCode, Handler callbackHandler) {
        // "0" means success; a null or any other code gets the shared failure message.
        if ("0".equals(statusCode)) {
            owner.refreshTheme();
            // Same URL and private_tag extras as the direct path in PrivateClickListener.
            Intent intent = new Intent(owner, TheThirdPartLoginWebPage.class);
            intent.putExtra("URL", owner.personalUrl);
            intent.putExtra("private_tag", true);
            owner.startActivity(intent);
        } else {
            owner.loginFailCallback.onLoginResult(statusCode, callbackHandler);
        }
    }
}
