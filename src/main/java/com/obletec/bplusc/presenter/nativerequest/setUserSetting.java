package com.obletec.bplusc.presenter.nativerequest;

/**
 * Posted to /setUserSetting, with its parameters inside SetUserSettingReq.
 */
public class setUserSetting extends NativeRequest
{
    private static final long serialVersionUID = 1L;
}
