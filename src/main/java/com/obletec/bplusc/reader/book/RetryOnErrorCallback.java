/*
 * Login callback that, on success, reloads the fascicle when fascicleId is set and currentChapter
 * is null, and otherwise the displayed chapter if its ID is not null. If neither case holds,
 * nothing is fetched.
 */
package com.obletec.bplusc.reader.book;

import android.widget.Toast;

import com.obletec.bplusc.login.LoginCallback;
import com.norvovik.client.R;

final class RetryOnErrorCallback implements LoginCallback {
	final BookReader reader;
	final String requestKey;

	RetryOnErrorCallback(BookReader r, String key) {
		reader = r;
		requestKey = key;
	}
/**
     * 登录回调，登录成功后进行相应操作
     *
     * @param loginSucess
     *            是否登录成功
     */
	@Override
	public void resendRequest(boolean loginSucess) {
		if (loginSucess) {
			if (reader.fascicleId != null && reader.currentChapter == null) {
				reader.fetchFascicleDataOnline();
			} else if (reader.displayChapterId != null) {
				reader.fetchChapterData(reader.displayChapterId,
						reader.chapterOffset, reader.charOffset, true);
			}
		} else {
			// A failed login for a request whose key no longer matches displayChapterId is ignored
			// without any toast.
			if (reader.readState == ReaderState.EWaitingData
					&& requestKey != null
					&& requestKey.equalsIgnoreCase(reader.displayChapterId)) {
				reader.hideProgressDialog();

				Toast.makeText(reader,
						reader.getString(R.string.network_error_hint),
						Toast.LENGTH_SHORT).show();

				if (reader.currentChapter == null) {
					reader.finish();
				}
			}
		}
	}

}
