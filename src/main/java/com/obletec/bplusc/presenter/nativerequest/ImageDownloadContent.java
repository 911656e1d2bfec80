package com.obletec.bplusc.presenter.nativerequest;

/**
 * Adds no state of its own; it only gives the request its own type.
 */
public class ImageDownloadContent extends downloadContent
{
    private static final long serialVersionUID = 1L;
}
