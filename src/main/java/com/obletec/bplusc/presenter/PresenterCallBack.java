/*
 * Receives responses from the native service and either shows a session error dialog or hands the
 * result to the presenter given at construction. An authenticate4 response with a non-empty
 * tokenId first stores it as the session token.
 */
package com.obletec.bplusc.presenter;

import android.os.Bundle;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.layout.ErrorDialogManager;
import com.obletec.bplusc.util.AppConfig;
import com.norvovik.client.httpservice.aidl.BlockParcel;
import com.norvovik.client.httpservice.aidl.ICallBack;

class PresenterCallBack implements ICallBack
{
    
    final AbsPresenter presenter;
    
    PresenterCallBack(AbsPresenter callback)
    {
        presenter = callback;
    }
    
    @Override
    public void onResponse(String resultCode, BlockParcel request, Bundle bundle)
    {
        String reqName = bundle.getString("reqInterfaceName");

        if (null != reqName && "authenticate4".equals(reqName))
        {
            String tokenId = bundle.getString("tokenId");
            if (null == tokenId || "".equals(tokenId))
            {
                //do nothing
            }
            else
            {
                AppConfig.setSessionToken(tokenId);
            }

        }
        
        
        // Codes 2005, 6000 and 9011 open the session error dialog instead of reaching the
        // presenter, except for the listed requests, two of which are compared case-insensitively,
        // or when no activity is current.
        if (!"authenticate4".equals(reqName) && !"installSoftAck".equals(reqName)
                && !"getDescriptions".equalsIgnoreCase(reqName) 
                && !"uploadTerminalInfo".equalsIgnoreCase(reqName)
                && !"getToken".equals(reqName)
                && ("2005".equals(resultCode) || "6000".equals(resultCode) || "9011".equals(resultCode))
                && CMActivity.getCurrentActivity() != null)
        {
            new ErrorDialogManager(CMActivity.getCurrentActivity())
                    .handleSessionError(true, resultCode, null);
        }
        else
        {
            // A code of 0 disconnects a connected service before the result is passed on, and
            // exceptions from onResult are printed and not passed back to the service.
            if (AbsPresenter.nativeService != null
                    && AbsPresenter.nativeService.isConnected() && "0".equals(resultCode))
            {
                AbsPresenter.nativeService.disconnect();
            }

            try
            {
                presenter.onResult(resultCode, bundle);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        
    }

}
