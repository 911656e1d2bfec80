package com.obletec.bplusc.presenter.nativerequest;

/**
 * Posted to /batchSubscribeChapter, with its parameters inside BatchSubscribeChapterReq.
 */
public class batchSubscribeChapter extends NativeRequest
{
    private static final long serialVersionUID = 1L;
}
