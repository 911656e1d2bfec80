package com.obletec.bplusc.presenter.nativerequest;

public class uploadTerminalInfo extends NativeRequest
{
    private static final long serialVersionUID = 1L;
}
