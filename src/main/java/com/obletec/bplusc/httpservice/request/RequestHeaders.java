package com.obletec.bplusc.httpservice.request;

/**
 * Values the portal request headers carry for the whole run, such as the channel id.
 */
public class RequestHeaders
{
    /**
     * Static, so one channel id serves the whole process; each call replaces the last one.
     */
    static String channelId;

    public static void setChannelId(String id)
    {
        channelId = id;
    }
}
