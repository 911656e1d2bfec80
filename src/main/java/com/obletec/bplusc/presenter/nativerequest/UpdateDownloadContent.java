package com.obletec.bplusc.presenter.nativerequest;

public class UpdateDownloadContent extends downloadContent
{
    private static final long serialVersionUID = 1L;
}
