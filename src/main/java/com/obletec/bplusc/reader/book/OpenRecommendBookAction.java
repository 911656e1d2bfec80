/*
 * Login callback action that opens the RecommendBook screen with the book name, content ID and
 * current chapter ID, or shows a long network-error toast when offline.
 */
package com.obletec.bplusc.reader.book;

import android.content.Intent;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.reader.RecommendBook;
import com.norvovik.client.R;

/**
* 朋友推荐
*/
final class OpenRecommendBookAction extends LoginCallback2 {
	final BookReader reader;

	OpenRecommendBookAction(BookReader r) {
		reader = r;
	}
    /**
     * 网络可用时打开推荐页面，否则提示网络错误
     */
	@Override
	public void execute() {
		if (!NetworkManager.getInstance().isNetworkAvailable()) {
			Toast.makeText(reader.context,
					reader.getString(R.string.network_error_hint), Toast.LENGTH_LONG)
					.show();
		} else {
			Intent intent = new Intent(reader,RecommendBook.class);
			intent.putExtra("BOOKNAME_TAG", BookReader.bookName2);
			intent.putExtra("CONTENT_ID_TAG", BookReader.contentId);
			// currentChapter is read without a null check, so this path expects a chapter to be
			// loaded before execute runs.
			intent.putExtra("CHAPTER_ID_TAG", reader.currentChapter.getChapterId());
			reader.startActivity(intent);
		}
	}
}
