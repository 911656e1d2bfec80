package com.obletec.bplusc.presenter.nativerequest;

/**
 * Posted to /subscribeContentDetail; the body element is SubscribeContentDetailReq.
 */
public class subscribeContentDetail extends NativeRequest
{
    private static final long serialVersionUID = 1L;
}
