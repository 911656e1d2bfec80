package com.obletec.bplusc.presenter.nativerequest;

/**
 * Posted to /addUserNote, with its parameters inside an AddUserNoteReq element.
 */
public class addUserNote extends NativeRequest
{
    private static final long serialVersionUID = 1L;
}
