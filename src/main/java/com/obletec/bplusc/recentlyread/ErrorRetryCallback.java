package com.obletec.bplusc.recentlyread;

import com.obletec.bplusc.login.LoginCallback;

/**
 * After a new login the refused history request is made again.
 */
class ErrorRetryCallback implements LoginCallback
{
    final RecentlyReadHandler handler;
    final int what;

    ErrorRetryCallback(RecentlyReadHandler handler, int what)
    {
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void resendRequest(boolean loginSuccess)
    {
        // Any successful login reloads the block, whatever request was refused; a failed login
        // does nothing.
        if (loginSuccess)
        {
            handler.owner.refresh();
        }
    }
}
