package com.obletec.bplusc.presenter.nativerequest;

/**
 * Posted to /deleteUserNote, with its parameters inside DeleteUserNoteReq.
 */
public class deleteUserNote extends NativeRequest
{
    private static final long serialVersionUID = 1L;
}
