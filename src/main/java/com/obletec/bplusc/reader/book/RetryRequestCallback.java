/*
 * Login callback that, on a successful login, re-fetches the displayed chapter at the saved
 * offsets; it has no fascicle path.
 */
package com.obletec.bplusc.reader.book;

import android.widget.Toast;

import com.obletec.bplusc.login.LoginCallback;
import com.norvovik.client.R;

final class RetryRequestCallback implements LoginCallback {
	final BookReader reader;
	final String requestKey;

	RetryRequestCallback(BookReader r, String key) {
		reader = r;
		requestKey = key;
	}

	 /**
     * @param loginSucess 是否登录成功
     * 登录回调，登录成功后进行相应操作
     */
	@Override
	public void resendRequest(boolean loginSucess) {
		if (loginSucess) {
			reader.fetchChapterData(reader.displayChapterId,
					reader.chapterOffset, reader.charOffset, true);
		} else {
			if (reader.readState == ReaderState.EWaitingData
					&& requestKey != null
					&& requestKey.equalsIgnoreCase(reader.displayChapterId)) {
				reader.hideProgressDialog();

				Toast.makeText(reader,
						reader.getString(R.string.network_error_hint),
						Toast.LENGTH_SHORT).show();

				// On failure with no chapter loaded, cachedChapter becomes currentChapter when
				// there is one, so the reader stays open; the reader finishes only when no cached
				// chapter exists.
				if (reader.currentChapter == null) {
					if (reader.cachedChapter != null) {
						reader.currentChapter = reader.cachedChapter;
					} else {
						reader.finish();
					}
				}
			}
		}
	}

}
