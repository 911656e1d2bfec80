package com.obletec.bplusc.presenter.nativerequest;

/**
 * Posted to /submitComment, with its parameters inside SubmitCommentReq.
 */
public class submitComment extends NativeRequest
{
    private static final long serialVersionUID = 1L;
}
