/*
 * Login callback for the bind-payment-number screen. execute requests an SMS verification code
 * when the network is up and shows a network error toast otherwise, and onCancel closes the
 * screen.
 */
package com.obletec.bplusc.reader;

import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginCallback2;
import com.norvovik.client.R;

class SmsVerifyTask extends LoginCallback2 {

	final BindPaymentNumber activity;

	SmsVerifyTask(BindPaymentNumber context) {
		activity = context;
	}

	@Override
	public void execute() {
		if (!NetworkManager.getInstance().isNetworkAvailable()) {
			Toast.makeText(this.activity.context, this.activity.getString(R.string.network_error_hint),
					Toast.LENGTH_LONG).show();
		} else {
			this.activity.sendRequest("getSMSVerifyCode");
		}

	}

	@Override
	public void onCancel() {
		// The screen finishes only while its static instance still exists.
		if (BindPaymentNumber.getInstance() != null)
			activity.finish();
	}

}
