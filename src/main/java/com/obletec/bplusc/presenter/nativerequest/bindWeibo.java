package com.obletec.bplusc.presenter.nativerequest;

/**
 * Posted to /bindWeibo inside a BindWeiboReq element; BindWeiboParser reads the answer.
 */
public class bindWeibo extends NativeRequest
{
    private static final long serialVersionUID = 1L;
}
