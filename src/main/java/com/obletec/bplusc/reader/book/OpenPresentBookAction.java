/*
 * Login callback action that opens the PresentBook screen for the current book, or shows a long
 * network-error toast when the network is unavailable.
 */
package com.obletec.bplusc.reader.book;

import android.content.Intent;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.reader.ui.PresentBook;
import com.norvovik.client.R;

/**
* 赠书
*/
final class OpenPresentBookAction extends LoginCallback2 {
	final BookReader reader;

	OpenPresentBookAction(BookReader r) {
		reader = r;
	}
    /**
     * 网络可用时打开赠书页面，否则提示网络错误
     */
	@Override
	public void execute() {
		if (!NetworkManager.getInstance().isNetworkAvailable()) {
			Toast.makeText(reader,
					reader.getString(R.string.network_error_hint), Toast.LENGTH_LONG)
					.show();
		} else {
	 		Intent intent = new Intent(reader, PresentBook.class);
			// The book name and ID are read from static BookReader fields rather than from this
			// reader instance.
			intent.putExtra("book_name", BookReader.bookName2);
			intent.putExtra("book_id", BookReader.contentId);
			reader.startActivity(intent);
		}
	}
}
