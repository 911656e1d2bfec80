package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.login.LoginCallback;

/**
 * After a new login the update check runs again.
 */
class SessionErrorCallback implements LoginCallback
{
    final UpdateCheckHandler handler;

    SessionErrorCallback(UpdateCheckHandler handler)
    {
        this.handler = handler;
    }

    @Override
    public void resendRequest(boolean loginSuccess)
    {
        // Cancelling the progress dialog may have released the presenter; then nothing is retried.
        if (loginSuccess && handler.shelf.updatePresenter != null)
        {
            handler.shelf.showProgressDialog();
            handler.shelf.updatePresenter.retryRequest();
        }
    }
}
