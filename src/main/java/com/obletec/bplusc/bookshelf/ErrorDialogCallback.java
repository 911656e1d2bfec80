package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.login.LoginCallback;

/**
 * The session error dialog of the ticket request: a new login asks for the ticket again.
 */
class ErrorDialogCallback implements LoginCallback
{
    final LoginManager owner;

    ErrorDialogCallback(LoginManager owner)
    {
        this.owner = owner;
    }

    @Override
    public void resendRequest(boolean loginSuccess)
    {
        // A failed login leaves the ticket request unsent; success starts it over.
        if (loginSuccess)
        {
            owner.startLoading();
        }
    }
}
