package com.obletec.bplusc.presenter.nativerequest;

/**
 * Posted to /resetPassword; the body element is ResetPasswordReq.
 */
public class resetPassword extends NativeRequest
{
    private static final long serialVersionUID = 1L;
}
