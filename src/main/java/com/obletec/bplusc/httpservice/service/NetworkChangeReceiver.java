/*
 * Reacts to two broadcasts by asking the owning MainService to flush its queued requests: a
 * connectivity change does so only once the active network is connected and the user is logged in,
 * while the login-success action flushes straight away.
 */
package com.obletec.bplusc.httpservice.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.util.AppConfig;

class NetworkChangeReceiver
  extends BroadcastReceiver
{
  final MainService service;
  
  NetworkChangeReceiver(MainService mainservice)
  {
    service = mainservice;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    // Any other action falls through to the login-success check below.
    if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE"))
    {
      ConnectivityManager connectivitymanager = (ConnectivityManager)AppConfig.getContext().getSystemService(
              Context.CONNECTIVITY_SERVICE);
      if (connectivitymanager != null)
      {
        NetworkInfo networkinfo = connectivitymanager.getActiveNetworkInfo();
        // A null active network means no connection, so nothing is flushed until a later
        // broadcast.
        if (networkinfo != null && networkinfo.getState() == NetworkInfo.State.CONNECTED)
        {
          // 如果已经登录过
          if (LoginModel.isLoggedIn())
          {
            // 发送队列中的请求
            service.flushPendingRequests();
          }
        }
      }
    }
    else if (intent.getAction().equals("AUTHENTICATE_SUCCESScom.norvovik.client"))
    {
      // 发送队列中的请求
      service.flushPendingRequests();
    }
  }
}
