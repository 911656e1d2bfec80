package com.obletec.bplusc.presenter.nativerequest;

/**
 * Posted to /recommendContent, with its parameters inside a RecommendContentReq element.
 */
public class recommendContent extends NativeRequest
{
    private static final long serialVersionUID = 1L;
}
