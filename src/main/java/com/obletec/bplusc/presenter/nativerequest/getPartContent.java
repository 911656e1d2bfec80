package com.obletec.bplusc.presenter.nativerequest;

/**
 * Posted to /getPartContent, with its parameters inside a GetPartContentReq element.
 */
public class getPartContent extends NativeRequest
{
    private static final long serialVersionUID = 1L;
}
