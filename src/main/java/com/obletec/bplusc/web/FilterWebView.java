/*
 * Static URL checks for the bookstore tab pages. isUrlValide accepts only http and https strings,
 * ignoring case and surrounding spaces. isPageHostUrl builds on it and accepts a URL only when its
 * host matches the configured page host or the shown page's host.
 */
package com.obletec.bplusc.web;

import android.content.Context;
import android.net.Uri;

import com.obletec.bplusc.util.AppConfig;

/** The JSWebView of the bookstore tab pages, with the check which URLs a page keeps. */
public class FilterWebView extends JSWebView
{
    public FilterWebView(Context context)
    {
        super(context);
    }

    /** Only http and https addresses are kept as a page's URL. */
    public static boolean isUrlValide(String url)
    {
        if (url == null)
        {
            return false;
        }
        String u = url.trim().toLowerCase();
        return u.startsWith("http://") || u.startsWith("https://");
    }

    /** A valid address on the pages' host, or on the host of the page shown (pageUrl, may be null). */
    public static boolean isPageHostUrl(String url, String pageUrl)
    {
        String host = isUrlValide(url) ? Uri.parse(url).getHost() : null;
        return host != null && (host.equalsIgnoreCase(Uri.parse("http://" + AppConfig.getPageHost()).getHost())
                || (pageUrl != null && host.equalsIgnoreCase(Uri.parse(pageUrl).getHost())));
    }
}
