package com.obletec.bplusc.presenter.nativerequest;

/**
 * Posted to /getPersonalLinkList; the body element is GetPersonalLinkListReq.
 */
public class getPersonalLinkList extends NativeRequest
{
    private static final long serialVersionUID = 1L;
}
