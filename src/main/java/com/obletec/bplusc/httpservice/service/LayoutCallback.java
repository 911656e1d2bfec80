package com.obletec.bplusc.httpservice.service;

import android.os.Handler;

import com.obletec.bplusc.login.LoginCallback2;

/**
 * After the session dialog of checkLayout led to a successful login, the content download is
 * sent again.
 */
class LayoutCallback implements LoginCallback2
{
    final DownloadContentController controller;

    LayoutCallback(DownloadContentController downloadcontentcontroller)
    {
        controller = downloadcontentcontroller;
    }

    @Override
    public void onLoginResult(String statusCode, Handler callbackHandler)
    {
        if ("0".equals(statusCode))
        {
            controller.startContentDownload();
        }
    }
}
