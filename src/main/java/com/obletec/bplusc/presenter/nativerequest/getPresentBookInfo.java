package com.obletec.bplusc.presenter.nativerequest;

/**
 * Posted to /getPresentBookInfo; the body element is GetPresentBookInfoReq.
 */
public class getPresentBookInfo extends NativeRequest
{
    private static final long serialVersionUID = 1L;
}
