package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Gets the captcha image for registration (getVerifications, a multipart answer): each part is
 * posted with obj = the result Bundle, whose "filename" names the saved part.
 */
public class RegisterTypePresenter extends Presenter
{
    public RegisterTypePresenter(Context context, Handler handler)
    {
        super(context, handler, 106);
    }

    @Override
    public void onResult(String resultCode, Bundle resultBundle)
    {
        // obj is the same Bundle as data. When none came, obj is null and data is an empty Bundle.
        post(resultCode, resultBundle, resultBundle == null ? new Bundle() : resultBundle);
    }

    @Override
    protected String getRequestName()
    {
        return "getVerifications";
    }
}
