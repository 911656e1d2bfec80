package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;

/**
 * Buttons of the login dialogs: 1 retries the login, anything else cancels it.
 */
class LoginDialogHandler extends Handler
{
    final LoginManager owner;

    LoginDialogHandler(LoginManager owner)
    {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg)
    {
        if (msg.what == 1)
        {
            // The loading dialog is shown before the automatic login starts; its reply goes to
            // loginHandler.
            owner.showLoadingDialog();
            owner.userLogin.autoLogin2(true, owner.loginHandler);
        }
        else
        {
            // Every message code other than 1 closes the dialog and cancels the login.
            owner.dismissLoginDialog();
            owner.onLoginCancelled();
        }
    }
}
