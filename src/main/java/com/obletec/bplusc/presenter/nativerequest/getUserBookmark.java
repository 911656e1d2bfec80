package com.obletec.bplusc.presenter.nativerequest;

/**
 * Posted to /getUserBookmark, with its parameters inside GetUserBookmarkReq.
 */
public class getUserBookmark extends NativeRequest
{
    private static final long serialVersionUID = 1L;
}
