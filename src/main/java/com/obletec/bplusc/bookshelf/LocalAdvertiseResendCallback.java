package com.obletec.bplusc.bookshelf;

import android.widget.Toast;

import com.obletec.bplusc.login.LoginCallback;
import com.norvovik.client.R;

/**
 * 本地推送消息查阅，再次发送请求resend处理接口
 * @see com.obletec.bplusc.login.LoginCallback
 *
 */
class LocalAdvertiseResendCallback implements LoginCallback {
	final LocalAdvertiseView view;

	LocalAdvertiseResendCallback(LocalAdvertiseView view) {
		this.view = view;
	}
	
	@Override
	public void resendRequest(boolean isloginsuccess) {
		if (isloginsuccess) {
			// Reopens the advertisement at the shared static index, so it must still point into
			// advView when login finishes.
			view.openDetail((AdvertiseItem) LocalAdvertiseView.advView.get(LocalAdvertiseView.currentIndex));
		} else {
			// The literal 0 equals Toast.LENGTH_SHORT.
			Toast.makeText(view.context, view.context.getString(R.string.network_error_hint), 0).show();
		}
	}
}
