package com.obletec.bplusc.presenter.nativerequest;

/**
 * Posted to /submitFeedback; the body element is SubmitFeedbackReq.
 */
public class submitFeedback extends NativeRequest
{
    private static final long serialVersionUID = 1L;
}
