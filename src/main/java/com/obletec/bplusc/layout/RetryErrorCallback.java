package com.obletec.bplusc.layout;

import android.os.Bundle;

import com.obletec.bplusc.login.LoginCallback;

/** After the session error of the update check, the check is sent again when the login worked. */
class RetryErrorCallback implements LoginCallback {
    final MyPageHandler owner;

    RetryErrorCallback(MyPageHandler owner) {
        this.owner = owner;
    }

    @Override
    public void resendRequest(boolean loginSuccess) {
        // The presenter may have been released in the meantime. In that case nothing is sent and
        // no progress is shown.
        if (loginSuccess && owner.owner.presenter != null) {
            owner.owner.showProgressDialog();
            // The check is sent again with no Bundle.
            owner.owner.presenter.sendRequest((Bundle) null);
        }
    }
}
