package com.obletec.bplusc.presenter.nativerequest;

/**
 * Posted to /reportRecommend, with its parameters inside ReportRecommendReq.
 */
public class reportRecommend extends NativeRequest
{
    private static final long serialVersionUID = 1L;
}
