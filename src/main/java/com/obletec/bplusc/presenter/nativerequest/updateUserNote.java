package com.obletec.bplusc.presenter.nativerequest;

/**
 * Posted to /updateUserNote; the body element is UpdateUserNoteReq.
 */
public class updateUserNote extends NativeRequest
{
    private static final long serialVersionUID = 1L;
}
