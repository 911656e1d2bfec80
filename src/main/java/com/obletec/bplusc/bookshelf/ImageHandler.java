package com.obletec.bplusc.bookshelf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.httpservice.download.HttpUtils;

/**
 * A book cover was downloaded ("image_path" set): the shelf redraws its covers.
 */
class ImageHandler extends Handler
{
    @Override
    public void handleMessage(Message msg)
    {
        Bundle data = msg.getData();
        // A message without an image path, or one arriving before HttpUtils has a context, sends
        // no broadcast.
        if (data != null && data.getString("image_path") != null && HttpUtils.getContext() != null)
        {
            HttpUtils.getContext().sendBroadcast(
                    new Intent("action_localbookshelf_update_imagecom.norvovik.client"));
        }
    }
}
