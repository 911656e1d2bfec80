package com.obletec.bplusc.httpservice.service;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

/**
 * Relays the login messages LoginModel posts (what 1 logged in; 2/3 update, 4 offline, 5 error,
 * -2 SMS/token failure) to the remote caller's IRemoteLoginCallBack.
 */
class LoginResultHandler extends Handler
{
    final RemoteServiceStub stub;

    LoginResultHandler(RemoteServiceStub remoteservicestub)
    {
        stub = remoteservicestub;
    }

    @Override
    public void handleMessage(Message msg)
    {
        // With no remote callback set, the message is dropped, not kept for later.
        if (stub.loginCallBack == null)
        {
            return;
        }
        try
        {
            // Only what 1 counts as success; the raw what goes along so the caller can tell
            // failures apart.
            stub.loginCallBack.onLoginStatus(msg.what == 1, msg.what);
        }
        catch (RemoteException e)
        {
            // A failing remote caller is only logged.
            e.printStackTrace();
        }
    }
}
