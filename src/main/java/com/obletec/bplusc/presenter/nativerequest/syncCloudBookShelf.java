package com.obletec.bplusc.presenter.nativerequest;

public class syncCloudBookShelf extends NativeRequest
{
    private static final long serialVersionUID = 1L;
}
