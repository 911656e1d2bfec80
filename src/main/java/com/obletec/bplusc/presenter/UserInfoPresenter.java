package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.login.LoginConstants;
import com.obletec.bplusc.presenter.xml.ResponseData;

/**
 * Sends the getUserInfo request for the login: the message is LoginConstants.LOGIN_RESULT_USER_INFO with obj = the
 * result code and the document under LoginConstants.RESPONSE_DATA.
 */
public class UserInfoPresenter extends Presenter
{
    public UserInfoPresenter(Context context, Handler handler)
    {
        super(context, handler, LoginConstants.LOGIN_RESULT_USER_INFO);
    }

    @Override
    public void onResult(String resultCode, Bundle resultBundle)
    {
        // A missing bundle is replaced so the document can always be attached.
        if (resultBundle == null)
        {
            resultBundle = new Bundle();
        }
        ResponseData doc = loadCachedDocument();
        // The key is LoginConstants.RESPONSE_DATA, not "doc" as in the base class. obj is the
        // result code, not the document.
        resultBundle.putSerializable(LoginConstants.RESPONSE_DATA, doc);
        post(resultCode, resultCode, resultBundle);
    }

    @Override
    protected String getRequestName()
    {
        return "getUserInfo";
    }
}
