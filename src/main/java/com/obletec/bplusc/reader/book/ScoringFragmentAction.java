/*
 * Login callback action that, when the network is available, attaches a ReaderBottomBarScoring
 * fragment for the current book to the reader's support fragment manager under the tag "scoring".
 * Otherwise it shows a long network-error toast.
 */
package com.obletec.bplusc.reader.book;

import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.reader.ReaderBottomBarScoring;
import com.norvovik.client.R;

/**
* 网络可用时显示评分的Fragment
*/
final class ScoringFragmentAction extends LoginCallback2 {
	final BookReader reader;

	ScoringFragmentAction(BookReader r) {
		reader = r;
	}
    /**
     * 网络可用时打开评分，否则提示网络错误
     */
	@Override
	public void execute() {
		if (!NetworkManager.getInstance().isNetworkAvailable()) {
			Toast.makeText(reader,
					reader.getString(R.string.network_error_hint), Toast.LENGTH_LONG)
					.show();
		} else {
			// The fragment is added by tag alone, with no container view, in a single committed
			// transaction.
			ReaderBottomBarScoring fragment = ReaderBottomBarScoring.newInstance(BookReader.contentId);
		    // 开始一个Fragment事务
			android.support.v4.app.FragmentTransaction transaction = reader.
					   getSupportFragmentManager().beginTransaction();
		    // 添加评分的fragment
		     transaction.add(fragment, "scoring");
		    // 事务提交
		    transaction.commit();
		}
	}
}
