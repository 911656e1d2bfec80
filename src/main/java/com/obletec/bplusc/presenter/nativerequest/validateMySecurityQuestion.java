package com.obletec.bplusc.presenter.nativerequest;

/**
 * Posted to /validateMySecurityQuestion, with its parameters inside ValidateMySecurityQuestionReq.
 */
public class validateMySecurityQuestion extends NativeRequest
{
    private static final long serialVersionUID = 1L;
}
