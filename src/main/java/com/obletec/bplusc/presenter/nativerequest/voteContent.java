package com.obletec.bplusc.presenter.nativerequest;

/**
 * Posted to /voteContent; the body element is VoteContentReq.
 */
public class voteContent extends NativeRequest
{
    private static final long serialVersionUID = 1L;
}
