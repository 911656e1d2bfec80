package com.obletec.bplusc.presenter.nativerequest;

/**
 * Posted to /getCatalogList; ChapterListParser reads the answer.
 */
public class getCatalogList extends NativeRequest
{
    private static final long serialVersionUID = 1L;
}
