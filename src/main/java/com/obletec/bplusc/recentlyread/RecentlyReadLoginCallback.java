package com.obletec.bplusc.recentlyread;

import android.os.Handler;

import com.obletec.bplusc.login.LoginCallback2;

/**
 * After a login from the history's menu the history is loaded again.
 */
class RecentlyReadLoginCallback extends LoginCallback2
{
    final RecentlyReadMoreView view;

    RecentlyReadLoginCallback(RecentlyReadMoreView view)
    {
        this.view = view;
    }

    @Override
    public void onLoginResult(String statusCode, Handler callbackHandler)
    {
        // "0" is success; any other status, including null, leaves the history as it was.
        if ("0".equals(statusCode))
        {
            view.refresh();
        }
    }
}
