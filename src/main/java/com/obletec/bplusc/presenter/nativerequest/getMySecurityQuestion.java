package com.obletec.bplusc.presenter.nativerequest;

/**
 * Posted to /getMySecurityQuestion, with its parameters inside GetMySecurityQuestionReq.
 */
public class getMySecurityQuestion extends NativeRequest
{
    private static final long serialVersionUID = 1L;
}
