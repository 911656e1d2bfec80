/*
 * Runs as a login callback for the reader's exit hint: without a network it only shows an error
 * toast, otherwise it opens the web page built from the hint's content id with the bookstore title
 * icon and then closes the hint.
 */
package com.obletec.bplusc.reader;

import android.content.Intent;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.reader.paper.PaperUtils;
import com.obletec.bplusc.web.CommonWebPage;
import com.norvovik.client.R;

class ExitHintBookstoreTask extends LoginCallback2 {

	final ReaderExitHint hint;

	ExitHintBookstoreTask(ReaderExitHint hint) {
		this.hint = hint;
	}

	@Override
	public void execute() {
		if (!NetworkManager.getInstance().isNetworkAvailable()) {
			Toast.makeText(hint.appContext, hint.getString(R.string.network_error_hint),Toast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent(ReaderExitHint.activeInstance, CommonWebPage.class);
			String tempUrl = PaperUtils.getUrl(2, hint.contentId);
			intent.putExtra("URL", tempUrl);
			intent.putExtra("right_icon",CommonWebPage.TOP_TITLE_ID_BOOKSTORE);
			hint.startActivity(intent);
			// The hint screen is closed only on the network path, after the web page has been
			// started.
			ReaderExitHint.activeInstance.finish();
		}
	}
}
