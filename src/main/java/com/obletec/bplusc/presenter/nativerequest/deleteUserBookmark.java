package com.obletec.bplusc.presenter.nativerequest;

/**
 * Posted to /deleteUserBookmark; the body element is DeleteUserBookmarkReq.
 */
public class deleteUserBookmark extends NativeRequest
{
    private static final long serialVersionUID = 1L;
}
