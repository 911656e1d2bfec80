package com.obletec.bplusc.presenter.nativerequest;

/**
 * Posted to /getSystemBookmark, with its parameters inside GetSystemBookmarkReq.
 */
public class getSystemBookmark extends NativeRequest
{
    private static final long serialVersionUID = 1L;
}
