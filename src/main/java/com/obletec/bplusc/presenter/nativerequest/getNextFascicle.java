package com.obletec.bplusc.presenter.nativerequest;

/**
 * Posted to /getNextFascicle; the body element is GetNextFascicleReq.
 */
public class getNextFascicle extends NativeRequest
{
    private static final long serialVersionUID = 1L;
}
