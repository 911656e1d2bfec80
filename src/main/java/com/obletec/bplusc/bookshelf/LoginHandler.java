package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;

/**
 * Receives the auto-login result from LoginModel: 1 success, 2 forced upgrade, 3 optional
 * upgrade, 4 offline (7070), 5 login refused (code in arg1), -2 network error.
 */
class LoginHandler extends Handler
{
    /**
     * Fields are package-private so the handler can reach the login manager directly.
     */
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
            // arg1 carries the server's refusal code; only this case reads it.
            owner.handleLoginError(msg.arg1);
            break;
        // Offline (4) and a network error (-2) share one path; any other code, such as 0, is
        // ignored.
        case 4:
        case -2:
            owner.onNetworkError();
            break;
        default:
            break;
        }
    }
}
