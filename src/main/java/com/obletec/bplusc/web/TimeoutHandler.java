package com.obletec.bplusc.web;

import android.os.Handler;
import android.os.Message;

/**
 * Timeout of the third-party login page: the timer stops and so does the loading, so that
 * onReceivedError or onPageFinished brings the page to its final state.
 */
class TimeoutHandler extends Handler
{
    final TheThirdPartLoginWebPage owner;

    TimeoutHandler(TheThirdPartLoginWebPage owner)
    {
        this.owner = owner;
    }

    /**
     * Runs on the thread whose looper this handler was created on, not on the Timer thread.
     */
    @Override
    public void handleMessage(Message msg)
    {
        owner.stopTimeoutTimer();
        // If the WebView is already gone, only the timer is stopped.
        if (owner.mWebView != null)
        {
            owner.mWebView.stopLoading();
        }
    }
}
