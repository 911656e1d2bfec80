package com.obletec.bplusc.presenter.nativerequest;

/**
 * Posted to /addContentBookmark inside an AddContentBookmarkReq element; nothing is overridden.
 */
public class addContentBookmark extends NativeRequest
{
    private static final long serialVersionUID = 1L;
}
