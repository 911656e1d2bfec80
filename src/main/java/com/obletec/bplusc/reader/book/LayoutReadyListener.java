/*
 * Runs one-time reader setup after the page-flip widget has been laid out, once view sizes are
 * known. It hands the page and chapter indexes to PageFlipManager and the content view, then
 * initialises the page composer and book source. If bookmark init is not done, the network is down
 * and the mode is ONLINE, it shows a network-error toast and finishes the reader.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.util.Logger;
import com.neusoft.reader.ui.pageflip.PageFlipManager;
import com.norvovik.client.R;

final class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener {

		final BookReader reader;

		LayoutReadyListener(BookReader r) {
			reader = r;
		}

		@Override
		public void onGlobalLayout() {
			reader.checkLayoutChanged();
			
			if (!reader.flipAnimation) {
				if (reader.flipLayout != null) {
					reader.flipLayout.startAnimation();
				}
				reader.hasFlipFinished = false;
				Logger.d(reader.logTag, "BookReader.initView(), migu starting");
			}
			if (PageFlipManager.getInstance() != null) {
				PageFlipManager.getInstance().setPageSize(reader.pageIndex, reader.chapterIndex);
			}
			if (reader.contentDisplayView != null) {
				reader.contentDisplayView.setViewSize(reader.pageIndex, reader.chapterIndex);
			}

			reader.initPageComposer();

			reader.initBookSource();
			if (!reader.bookmarkInitDone) {
				if (!NetworkManager.getInstance().isNetworkAvailable()
						&& reader.readerMode == ContentSource.ONLINE) {
					Context tempContext = reader.context;
					Toast.makeText(tempContext,
							tempContext.getResources().getString(R.string.network_error_hint),
							Toast.LENGTH_SHORT).show();
					reader.finish();
				}
			}
			reader.updateFlipRects(0.167f);

			reader.setFlipAnimation(reader.chapterIndex2);

			// Unregistering last makes this setup run once; without it every later layout pass
			// would repeat it.
			reader.pageFlipWidget.getViewTreeObserver()
					.removeGlobalOnLayoutListener(this);
		}

	}
