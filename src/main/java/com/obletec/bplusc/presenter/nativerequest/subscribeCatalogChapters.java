package com.obletec.bplusc.presenter.nativerequest;

/**
 * Posted to /subscribeCatalogChapters; the body element is SubscribeCatalogChaptersReq.
 */
public class subscribeCatalogChapters extends NativeRequest
{
    private static final long serialVersionUID = 1L;
}
