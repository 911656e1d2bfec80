package com.obletec.bplusc.presenter.nativerequest;

/**
 * Posted to /getChapterList, with its parameters inside a GetChapterListReq element.
 */
public class getChapterList extends NativeRequest
{
    private static final long serialVersionUID = 1L;
}
