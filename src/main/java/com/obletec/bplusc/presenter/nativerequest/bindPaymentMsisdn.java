package com.obletec.bplusc.presenter.nativerequest;

/**
 * Posted to /bindPaymentMsisdn; the body element is BindPaymentMsisdnReq.
 */
public class bindPaymentMsisdn extends NativeRequest
{
    private static final long serialVersionUID = 1L;
}
