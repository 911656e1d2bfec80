package com.obletec.bplusc.presenter.nativerequest;

/**
 * Posted to /getFascicleList; the Bundle's parameters go inside GetFascicleListReq.
 */
public class getFascicleList extends NativeRequest
{
    private static final long serialVersionUID = 1L;
}
