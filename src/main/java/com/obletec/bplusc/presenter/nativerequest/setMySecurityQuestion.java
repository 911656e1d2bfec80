package com.obletec.bplusc.presenter.nativerequest;

/**
 * Posted to /setMySecurityQuestion; the body element is SetMySecurityQuestionReq.
 */
public class setMySecurityQuestion extends NativeRequest
{
    private static final long serialVersionUID = 1L;
}
