package com.obletec.bplusc.drm.net;

/**
 * The answer of a DRM request.
 */
public class HttpResponse
{
    /**
     * 1 answered (2xx), 2 the server refused the request signature (signCode tells why),
     * 11 no answer in time, -1 any other failure (no connection, error status).
     */
    public int status = -1;

    /** HTTP status code, 0 when there was no answer. */
    public int httpCode;

    /** The server's result code (header "result-code"), null when absent. */
    public String resultMsg;

    /** The server's signature check code (header "sign-code"). */
    public int signCode;

    /** The answer body. */
    public byte[] body;

    /** The values of the request's responseFields headers, in order. */
    public String[] fields;
}
