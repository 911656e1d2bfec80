package com.obletec.bplusc.httpservice.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.util.Logger;

/**
 * Receives the server's answer to a download ack (DownloadAckTask) and logs whether the ack
 * was taken.
 */
class AckCallback extends Handler
{
    /** The ack this callback was made for, when the sender keeps one. */
    final Bundle ack;

    /**
     * The controller is not kept; only the ack is, so the log can name its content id.
     */
    AckCallback(DownloadContentController controller, Bundle ack)
    {
        this.ack = ack;
    }

    /**
     * The service keeps no ack, so its log line leaves out the content id.
     */
    AckCallback(DownloadContentService service, Context context)
    {
        this.ack = null;
    }

    @Override
    public void handleMessage(Message msg)
    {
        Logger.i("DownloadContentAck", "download ack answered, result " + msg.arg1
                + (ack == null ? "" : " for content " + ack.getString("contentId")));
    }
}
