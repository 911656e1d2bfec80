package com.obletec.bplusc.presenter.nativerequest;

/**
 * Posted to /getRecommendMsgList, with its parameters inside GetRecommendMsgListReq.
 */
public class getRecommendMsgList extends NativeRequest
{
    private static final long serialVersionUID = 1L;
}
