package com.obletec.bplusc.core.listener;

/**
 * Listener of a data request of the chapter list screen: the data that arrived, or a network
 * failure the screen may retry after.
 */
public interface ProgressListener
{
    void onDataCallback(Object opt, int what);

    void onNetworkRetry(int code, int extra, String message);
}
