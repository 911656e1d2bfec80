package com.obletec.bplusc.httpservice.service;

import android.os.Bundle;
import android.os.RemoteException;

import com.norvovik.client.httpservice.aidl.BlockParcel;
import com.norvovik.client.httpservice.aidl.ICallBack;
import com.norvovik.client.httpservice.aidl.IRemoteCallBack;

class EmptyCallBack implements ICallBack
{

    final RemoteServiceStub stub;
    
    final IRemoteCallBack remote;
    
    EmptyCallBack(RemoteServiceStub remoteservicestub, IRemoteCallBack remoteCallBack){
        stub = remoteservicestub;
        remote = remoteCallBack;
    }
    
    /**
     * Hands the answer to the remote caller: the result code and the answer bundle in a
     * BlockParcel, with the request name.
     */
    @Override
    public void onResponse(String requestId, BlockParcel parcel, Bundle bundle)
    {
        if (remote == null)
        {
            return;
        }
        BlockParcel answer = new BlockParcel(requestId);
        answer.bundle = bundle;
        try
        {
            remote.onResult(answer, bundle == null ? null : bundle.getString("reqInterfaceName"));
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }

}
