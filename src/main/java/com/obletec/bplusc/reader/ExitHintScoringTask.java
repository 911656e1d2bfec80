package com.obletec.bplusc.reader;

import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.reader.book.BookReader;
import com.norvovik.client.R;

class ExitHintScoringTask extends LoginCallback2 {

	final ReaderExitHint hint;

	ExitHintScoringTask(ReaderExitHint hint) {
		this.hint = hint;
	}

	@Override
	public void execute() {
		if (!NetworkManager.getInstance().isNetworkAvailable()) {
			Toast.makeText(hint.appContext, hint.getString(R.string.network_error_hint),Toast.LENGTH_LONG).show();
		} else {
			ReaderBottomBarScoring newFragment;
			newFragment = ReaderBottomBarScoring.newInstance(hint.contentId);
			// The fragment is added to the reader under the hint, which outlives it, with the tag
			// "dialog" and no container.
			FragmentTransaction ft = BookReader.getInstance().getSupportFragmentManager().beginTransaction();
			ft.add(newFragment, "dialog");
			ft.commit();
			// The exit hint is closed only when the network is up; on failure it stays open after
			// the toast.
			ReaderExitHint.activeInstance.finish();
		}
	}
}
