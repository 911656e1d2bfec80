package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.login.LoginConstants;

/**
 * Logs in (authenticate4). The answer file is left for the login parser: the message is
 * LoginConstants.LOGIN_RESULT_SUCCESS_OR_FAILURE with obj = the result code and the file path
 * under "path".
 */
public class AuthenticatePresenter extends Presenter
{
    public AuthenticatePresenter(Context context, Handler handler)
    {
        super(context, handler, LoginConstants.LOGIN_RESULT_SUCCESS_OR_FAILURE);
    }

    @Override
    public void onResult(String resultCode, Bundle resultBundle)
    {
        // A result without a bundle still needs one to carry the cache path.
        if (resultBundle == null)
        {
            resultBundle = new Bundle();
        }
        resultBundle.putString("path", getCachePath());
        // obj is the result code itself; the answer file is read later from "path".
        post(resultCode, resultCode, resultBundle);
    }

    @Override
    protected String getRequestName()
    {
        return "authenticate4";
    }
}
