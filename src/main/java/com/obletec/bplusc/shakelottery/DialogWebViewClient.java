package com.obletec.bplusc.shakelottery;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The result page finished (or failed) loading: the time-out and the wait dialog end.
 */
class DialogWebViewClient extends WebViewClient {
    final ResultDialog owner;

    DialogWebViewClient(ResultDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Cancelling here stops DialogHandler from reporting a time-out for a page that already
        // finished.
        owner.cancelTimeout();
        owner.loaded = true;
        if (owner.loadingController != null) {
            owner.loadingController.dismiss2();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        owner.cancelTimeout();
        // After an error the result page counts as not loaded.
        owner.loaded = false;
        if (owner.loadingController != null) {
            owner.loadingController.dismiss2();
        }
    }
}
