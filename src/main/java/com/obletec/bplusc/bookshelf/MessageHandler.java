package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.xml.ResponseData;

/**
 * Welcome page data of the main screen: a reply (ResponseData) is parsed, and the message that
 * the welcome images are downloaded stores the rows.
 */
class MessageHandler extends Handler
{
    final LocalMainActivity activity;

    MessageHandler(LocalMainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg)
    {
        // Any obj that is not a ResponseData, null included, counts as the images-downloaded
        // signal; what is never checked.
        if (msg.obj instanceof ResponseData)
        {
            activity.onTitleSetLoad((ResponseData) msg.obj);
        }
        else
        {
            activity.importWelcomeRows();
        }
    }
}
