package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Sends the getUserTicket request (what = 117). The answer file is left in the response cache and its path
 * is posted as obj, for the caller's parser to read and delete.
 */
public class BookPresenter extends Presenter
{
    public BookPresenter(Context context, Handler handler)
    {
        super(context, handler, 117);
    }

    @Override
    public void onResult(String resultCode, Bundle resultBundle)
    {
        // The answer file is not read here; a null bundle is replaced by an empty one.
        post(resultCode, getCachePath(), resultBundle == null ? new Bundle() : resultBundle);
    }

    @Override
    protected String getRequestName()
    {
        return "getUserTicket";
    }
}
