package com.obletec.bplusc.presenter.nativerequest;

/**
 * Posted to /getPluginList, with its parameters inside GetPluginListReq.
 */
public class getPluginList extends NativeRequest
{
    private static final long serialVersionUID = 1L;
}
