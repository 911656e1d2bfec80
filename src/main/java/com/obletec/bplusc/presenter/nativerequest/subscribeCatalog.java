package com.obletec.bplusc.presenter.nativerequest;

/**
 * Posted to /subscribeCatalog, with its parameters inside a SubscribeCatalogReq element.
 */
public class subscribeCatalog extends NativeRequest
{
    private static final long serialVersionUID = 1L;
}
