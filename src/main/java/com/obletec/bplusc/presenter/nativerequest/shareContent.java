package com.obletec.bplusc.presenter.nativerequest;

/**
 * Posted to /shareContent; the body element is ShareContentReq.
 */
public class shareContent extends NativeRequest
{
    private static final long serialVersionUID = 1L;
}
