/*
 * Login callback action that opens the bookstore web page for the current book, or shows a long
 * network-error toast when the network is unavailable.
 */
package com.obletec.bplusc.reader.book;

import android.content.Intent;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.reader.paper.PaperUtils;
import com.obletec.bplusc.web.CommonWebPage;
import com.norvovik.client.R;

/**
 * 书店
*/
final class OpenBookstoreAction extends LoginCallback2 {
	final BookReader reader;

	OpenBookstoreAction(BookReader r) {
		reader = r;
	}
    /**
     * 网络可用时打开书店页面，否则提示网络错误
     */
	@Override
	public void execute() {
		if (!NetworkManager.getInstance().isNetworkAvailable()) {
			Toast.makeText(reader.context,
					reader.getString(R.string.network_error_hint), Toast.LENGTH_LONG)
					.show();
		} else {
		 	Intent intent = new Intent(BookReader.instance, CommonWebPage.class);//打开书店
        	// The URL comes from PaperUtils.getUrl called with 2 and the static contentId; the
        	// right_icon extra passes the bookstore title ID to CommonWebPage.
        	intent.putExtra("URL",PaperUtils.getUrl(2, BookReader.contentId));
        	intent.putExtra("right_icon", CommonWebPage.TOP_TITLE_ID_BOOKSTORE);
        	reader.startActivity(intent);
		}
	}
}
