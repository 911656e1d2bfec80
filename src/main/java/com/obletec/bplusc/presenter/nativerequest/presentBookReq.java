package com.obletec.bplusc.presenter.nativerequest;

/**
 * Posted to /presentBookReq; the suffix doubles, so the body element is PresentBookReqReq.
 */
public class presentBookReq extends NativeRequest
{
    private static final long serialVersionUID = 1L;
}
