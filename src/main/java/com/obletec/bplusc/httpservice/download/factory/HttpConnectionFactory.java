package com.obletec.bplusc.httpservice.download.factory;

import android.content.Context;

import com.obletec.bplusc.httpservice.download.connection.HttpConnection;

/**
 * Makes the connection each queue uses.
 */
public class HttpConnectionFactory
{
    /**
     * @param type kind of connection; 0, the only kind, is the Apache HttpClient connection
     */
    public static HttpConnection create(int type, Context context)
    {
        // The type is not looked at; every call builds a new connection with its own client.
        return new HttpConnection(context);
    }
}
