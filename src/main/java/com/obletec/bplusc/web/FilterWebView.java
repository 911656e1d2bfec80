package com.obletec.bplusc.web;

import android.content.Context;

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
}
