/*
 * Sends a shelf recommendation request through RecommendPresenter with a timestamp, recommendType
 * "1" and a header map holding the encoded MSISDN from LoginModel. Replies go to a
 * RecommendHandler built around this requester, and broadcastSuccess announces a success as a
 * broadcast carrying the request id.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.RecommendPresenter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * 请求书架推荐信息的入口类
 */
public class RecommendMessageRequester {
    private Handler handler = new RecommendHandler( this );
    boolean requesting = false;
    private Context context;

    public RecommendMessageRequester(Context context) 
    {
        this.context = context;
    }

    public void requestRecommend() 
    {        
        // The pattern gives a 17-digit local-time stamp down to milliseconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String timestamp = sdf.format(new Date());
        RecommendPresenter recommendPresenter = new RecommendPresenter(context, handler);
        Bundle params = new Bundle();
        params.putString("timestamp", timestamp);
        params.putString("recommendType", "1");
        HashMap<String,String> headers = new HashMap<String, String>();
        headers.put("x-obletec-msisdn", LoginModel.getEncodedMsisdn());
        // The header map is put under the key "hesders", so the presenter has to read that exact
        // key.
        params.putSerializable("hesders", headers );
        recommendPresenter.sendRequest(params);
    }
    
    /**
     * 广播通知结果
     * 
     * @param timestamp
     */
    final void broadcastSuccess( long timestamp )
    {
        // Receivers must register this exact action string; req_id is sent as a long.
        Intent it = new Intent( "GET_RECOMMENDMSG_SUCCESScom.norvovik.client" );
        it.putExtra( "req_id", timestamp );
        context.sendBroadcast( it );
    }

}
