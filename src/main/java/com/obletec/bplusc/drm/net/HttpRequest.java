package com.obletec.bplusc.drm.net;

import com.obletec.bplusc.core.callback.HttpObserver;

/**
 * A request to the DRM server: its address, its headers as name/value pairs, who gets the
 * answer, and the answer headers wanted in HttpResponse.fields.
 */
public class HttpRequest
{
    public final String url;

    /** Name, value, name, value, ... */
    public final String[] headers;

    /**
     * May be null, and then the answer goes to nobody.
     */
    public final HttpObserver observer;

    /** Kind of request (0 registration code, 2 ticket). */
    public int requestType;

    /** Names of the answer headers copied into HttpResponse.fields, in order. */
    public String[] responseFields;

    public HttpRequest(String url, String[] headers, HttpObserver observer)
    {
        this.url = url;
        this.headers = headers;
        this.observer = observer;
    }
}
