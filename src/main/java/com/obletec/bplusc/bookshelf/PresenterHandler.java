package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.xml.ResponseData;

/**
 * Replies of the config (ResponseData), user ticket (request 117) and terminal info (result
 * file path) requests.
 */
class PresenterHandler extends Handler
{
    final LoginManager owner;

    PresenterHandler(LoginManager owner)
    {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg)
    {
        // && binds before ||. A ResponseData, or a null obj outside request 117, is a config
        // reply; e.g. what 5 with a null obj lands here.
        if (msg.obj instanceof ResponseData || msg.obj == null && msg.what != 117)
        {
            owner.handlePushConfig(msg.arg1, (ResponseData) msg.obj);
        }
        else if (msg.what == 117)
        {
            owner.handleUserTicket(String.valueOf(msg.arg1), msg.what, (String) msg.obj);
        }
        else
        {
            // What is left is a non-null obj that is not a ResponseData, outside request 117.
            owner.handleUploadTerminalInfo(msg.arg1, String.valueOf(msg.obj));
        }
    }
}
