package com.obletec.bplusc.presenter.nativerequest;

/**
 * Posted to /addSystemBookmark; the Bundle's parameters go inside AddSystemBookmarkReq.
 */
public class addSystemBookmark extends NativeRequest
{
    private static final long serialVersionUID = 1L;
}
