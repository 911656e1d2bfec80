package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Sends the subscribeFascicle request; the answer is posted with what = 24, its data holding the
 * ordered volume's id under "fascicleId".
 */
public class OrderPresenter extends Presenter
{
    private String fascicleId;

    public OrderPresenter(Context context, Handler handler)
    {
        super(context, handler, 24);
    }

    @Override
    public void prepareParams(Bundle reqParams)
    {
        // Kept so the answer can report which volume was ordered. It is null when no params or no
        // "fascicleId" came.
        fascicleId = reqParams == null ? null : reqParams.getString("fascicleId");
    }

    @Override
    public void onResult(String resultCode, Bundle resultBundle)
    {
        resultBundle = resultBundle == null ? new Bundle() : resultBundle;
        // Added before the base class posts, so the handler gets the id even when the answer
        // carries none.
        resultBundle.putString("fascicleId", fascicleId);
        super.onResult(resultCode, resultBundle);
    }

    @Override
    protected String getRequestName()
    {
        return "subscribeFascicle";
    }
}
