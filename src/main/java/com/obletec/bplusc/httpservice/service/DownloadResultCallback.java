package com.obletec.bplusc.httpservice.service;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.httpservice.download.HttpDownloadQueue2;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;

/**
 * Hands each download request the service received ("download_req") to the download queue,
 * which reports its progress to the service's worker handler (DownloadMessageHandler).
 */
class DownloadResultCallback implements Handler.Callback
{
    final DownloadContentService service;

    DownloadResultCallback(DownloadContentService downloadcontentservice)
    {
        service = downloadcontentservice;
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        // Returning false passes a message without data or request on to the handler's own
        // handleMessage.
        if (msg.getData() == null)
        {
            return false;
        }
        NativeRequest request = (NativeRequest) msg.getData().getSerializable("download_req");
        if (request == null)
        {
            return false;
        }
        HttpDownloadQueue2.getInstance().enqueueRequest(request, service.workerHandler, service);
        // Returning true marks the message as handled, so the handler's own handleMessage is
        // skipped.
        return true;
    }
}
