package com.obletec.bplusc.httpservice.download.connection;

/**
 * HTTP method of a request sent through {@link HttpConnection#execute}: downloads GET, portal
 * requests with an XML body POST.
 */
public enum HttpMethod
{
    HTTP_GET,
    /**
     * Only POST carries the body set with setBody; GET ignores it.
     */
    HTTP_POST
}
