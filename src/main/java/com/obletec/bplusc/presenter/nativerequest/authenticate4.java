package com.obletec.bplusc.presenter.nativerequest;

/**
 * Posted to /authenticate4; the body element is Authenticate4Req, digit included.
 */
public class authenticate4 extends NativeRequest
{
    private static final long serialVersionUID = 1L;
}
