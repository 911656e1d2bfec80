/*
 * Connects presenters to the native service: on connection it stores the binder as the shared
 * AbsPresenter.nativeService and replays the queued requests, and on disconnection it clears that
 * reference.
 */
package com.obletec.bplusc.presenter;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.util.Logger;
import com.norvovik.client.httpservice.aidl.ICallBack;
import com.norvovik.client.httpservice.aidl.NativeService;

final class NativeServiceConnection implements ServiceConnection
{

    @Override
    public void onServiceConnected(final ComponentName name,
            final IBinder service)
    {
        Logger.info("AbsPresenter", "onServiceConnected");

        AbsPresenter.nativeService = (NativeService) service;

        // 当有pendingCallBacks时，必须有对应的pendingRequest
        for (int i = 0; i < AbsPresenter.pendingRequests.size(); i++)
        {
            // Requests and callbacks are paired by index, so both queues must hold the same number
            // of entries in the same order; each pair is sent, and then both queues are emptied.
            final NativeRequest req = (NativeRequest) AbsPresenter.pendingRequests
                    .get(i);
            final ICallBack cb = (ICallBack) AbsPresenter.pendingCallBacks
                    .get(i);
            AbsPresenter.nativeService.sendRequest(req, cb);
        }

        AbsPresenter.pendingRequests.clear();
        AbsPresenter.pendingCallBacks.clear();

    }

    @Override
    public void onServiceDisconnected(final ComponentName name)
    {
        AbsPresenter.nativeService = null;
    }

}
