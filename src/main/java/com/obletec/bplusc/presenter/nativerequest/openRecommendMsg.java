package com.obletec.bplusc.presenter.nativerequest;

/**
 * Posted to /openRecommendMsg; the body element is OpenRecommendMsgReq.
 */
public class openRecommendMsg extends NativeRequest
{
    private static final long serialVersionUID = 1L;
}
