/*
 * Routes each NativeRequest by its RequestType. Generic HTTP requests go onto this queue's own
 * handler, and book download commands start DownloadContentService with the request as the
 * "download" intent extra. Image and part-content requests go to ImageDownloadQueue, listen-book
 * parts go to PartContentQueue, and plugin commands go to HttpDownloadQueue. The single instance
 * is created lazily, and BaseQueue.init sets up its handler with an HttpQueueCallback.
 */
package com.obletec.bplusc.httpservice.download;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.httpservice.constant.RequestType;
import com.obletec.bplusc.httpservice.service.DownloadContentService;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.util.Logger;
import com.norvovik.client.httpservice.aidl.ICallBack;

public class HttpRequestQueue extends BaseQueue
{
    /**
     * Field initializers run before the constructor body, so this callback already exists when the
     * constructor passes it to init.
     */
    private Handler.Callback messageCallback = new HttpQueueCallback();
    
    public static HttpRequestQueue instance;
    
    private HttpRequestQueue()
    {
        init("HTTP_QUEUE", messageCallback);
    }
    
    public static HttpRequestQueue getInstance()
    {
        if (instance == null)
        {
            instance = new HttpRequestQueue();
        }
        return instance;
    }
    /**
     * 递交请求
     */
    synchronized public boolean dispatchRequest(NativeRequest requestObject, ICallBack requestCallback)
    {
        // Stays false for a null request, for the service-start branch and for any type the switch
        // does not list; otherwise it is whatever the handler or target queue reported.
        boolean returnResult=false;
        if(requestObject != null ){
           RequestType type = requestObject.getRequestMsgType();
           Message message = Message.obtain();
           // The callback travels as message.obj, while the request travels serialized in the data
           // bundle under "reqInfo".
           message.obj = requestCallback;
           Bundle requestBundle = new Bundle();
           requestBundle.putSerializable("reqInfo", requestObject);
           message.setData(requestBundle);
           Logger.debug("dev_a", "request type is "+type.toString());
           switch (type)
           {
           case GENERALIZATION_HTTP:
               returnResult = handler.sendMessage(message);
               break;
           case DOWNLOAD_START:
           case DOWNLOAD_UPDATE:
           case DOWNLOAD_ALL_PAUSE:
           case DOWNLOAD_DELETE:
           case DOWNLOAD_PAUSE:
           case DOWNLOAD_START_FASCICLE:
               // These commands skip the queues: the service gets the request through its intent,
               // and returnResult stays false even when the service starts.
               Intent intent = new Intent(HttpUtils.getContext(),
                       DownloadContentService.class);
               intent.putExtra("download",
                               requestObject);
               HttpUtils.getContext().startService(intent);
               break;
           case DOWNLOAD_IMAGE_HTTP:
           case DOWNLOAD_PART_CONTENT:
               Logger.debug("dev_a", "HttpMsg Queue case image");
               returnResult = ImageDownloadQueue.getInstance().sendRequest(requestObject,requestCallback);
               break;
           case DOWNLOAD_PART_LISTENBOOK:
        	   Logger.debug("dev_a", "HttpMsg Queue case partContent");
        	   returnResult =  PartContentQueue.getInstance().sendRequest(requestObject, requestCallback);
        	   break;
           case DOWNLOAD_PLUGIN:
           case DOWNLOAD_PLUGIN_ALL_PAUSE:
           case DOWNLOAD_PLUGIN_DELETE:
           case DOWNLOAD_PLUGIN_PAUSE:
               returnResult = HttpDownloadQueue.getInstance().submitRequest(requestObject, requestCallback);
               break;
           }
        }
        return returnResult;
    }
}
