// Stand-in for the HTTP request queue library (com.network.http.request, also imported as
// com.netlib.http.request / com.netlib.http.core): one GET request whose answer goes to a Handler.
package com.network.http.request;

import android.os.Handler;

public class NetworkRequest {

    final int type;
    final String url;
    final Handler handler;

    /**
     * @param type    the Message.what the answer is posted with
     * @param url     the address fetched with GET
     * @param handler receives the answer: obj is the body (byte[]), or null when the request
     *                failed; arg1 is the HTTP status, or -1 when no answer came
     */
    public NetworkRequest(int type, String url, Handler handler) {
        this.type = type;
        this.url = url;
        this.handler = handler;
    }
}
