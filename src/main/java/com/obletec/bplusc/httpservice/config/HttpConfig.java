package com.obletec.bplusc.httpservice.config;

/**
 * Build switches of the network layer.
 */
public class HttpConfig
{
    /** Extra debug logging of the network layer and storage paths. */
    public static final boolean DEBUG = false;
}
