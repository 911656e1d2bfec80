package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

import com.obletec.bplusc.login.LoginConstants;
import com.obletec.bplusc.presenter.xml.ResponseData;

/**
 * Gets a new login token (getToken); on success the token (Response.GetTokenRsp.token) is posted
 * as LoginConstants.LOGIN_RESULT_TOKEN_SAVE, for the login to store.
 */
public class TokenPresenter extends Presenter
{
    public TokenPresenter(Context context, Handler handler)
    {
        super(context, handler, LoginConstants.LOGIN_RESULT_TOKEN_SAVE);
    }

    @Override
    protected Object parse(String resultCode, ResponseData doc)
    {
        // obj is the token string, or null without a document. The result code is not checked
        // here.
        return doc == null ? null : doc.getValue("Response.GetTokenRsp.token");
    }

    @Override
    protected String getRequestName()
    {
        return "getToken";
    }
}
