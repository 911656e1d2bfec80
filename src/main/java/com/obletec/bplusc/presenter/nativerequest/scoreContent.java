package com.obletec.bplusc.presenter.nativerequest;

/**
 * Posted to /scoreContent, with its parameters inside a ScoreContentReq element.
 */
public class scoreContent extends NativeRequest
{
    private static final long serialVersionUID = 1L;
}
