package com.obletec.bplusc.presenter.nativerequest;

public class bakCloudBookShelf extends NativeRequest
{
    private static final long serialVersionUID = 1L;
}
