package com.obletec.bplusc.httpservice.service;

import android.os.Handler;

import com.obletec.bplusc.login.LoginCallback2;

/**
 * After the login a download answer asked for (9001-9004, 9009) succeeds, the content download
 * is sent again.
 */
class LoginCallback extends LoginCallback2
{
    final DownloadContentController controller;

    LoginCallback(DownloadContentController downloadcontentcontroller)
    {
        controller = downloadcontentcontroller;
    }

    @Override
    public void onLoginResult(String statusCode, Handler callbackHandler)
    {
        // Only "0" means success; any other code, null included, leaves the download unsent.
        if ("0".equals(statusCode))
        {
            controller.startContentDownload();
        }
    }
}
