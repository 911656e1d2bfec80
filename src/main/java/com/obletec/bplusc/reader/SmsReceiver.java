/*
 * Listens for incoming SMS broadcasts for the bind-payment-number screen and copies a code found
 * in them into its verificationCodeInput. SmsParser extracts the code from the message bundle,
 * given a fixed number string and ":" as arguments. When the code is non-empty, a long toast shows
 * that number string and the message body.
 */
package com.obletec.bplusc.reader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.obletec.bplusc.util.SmsParser;
import com.norvovik.client.R;

class SmsReceiver extends BroadcastReceiver {

	final BindPaymentNumber activity;

	SmsReceiver(BindPaymentNumber context) {
		activity = context;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("android.provider.Telephony.SMS_RECEIVED".equalsIgnoreCase(intent.getAction())) {
			Bundle bundle = intent.getExtras();
			if (bundle == null) {
				return;
			}

			String strCompareString = "10658080";
			String strCode = SmsParser.extractCode(bundle, strCompareString, ":");
			String strMessage = SmsParser.getMessageBody();
			// The toast needs a non-null, non-empty code, while the field update below only
			// rejects the empty string.
			if (strCode != null && !"".equals(strCode)) {
				// 提示拦截的号码和短信内容
				String strInterceptTips = activity.context.getResources().getString(
						R.string.Intercept_calling_number_text);
				String smsContent = activity.context.getResources().getString(R.string.sms_content_text);
				Toast.makeText(activity.context, strInterceptTips + strCompareString + "\n" + smsContent + "\n"
						+ strMessage, Toast.LENGTH_LONG).show();
			}
			// A null code also passes this check and reaches setText.
			if (!("").equals(strCode)) {
				activity.verificationCodeInput.setText(strCode);
			}
		}
	}

}
