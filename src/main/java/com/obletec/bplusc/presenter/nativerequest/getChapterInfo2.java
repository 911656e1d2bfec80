package com.obletec.bplusc.presenter.nativerequest;

/**
 * Posted to /getChapterInfo2; the body element is GetChapterInfo2Req.
 */
public class getChapterInfo2 extends NativeRequest
{
    private static final long serialVersionUID = 1L;
}
