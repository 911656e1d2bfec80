package com.obletec.bplusc.presenter.nativerequest;

/**
 * Posted to /checkUserName, with its parameters inside a CheckUserNameReq element.
 */
public class checkUserName extends NativeRequest
{
    private static final long serialVersionUID = 1L;
}
