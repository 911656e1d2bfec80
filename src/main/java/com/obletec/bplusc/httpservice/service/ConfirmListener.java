package com.obletec.bplusc.httpservice.service;

import android.os.Handler;

import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.util.Logger;

/**
 * After the session error dialog of a download answer led to a successful login, the content
 * download is sent again.
 */
class ConfirmListener implements LoginCallback2
{
    final DownloadCallbackHandler owner;

    /** The kind of answer (msg.what) that showed the dialog. */
    final int what;

    ConfirmListener(DownloadCallbackHandler downloadcallbackhandler, int what)
    {
        owner = downloadcallbackhandler;
        this.what = what;
    }

    @Override
    public void onLoginResult(String statusCode, Handler callbackHandler)
    {
        Logger.i("DownloadContentController", "session renewed after answer " + what + ": " + statusCode);
        if ("0".equals(statusCode))
        {
            owner.controller.startContentDownload();
        }
    }
}
