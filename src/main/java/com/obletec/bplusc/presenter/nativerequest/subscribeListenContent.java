package com.obletec.bplusc.presenter.nativerequest;

/**
 * Posted to /subscribeListenContent; the body element is SubscribeListenContentReq.
 */
public class subscribeListenContent extends NativeRequest
{
    private static final long serialVersionUID = 1L;
}
