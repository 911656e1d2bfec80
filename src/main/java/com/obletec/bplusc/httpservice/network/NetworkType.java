package com.obletec.bplusc.httpservice.network;

public enum NetworkType {
    /**
     * NONE is also what NetworkManager starts with and resets to on shutdown.
     */
    WIFI, MOBILE_NET, MOBILE_WAP, NONE
}
