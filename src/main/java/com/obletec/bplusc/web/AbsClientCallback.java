package com.obletec.bplusc.web;

import android.webkit.JavascriptInterface;

/**
 * The "obletec" object of the third-party login page: the page reports the end of the login, and
 * the login page closes with TP_LOGIN_RESULT_OK or TP_LOGIN_RESULT_CANCEL.
 */
class AbsClientCallback
{
    final TheThirdPartLoginWebPage owner;

    AbsClientCallback(TheThirdPartLoginWebPage owner)
    {
        this.owner = owner;
    }

    /**
     * Page JavaScript calls this on a WebView thread, not on the UI thread.
     */
    @JavascriptInterface
    public void loginSuccess()
    {
        // The result must be set before finish so that it reaches the caller.
        owner.setResult(TheThirdPartLoginWebPage.TP_LOGIN_RESULT_OK);
        owner.finish();
    }

    @JavascriptInterface
    public void loginCancel()
    {
        owner.setResult(TheThirdPartLoginWebPage.TP_LOGIN_RESULT_CANCEL);
        owner.finish();
    }
}
