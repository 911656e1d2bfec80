package com.obletec.bplusc.login;

import com.obletec.bplusc.presenter.xml.ResponseData;

/** Reads the login token out of the getToken answer (Response.GetTokenRsp.token). */
class TokenParser
{
    String parse(ResponseData data)
    {
        // Null data gives a null token, just like a missing token path.
        if (data == null)
        {
            return null;
        }
        return data.getValue("Response.GetTokenRsp.token");
    }
}
