package com.obletec.bplusc.presenter.nativerequest;

/**
 * Posted to /submitBookComment; the body element is SubmitBookCommentReq.
 */
public class submitBookComment extends NativeRequest
{
    private static final long serialVersionUID = 1L;
}
