package com.obletec.bplusc.httpservice.service;

import com.obletec.bplusc.util.Logger;

/**
 * After the session error dialog of a download answer led to a successful login, the content
 * download is sent again.
 */
class ConfirmListener implements com.obletec.bplusc.login.LoginCallback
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
    public void resendRequest(boolean loginSuccess)
    {
        // This is logged whatever the outcome, along with the kind of answer that led to the
        // login.
        Logger.i("DownloadContentController", "session renewed after answer " + what + ": " + loginSuccess);
        // Only a successful login resends the download; after a failed one nothing more happens.
        if (loginSuccess)
        {
            owner.controller.startContentDownload();
        }
    }
}
