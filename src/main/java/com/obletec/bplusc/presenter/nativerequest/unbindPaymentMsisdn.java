package com.obletec.bplusc.presenter.nativerequest;

/**
 * Posted to /unbindPaymentMsisdn, with its parameters inside UnbindPaymentMsisdnReq.
 */
public class unbindPaymentMsisdn extends NativeRequest
{
    private static final long serialVersionUID = 1L;
}
