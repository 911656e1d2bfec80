package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.login.LoginConstants;

/**
 * Asks for the recommendation messages since "timestamp" (getRecommendMsgList). The answer file
 * stays in the response cache, to be read by its request id ("req_id" of the posted Bundle);
 * the message is LoginConstants.RECOMMEND_MSG_SUCCESS with obj = the result code.
 */
public class RecommendPresenter extends Presenter
{
    public RecommendPresenter(Context context, Handler handler)
    {
        super(context, handler, LoginConstants.RECOMMEND_MSG_SUCCESS);
    }

    @Override
    public void onResult(String resultCode, Bundle resultBundle)
    {
        // No document is loaded here. obj is the result code string, and the answer file is left
        // for the caller to read by request id.
        post(resultCode, resultCode, resultBundle == null ? new Bundle() : resultBundle);
    }

    @Override
    protected String getRequestName()
    {
        return "getRecommendMsgList";
    }
}
