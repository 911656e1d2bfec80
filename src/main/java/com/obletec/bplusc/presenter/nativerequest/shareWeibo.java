package com.obletec.bplusc.presenter.nativerequest;

/**
 * Posted to /shareWeibo, with its parameters inside a ShareWeiboReq element.
 */
public class shareWeibo extends NativeRequest
{
    private static final long serialVersionUID = 1L;
}
