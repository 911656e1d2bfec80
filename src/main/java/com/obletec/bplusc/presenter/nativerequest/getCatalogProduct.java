package com.obletec.bplusc.presenter.nativerequest;

/**
 * Posted to /getCatalogProduct, with its parameters inside GetCatalogProductReq.
 */
public class getCatalogProduct extends NativeRequest
{
    private static final long serialVersionUID = 1L;
}
