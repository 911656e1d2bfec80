package com.obletec.bplusc.reader.book;

import android.widget.Toast;

import com.obletec.bplusc.login.LoginCallback;
import com.norvovik.client.R;

final class ReloadOnErrorCallback implements LoginCallback {
	final BookReader reader;
	final String requestKey;

	ReloadOnErrorCallback(BookReader r, String key) {
		reader = r;
		requestKey = key;
	}
	/**
     * @param loginSucess 是否登录成功
     * 登录回调，登录成功后进行相应操作
     */

	@Override
	public void resendRequest(boolean loginSucess) {
		// After a successful login the fascicle, or else the chapter waited for, is fetched again, as
		// ReloadRetryCallback does.
		if (loginSucess) {
			reader.hideProgressDialog();
			new ReloadRetryCallback(reader, requestKey).resendRequest(true);
		} else {
			if (reader.readState == ReaderState.EWaitingData
					&& requestKey != null
					&& requestKey.equalsIgnoreCase(reader.displayChapterId)) {
				reader.hideProgressDialog();

				Toast.makeText(reader,
						reader.getString(R.string.network_error_hint),
						Toast.LENGTH_SHORT).show();

				// With no chapter to show, the reader closes rather than stay on an empty page.
				if (reader.currentChapter == null) {
					reader.finish();
				}
			}
		}
	}

}
