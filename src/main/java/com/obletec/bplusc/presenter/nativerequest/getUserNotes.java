package com.obletec.bplusc.presenter.nativerequest;

/**
 * Posted to /getUserNotes, with its parameters inside a GetUserNotesReq element.
 */
public class getUserNotes extends NativeRequest
{
    private static final long serialVersionUID = 1L;
}
