package com.obletec.bplusc.presenter.nativerequest;

/**
 * Posted to /downloadContentAck, with its parameters inside DownloadContentAckReq.
 */
public class downloadContentAck extends NativeRequest
{
    private static final long serialVersionUID = 1L;
}
