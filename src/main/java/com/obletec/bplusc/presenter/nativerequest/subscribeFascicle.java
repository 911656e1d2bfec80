package com.obletec.bplusc.presenter.nativerequest;

/**
 * Posted to /subscribeFascicle, with its parameters inside a SubscribeFascicleReq element.
 */
public class subscribeFascicle extends NativeRequest
{
    private static final long serialVersionUID = 1L;
}
