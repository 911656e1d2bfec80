package com.obletec.bplusc.httpservice.service;

import android.os.Bundle;

import com.norvovik.client.httpservice.aidl.BlockParcel;
import com.norvovik.client.httpservice.aidl.ICallBack;

class EmptyCallBack implements ICallBack
{

    final RemoteServiceStub stub;
    
    EmptyCallBack(RemoteServiceStub remoteservicestub){
        stub = remoteservicestub;
    }
    
    @Override
    public void onResponse(String requestId, BlockParcel parcel, Bundle bundle)
    {
    }

}
