package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;

import com.norvovik.client.R;

/**
 * Receives the auto-login result from LoginModel: 1 success, 2 forced upgrade, 3 optional
 * upgrade, 5 login refused, -2 network error.
 */
class LoginHandler extends Handler
{
    final LoginManager owner;

    LoginHandler(LoginManager owner)
    {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
        case 1:
            owner.resumeLoading();
            break;
        case 2:
            owner.onUpgradeStatus();
            break;
        case 3:
            owner.onSecondaryUpgrade();
            break;
        case 5:
            owner.handleLoginError(R.string.login_failed);
            break;
        case -2:
            owner.onNetworkError();
            break;
        default:
            break;
        }
    }
}
