/*
 * Turns seek bar drags into page jumps for SeekControlPanel. Touch start saves the bar position
 * and current page. Progress changes compute a pending page and move the tip. Touch end either
 * navigates through pageListener, or, when neither the network nor the offline/type rule allows
 * it, snaps the bar back and shows a network error.
 */
package com.obletec.bplusc.reader.seekpanel;

import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.norvovik.client.R;

class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

	final SeekControlPanel panel;
	private int pendingPage;

	SeekBarListener(SeekControlPanel seekcontrolpanel) {
		panel = seekcontrolpanel;
		pendingPage = 1;
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {

		if (fromUser) {
			// Maps progress to a 1-based page: with 10 pages and a max of 100, progress 35 gives
			// 10*35/100+1 = 4, and progress 100 gives 11, which is clamped to 10.
			pendingPage = (panel.totalPages * progress / panel.maxProgress) + 1;
			if (this.pendingPage > panel.totalPages)
				this.pendingPage = panel.totalPages;
			// The counter only updates when a jump would be allowed on release, matching the rule
			// in onStopTrackingTouch.
			if (NetworkManager.getInstance().isNetworkAvailable()
					|| (!panel.offlineMode && "1".equalsIgnoreCase(panel.pageType)))
				panel.currPageText.setText(pendingPage + "/" + panel.totalPages);

			panel.updateTipPosition(progress);
		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {
		panel.savedProgress = panel.seekBar.getProgress();
		// Resets pendingPage so a touch without any movement goes to the current page.
		pendingPage = panel.currentPage;
		panel.tipsText.setVisibility(View.VISIBLE);
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar) {
		panel.tipsText.setVisibility(View.GONE);

		// 无网络时，只有非离线模式且类型为"1"的书籍才能拖动
		if (NetworkManager.getInstance().isNetworkAvailable()
				|| (!panel.offlineMode && "1".equalsIgnoreCase(panel.pageType))) {
			// gotoPage receives both the target and the old page before currentPage is
			// overwritten.
			panel.pageListener.gotoPage(pendingPage, panel.currentPage);
			panel.updateProgress(pendingPage);
			panel.currentPage = pendingPage;
		} else {
			panel.seekBar.setProgress(panel.savedProgress);
			Toast.makeText(panel.context, panel.context.getString(R.string.network_error_hint), Toast.LENGTH_SHORT).show();
		}
	}

}
