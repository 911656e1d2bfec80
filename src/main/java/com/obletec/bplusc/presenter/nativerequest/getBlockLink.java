package com.obletec.bplusc.presenter.nativerequest;

/**
 * Posted to /getBlockLink; the body element is GetBlockLinkReq.
 */
public class getBlockLink extends NativeRequest
{
    private static final long serialVersionUID = 1L;
}
