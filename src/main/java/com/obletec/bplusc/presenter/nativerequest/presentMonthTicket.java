package com.obletec.bplusc.presenter.nativerequest;

/**
 * Posted to /presentMonthTicket, with its parameters inside PresentMonthTicketReq.
 */
public class presentMonthTicket extends NativeRequest
{
    private static final long serialVersionUID = 1L;
}
