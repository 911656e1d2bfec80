package com.obletec.bplusc.presenter.nativerequest;

/**
 * Posted to /getSMSVerifyCode; the body element is GetSMSVerifyCodeReq.
 */
public class getSMSVerifyCode extends NativeRequest
{
    private static final long serialVersionUID = 1L;
}
