package com.obletec.bplusc.layout;

import android.os.Handler;

import com.obletec.bplusc.login.LoginCallback2;

/** The login/logout menu entry of the logged-out page: after a login the page is refreshed. */
class ShareAppLoginCallback extends LoginCallback2 {
    final UnloginMyPageView owner;

    ShareAppLoginCallback(UnloginMyPageView owner) {
        this.owner = owner;
    }

    @Override
    public void onLoginResult(String statusCode, Handler callbackHandler) {
        // Only "0" refreshes. The constant comes first, so a null code simply fails the test.
        if ("0".equals(statusCode)) {
            owner.refresh();
        }
    }
}
