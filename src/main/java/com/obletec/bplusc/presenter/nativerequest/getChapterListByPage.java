package com.obletec.bplusc.presenter.nativerequest;

public class getChapterListByPage extends NativeRequest
{
    private static final long serialVersionUID = 1L;
}
