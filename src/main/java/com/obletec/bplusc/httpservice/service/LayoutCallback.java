package com.obletec.bplusc.httpservice.service;


/**
 * After the session dialog of checkLayout led to a successful login, the content download is
 * sent again.
 */
class LayoutCallback implements com.obletec.bplusc.login.LoginCallback
{
    final DownloadContentController controller;

    LayoutCallback(DownloadContentController downloadcontentcontroller)
    {
        controller = downloadcontentcontroller;
    }

    @Override
    public void resendRequest(boolean loginSuccess)
    {
        // A failed login leaves the download unsent; nothing else happens.
        if (loginSuccess)
        {
            controller.startContentDownload();
        }
    }
}
