package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.view.CoinRainView;
import com.obletec.bplusc.web.JSWebView;

/**
 * Loads a page into a web view after the coin-rain loading animation and then ends the animation.
 */
class WebViewLoader
{
    private final JSWebView webView;
    private final String url;
    private final String refreshUrl;
    private final boolean isMainEntering;
    private CoinRainView loadingView;

    WebViewLoader(JSWebView webView, String url, String refreshUrl, boolean isMainEntering)
    {
        this.webView = webView;
        this.url = url;
        this.refreshUrl = refreshUrl;
        this.isMainEntering = isMainEntering;
    }

    /**
     * Must be set before load(); a view set later is destroyed only if load() runs again.
     */
    void setLoadingView(CoinRainView loadingView)
    {
        this.loadingView = loadingView;
    }

    void load()
    {
        // Entering from the main screen opens the page itself; otherwise the refresh address.
        String target = (isMainEntering || refreshUrl == null) ? url : refreshUrl;
        // With no web view, or both addresses null, nothing loads, but the animation below still
        // ends.
        if (webView != null && target != null)
        {
            webView.loadUrl(target, true);
        }
        if (loadingView != null)
        {
            loadingView.destroy();
            // Clearing the field lets a second load() skip destroy, so the animation ends only
            // once.
            loadingView = null;
        }
    }
}
