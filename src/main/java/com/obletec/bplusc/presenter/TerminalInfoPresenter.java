package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Sends the uploadTerminalInfo request (what = 118). The answer file is left in the response cache and its path
 * is posted as obj, for the caller's parser to read and delete.
 */
public class TerminalInfoPresenter extends Presenter
{
    public TerminalInfoPresenter(Context context, Handler handler)
    {
        super(context, handler, 118);
    }

    @Override
    public void onResult(String resultCode, Bundle resultBundle)
    {
        // The document is never loaded here. The handler gets the cache path and the file stays
        // until the caller deletes it.
        post(resultCode, getCachePath(), resultBundle == null ? new Bundle() : resultBundle);
    }

    @Override
    protected String getRequestName()
    {
        return "uploadTerminalInfo";
    }
}
