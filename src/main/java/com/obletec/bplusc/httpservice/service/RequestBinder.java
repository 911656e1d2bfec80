/*
 * sendRequest hands a request straight to the shared HttpRequestQueue, while processRequest parks
 * it with its callback in MainService's parallel lists nativeRequests and callbacks, which
 * disconnect flushes through the service.
 */
package com.obletec.bplusc.httpservice.service;

import android.os.Binder;

import com.obletec.bplusc.httpservice.download.HttpRequestQueue;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.norvovik.client.httpservice.aidl.ICallBack;
import com.norvovik.client.httpservice.aidl.NativeService;

class RequestBinder extends Binder implements NativeService
{
    final MainService service;
    
    RequestBinder(MainService mainservice){
        service = mainservice;
    }
    
    /**
     * 发送请求
     * @param request
     *            请求数据类
     * @param callBack
     *            回调接口
     */
    @Override
    public void sendRequest(NativeRequest request, ICallBack callBack)
    {
        HttpRequestQueue.getInstance().dispatchRequest(request, callBack);
    }
    
    /**
     * 将请求加入待发送队列，替换相同ID的旧请求
     * @param request
     *            请求数据类
     * @param callBack
     *            回调接口
     */
    @Override
    public void processRequest(NativeRequest request, ICallBack callBack)
    {
        // Both lists are index-aligned, so every removal and add touches both at the same index.
        int size = service.nativeRequests.size();
        for (int i = 0; i < size; i++)
        {
            if (((NativeRequest) service.nativeRequests.get(i)).getmReq_Id() == request.getmReq_Id())
            {
                service.nativeRequests.remove(i);
                service.callbacks.remove(i);
                // Example: with ids 5 and 7 queued, a new id-7 request removes index 1, size drops
                // to 1, and the new pair is appended, leaving 5 and the new 7.
                size--;
            }
        }
        service.nativeRequests.add(request);
        service.callbacks.add(callBack);
    }

    @Override
    public boolean isConnected() {
        // Reports queued requests, not network state.
        return service.nativeRequests.size() != 0;
    }
    
    /**
     * 发送队列中的请求
     */
    @Override
    public void disconnect()
    {
        service.flushPendingRequests();
    }
}
