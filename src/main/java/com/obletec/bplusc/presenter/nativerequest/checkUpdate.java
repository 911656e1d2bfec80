package com.obletec.bplusc.presenter.nativerequest;

/**
 * Posted to /checkUpdate; the Bundle's parameters go inside CheckUpdateReq.
 */
public class checkUpdate extends NativeRequest
{
    private static final long serialVersionUID = 1L;
}
