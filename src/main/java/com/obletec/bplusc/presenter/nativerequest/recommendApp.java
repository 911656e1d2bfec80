package com.obletec.bplusc.presenter.nativerequest;

/**
 * Posted to /recommendApp; the body element is RecommendAppReq.
 */
public class recommendApp extends NativeRequest
{
    private static final long serialVersionUID = 1L;
}
