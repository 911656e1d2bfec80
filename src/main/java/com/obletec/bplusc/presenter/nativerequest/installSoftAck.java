package com.obletec.bplusc.presenter.nativerequest;

/**
 * Posted to /installSoftAck; the body element is InstallSoftAckReq.
 */
public class installSoftAck extends NativeRequest
{
    private static final long serialVersionUID = 1L;
}
