/*
 * Hosts the app's HTTP request layer as a service. Creation sets up the HTTP, settings, login and
 * phone-state helpers and listens for authentication and connectivity broadcasts through a
 * receiver built with this service. Binding hands out one of two binders, chosen by the intent
 * action. Requests held in two parallel lists are handed to the shared request queue by
 * flushPendingRequests.
 */
package com.obletec.bplusc.httpservice.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;

import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.httpservice.download.HttpRequestQueue;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.httpservice.network.PhoneState;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.util.Logger;
import com.norvovik.client.httpservice.aidl.ICallBack;
import com.norvovik.client.httpservice.aidl.NativeService;
import com.norvovik.client.httpservice.aidl.RemoteService;

import java.util.ArrayList;
import java.util.List;

public class MainService extends Service
{
    /**
     * Requests waiting to be dispatched; entry i pairs with entry i of callbacks, so both lists
     * must grow and shrink together.
     */
    List nativeRequests = new ArrayList();

    List callbacks = new ArrayList();

    @Override
    public void onCreate()
    {
        HttpUtils.init(MainService.this);
        Logger.d("MainService", "MainService onCreate");
        AppSettings.init(MainService.this);
        LoginModel.init(this.getApplicationContext());
        PhoneState.getInstance().registerPhoneListener();
        IntentFilter filter = new IntentFilter("AUTHENTICATE_SUCCESScom.norvovik.client");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // This registration is undone in onDestroy; the two must stay paired, since unregistering
        // a receiver that is not registered throws.
        registerReceiver(connectionReceiver, filter);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        Logger.d("MainService", "MainService onBind: " + intent.getAction());
        // An action matching neither interface name yields null, so such a bind gets no binder.
        if (NativeService.class.getName().equals(intent.getAction()))
        {
            return new RequestBinder(MainService.this);
        }
        else if (RemoteService.class.getName().equals(intent.getAction()))
        {
            AbsPresenter.connectService(this.getApplicationContext());
            return new RemoteServiceStub(MainService.this);
        }
        return null;
    }

    /**
     * 执行已缓存的请求，然后清空缓存
     */
    final void flushPendingRequests()
    {
        // Dispatches in insertion order, pairing each request with the callback at the same index;
        // a callbacks list shorter than nativeRequests throws here before either list is cleared.
        for (int i = 0; i < nativeRequests.size(); i++)
        {
            HttpRequestQueue.getInstance().dispatchRequest((NativeRequest) nativeRequests.get(i),
                    (ICallBack) callbacks.get(i));
        }

        // Clearing after dispatch keeps a request from being sent again on the next flush.
        nativeRequests.clear();
        callbacks.clear();
    }
    
    private BroadcastReceiver connectionReceiver = new NetworkChangeReceiver(this);

    @Override
    public void onDestroy()
    {
        Logger.d("MainService", "MainService onDestroy");
        NetworkManager.getInstance().shutdown();
        unregisterReceiver(connectionReceiver);
        // The process signals itself after the cleanup above; nothing runs after SIGNAL_KILL.
        android.os.Process.sendSignal(android.os.Process.myPid(), android.os.Process.SIGNAL_QUIT);
        android.os.Process.sendSignal(android.os.Process.myPid(), android.os.Process.SIGNAL_KILL);
    }
}
