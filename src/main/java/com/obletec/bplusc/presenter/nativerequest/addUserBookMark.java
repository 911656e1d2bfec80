package com.obletec.bplusc.presenter.nativerequest;

/**
 * Posted to /addUserBookMark; the body element is AddUserBookMarkReq, keeping the capital M.
 */
public class addUserBookMark extends NativeRequest
{
    private static final long serialVersionUID = 1L;
}
