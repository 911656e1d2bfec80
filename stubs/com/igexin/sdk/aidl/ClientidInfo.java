// Stand-in for the Getui push SDK (com.igexin.*): the client id the push service hands out.
package com.igexin.sdk.aidl;

public class ClientidInfo {

    private final String clientId;

    public ClientidInfo(String clientId) {
        this.clientId = clientId;
    }

    /** The client id. */
    public String a() {
        return clientId;
    }
}
