package com.obletec.bplusc.presenter.nativerequest;

/**
 * Posted to /getToken; the Bundle's parameters go inside a GetTokenReq element.
 */
public class getToken extends NativeRequest
{
    private static final long serialVersionUID = 1L;
}
