package com.obletec.bplusc.presenter.nativerequest;

/**
 * Posted to /checkReaderUser, with its parameters inside CheckReaderUserReq.
 */
public class checkReaderUser extends NativeRequest
{
    private static final long serialVersionUID = 1L;
}
