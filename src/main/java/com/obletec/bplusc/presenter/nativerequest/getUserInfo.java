package com.obletec.bplusc.presenter.nativerequest;

/**
 * Posted to /getUserInfo; the body element is GetUserInfoReq.
 */
public class getUserInfo extends NativeRequest
{
    private static final long serialVersionUID = 1L;
}
