package com.obletec.bplusc.presenter.nativerequest;

/**
 * Posted to /batchDeleteUserBookmark, with its parameters inside BatchDeleteUserBookmarkReq.
 */
public class batchDeleteUserBookmark extends NativeRequest
{
    private static final long serialVersionUID = 1L;
}
