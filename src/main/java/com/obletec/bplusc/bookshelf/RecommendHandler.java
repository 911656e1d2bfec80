package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;

/**
 * The recommendation messages arrived (result 0): their request id is broadcast so the advert
 * strip reads the cached answer.
 */
class RecommendHandler extends Handler
{
    final RecommendMessageRequester requester;

    RecommendHandler(RecommendMessageRequester requester)
    {
        this.requester = requester;
    }

    @Override
    public void handleMessage(Message msg)
    {
        // Cleared on every reply, failed ones too, so another request may start.
        requester.requesting = false;
        if (msg.arg1 == 0)
        {
            // A missing req_id reads as 0.
            requester.broadcastSuccess(msg.getData().getLong("req_id"));
        }
    }
}
