package com.obletec.bplusc.presenter.nativerequest;

/**
 * Posted to /getUserTicket; the body element is GetUserTicketReq.
 */
public class getUserTicket extends NativeRequest
{
    private static final long serialVersionUID = 1L;
}
