package com.obletec.bplusc.presenter.nativerequest;

/**
 * Posted to /modifyPassword, with its parameters inside a ModifyPasswordReq element.
 */
public class modifyPassword extends NativeRequest
{
    private static final long serialVersionUID = 1L;
}
