package com.obletec.bplusc.bookshelf;

import android.os.Handler;

import com.obletec.bplusc.login.LoginCallback2;

/**
 * After the login asked for by a fascicle order, the order is sent.
 */
class UpdateReceiver extends LoginCallback2
{
    final FascicleBlock block;

    UpdateReceiver(FascicleBlock block)
    {
        this.block = block;
    }

    @Override
    public void onLoginResult(String statusCode, Handler callbackHandler)
    {
        // Only status "0" starts the download; any other code, or null, leaves the order unsent.
        if ("0".equals(statusCode))
        {
            block.startFascicleDownload();
        }
    }
}
