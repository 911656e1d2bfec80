package com.obletec.bplusc.httpservice.service;

import android.os.Bundle;
import android.os.RemoteException;

import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.norvovik.client.httpservice.aidl.BlockParcel;
import com.norvovik.client.httpservice.aidl.ICallBack;
import com.norvovik.client.httpservice.aidl.IRemoteCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Passes answers from the request queue on to a caller in another process through IRemoteCallBack.
 */
class EmptyCallBack implements ICallBack
{

    final RemoteServiceStub stub;
    
    final IRemoteCallBack remote;
    
    EmptyCallBack(RemoteServiceStub remoteservicestub, IRemoteCallBack remoteCallBack){
        stub = remoteservicestub;
        remote = remoteCallBack;
    }
    
    /**
     * Hands the answer to the remote caller: a BlockParcel with the result code and the answer
     * bundle, whose "response" is the answer document the queue saved (read and removed, as a
     * presenter does), with the request name. The request object stays in this process.
     */
    @Override
    public void onResponse(String resultCode, BlockParcel parcel, Bundle bundle)
    {
        if (remote == null)
        {
            return;
        }
        BlockParcel answer = new BlockParcel(resultCode);
        // The bundle is copied so removing "reqInfo" leaves the caller's bundle unchanged. A null
        // bundle becomes an empty one.
        answer.bundle = bundle == null ? new Bundle() : new Bundle(bundle);
        NativeRequest request = (NativeRequest) answer.bundle.getSerializable("reqInfo");
        answer.bundle.remove("reqInfo");
        if (request != null)
        {
            File saved = new File(HttpUtils.buildCacheFilePath(request.getClass(), request.getmReq_Id(),
                    request.getCustomSuffix()));
            answer.bundle.putString("response", read(saved));
            // The cache file is deleted once read, so its answer is handed on only once. If it
            // cannot be read, "response" is null.
            saved.delete();
        }
        try
        {
            remote.onResult(answer, answer.bundle.getString("reqInterfaceName"));
        }
        catch (RemoteException e)
        {
            // If the remote call fails, the stack trace is printed and the answer is dropped.
            e.printStackTrace();
        }
    }

    /** The file's text, or null when there is none. */
    private static String read(File file)
    {
        try
        {
            FileInputStream in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer))
            {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        }
        catch (IOException e)
        {
            return null;
        }
    }

}
