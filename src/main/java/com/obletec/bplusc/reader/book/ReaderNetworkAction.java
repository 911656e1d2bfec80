/*
 * Login callback action that downloads the reader's current content when the network is available,
 * and otherwise shows a long network-error toast without downloading. The network is checked
 * afresh each time execute runs.
 */
package com.obletec.bplusc.reader.book;

import android.widget.Toast;

import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.norvovik.client.R;

/**
* 检测网络和提示的
*/
final class ReaderNetworkAction extends LoginCallback2 {
	final BookReader reader;

	ReaderNetworkAction(BookReader r) {
		reader = r;
	}
    /**
     * 网络可用时下载当前内容，否则提示网络错误
     */
	@Override
	public void execute() {
		if (!NetworkManager.getInstance().isNetworkAvailable()) {
			Toast.makeText(reader.context,
					reader.getString(R.string.network_error_hint), Toast.LENGTH_LONG)
					.show();
		} else {
			reader.downloadCurrentContent();
		}
	}

}
