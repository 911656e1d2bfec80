/*
 * Collects the per-message result broadcasts of an SMS send run into counters on SendSMSService. A
 * success adds 1 to sentCount and records the "number" extra in pendingContacts, and any other
 * result adds 1 to failedCount. When sentCount plus failedCount equals totalCount, it shows one
 * summary toast and reports the collected numbers through reportRecommend. That report is skipped
 * when there is no valid session or shareObj is "6" or "10". The service is then stopped.
 */
package com.obletec.bplusc.reader.ui.share;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.util.Logger;
import com.norvovik.client.R;

import java.util.ArrayList;

class SmsSendResultReceiver extends BroadcastReceiver {
        
        /**
         * The counters and the number list live on the service, so they persist across broadcasts.
         */
        final SendSMSService service;
        
        SmsSendResultReceiver(SendSMSService ss) {
            service = ss;
        }

		@Override
		public void onReceive(Context context, Intent intent) {
		    Logger.d("SendSms", "onReceive..." + intent.getStringExtra("number"));
	        
            // For an SMS sent PendingIntent, the result code is Activity.RESULT_OK on success and
            // an error code otherwise.
            switch (getResultCode()) {
            case Activity.RESULT_OK:
                service.sentCount += 1;
                if (service.pendingContacts == null) {
                    // The list is created on the first success.
                    service.pendingContacts = new ArrayList();
                }
                if (intent.getStringExtra("number") != null) {
                    // Only numbers with a successful send are recorded for the recommendation
                    // report.
                    service.pendingContacts.add(intent.getStringExtra("number"));
                }
                break;
            default:
                service.failedCount += 1;
                break;
            }
            
            // 全部短信发送结束
            if (service.totalCount == service.sentCount + service.failedCount) {
            	
                // Example: totalCount 5 with 4 successes and 1 failure finishes on the fifth
                // broadcast, and the message reads 4 + share_sms_send_fail_toast2 + 1 +
                // share_sms_send_fail_toast3.
                if (service.failedCount == 0) {
                    Toast toast = Toast.makeText(service.getBaseContext(), service.getResources().
                    		getString(R.string.share_sms_send_success_toast), Toast.LENGTH_LONG);
                    // The default toast view is a LinearLayout, so the icon can be placed before the
                    // text; a text toast of an app targeting SDK 30 or more has none, and shows plain.
                    ViewGroup group = (ViewGroup) toast.getView();
                    LinearLayout layout = (LinearLayout)group;
                    if (layout != null) {
                    layout.setOrientation(LinearLayout.HORIZONTAL);	
                    ImageView img = new ImageView(service.getApplicationContext());
                    img.setImageResource(R.drawable.share_sms_toast_icon);  
                    img.setLayoutParams(new ViewGroup.LayoutParams((int) service.getResources().
                    		getDimension(R.dimen.toast_icon_width), (int) service.getResources().
                    		getDimension(R.dimen.toast_icon_width)));
                    img.setPadding(0, 0, (int) service.getResources().
                    		getDimension(R.dimen.toast_icon_padding_right), 0);
                    layout.addView(img, 0);
                    }
                    toast.show();
                } else {
                    // A single failed message gets a fixed text instead of the counts.
                    if(service.totalCount == 1){
                        Toast.makeText(service.getBaseContext(), service.getBaseContext().getResources().getString(R.string.share_sms_send_fail_toast1), Toast.LENGTH_LONG).show();
                    }else{
                        String hintString = service.sentCount + service.getResources().getString(R.string.share_sms_send_fail_toast2) + service.failedCount + service.getResources().getString(R.string.share_sms_send_fail_toast3);
                        Toast toast = Toast.makeText(service.getBaseContext(), hintString, Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
                
                // shareObj is compared ignoring case, and the check needs a valid login session.
                if (LoginModel.hasValidSession() && !service.shareObj.equalsIgnoreCase("6") && !service.shareObj.equalsIgnoreCase("10")) {
                    service.reportRecommend(service.pendingContacts);
                }
                
                // The service stops only after every expected result has arrived.
                service.stopSelf();
            }
		}
	}
