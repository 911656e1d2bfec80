/*
 * Routes app broadcasts to one ResultDialog: refresh actions either mark it for refresh or reload
 * its success page after a session timeout, a city change reloads it, and a search loads a keyword
 * URL only for the page's own host.
 */
package com.obletec.bplusc.shakelottery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obletec.bplusc.web.FilterWebView;

class ResultReceiver extends BroadcastReceiver {
	final ResultDialog dialog;

	ResultReceiver(ResultDialog dialog) {
		this.dialog = dialog ;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if( "WEB_VIEW_REFRESH_ACTIONcom.norvovik.client".equals(action)) {
            // A set login flag absorbs exactly one refresh broadcast; it is cleared so the next
            // refresh acts.
            if(dialog.webView.mLoginB){
            	dialog.webView.mLoginB=false;
            }else if(dialog.webView.sessionOut){
               dialog.needRefresh = true;
               dialog.webView.sessionOut = false;
               // A null or empty success URL leaves only the refresh mark.
               if(dialog.webView.getSuccessUrl() != null
            		   && !dialog.webView.getSuccessUrl().equalsIgnoreCase("")){
            	   dialog.webView.clearCookies(dialog);
            	   dialog.loadResultPage(dialog.webView.getSuccessUrl(), true);
               }
            }else{
            	dialog.needRefresh = true;
            }
        }  else if ("CHANGE_CITY_REFRESH_ACTIONcom.norvovik.client".equals(action)) {
        	dialog.reload();
        } else if ("VOICESEARCH".equals(action)){
        	String keyword = intent.getStringExtra("KEYWORD");
			String url = intent.getStringExtra("URL");
			// Search URLs for a different host are dropped.
			if (!FilterWebView.isPageHostUrl(url, dialog.webView.getUrl())) {
				return;
			}
            String baseUrl = url;
            // The keyword is joined with "&", so "…?q=1" plus "a b" gives "…?q=1&kw=a%20b".
            baseUrl = baseUrl + "&kw=" + Uri.encode(keyword);
			dialog.webView.loadUrl(baseUrl);
        }
	}
}
