package com.obletec.bplusc.presenter.nativerequest;

/**
 * Posted to /register; the Bundle's parameters go inside RegisterReq.
 */
public class register extends NativeRequest
{
    private static final long serialVersionUID = 1L;
}
