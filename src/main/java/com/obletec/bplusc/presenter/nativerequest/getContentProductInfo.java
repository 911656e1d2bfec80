package com.obletec.bplusc.presenter.nativerequest;

/**
 * Posted to /getContentProductInfo; the body element is GetContentProductInfoReq.
 */
public class getContentProductInfo extends NativeRequest
{
    private static final long serialVersionUID = 1L;
}
