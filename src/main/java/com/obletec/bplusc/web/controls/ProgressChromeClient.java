package com.obletec.bplusc.web.controls;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** Hands the page's real loading progress to the progress bar. */
class ProgressChromeClient extends WebChromeClient {
    final ProgressBarImplBlock owner;

    ProgressChromeClient(ProgressBarImplBlock owner) {
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Stored before the message is sent, so the handler reads the new value.
        owner.actualProgress = newProgress;
        // Without a handler the value is still kept, but the bar is not redrawn.
        if (owner.mHandler != null) {
            owner.mHandler.sendEmptyMessage(0);
        }
        super.onProgressChanged(view, newProgress);
    }
}
