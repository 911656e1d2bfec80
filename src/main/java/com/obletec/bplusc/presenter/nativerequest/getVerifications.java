package com.obletec.bplusc.presenter.nativerequest;

/**
 * Posted to /getVerifications, with its parameters inside GetVerificationsReq.
 */
public class getVerifications extends NativeRequest
{
    private static final long serialVersionUID = 1L;
}
