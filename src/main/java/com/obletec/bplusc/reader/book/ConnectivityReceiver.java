/*
 * Listens for two broadcasts on behalf of a BookReader: connectivity changes and completed plugin
 * unzips. On a connectivity change it first dismisses floatingView2. Then it asks the reader to
 * resume speaking, but only when the active network is connected and the reader's flags show a
 * prepared chapter, a pending load, no subscription and no added bookmark. On an unzip broadcast
 * whose plugin ID starts with "04", it builds a PluginDownloadCompleteDialog titled from that
 * plugin's info and gives both button listeners this receiver and the dialog.
 */
package com.obletec.bplusc.reader.book;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.plugin.PluginDownloadCompleteDialog;
import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.plugin.model.PluginInfoData;

final class ConnectivityReceiver extends BroadcastReceiver {

		/**
		 * The reader whose fields and methods every branch reads and calls; it is set once in the
		 * constructor.
		 */
		final BookReader reader;

		ConnectivityReceiver(BookReader r) {
			reader = r;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				// The dismissal comes before the network check, so it happens on every
				// connectivity broadcast, including a loss of network.
				if (reader.floatingView2 != null) {
					reader.floatingView2.dismiss2();
				}
				ConnectivityManager connectivityManager = (ConnectivityManager) reader.context
						.getSystemService(Context.CONNECTIVITY_SERVICE);

				NetworkInfo activeNetInfo = connectivityManager
						.getActiveNetworkInfo();

				// A null NetworkInfo means there is no active network; that, or any state other
				// than CONNECTED, ends handling here.
				if (activeNetInfo == null
						|| activeNetInfo.getState() != NetworkInfo.State.CONNECTED) {
					return;
				}
				if (reader.chapterPrepared && reader.hasPendingLoad
						&& !reader.hasSubscribed && !reader.isBookmarkAdded) {
					reader.resumeSpeaking();
				}
			} else if ("PLUGIN_UNZIP_COMPLETEDcom.norvovik.client".equals(action)) {
				String completedPluginID = intent.getStringExtra("PLUGIN_ID_TAG");
				if (completedPluginID != null) {
					if (completedPluginID.startsWith("04")) {
						// The dialog is offered only while ttsMoreView exists and the foreground
						// activity is a BookReader; otherwise the broadcast is dropped.
						if (reader.ttsMoreView != null && CMActivity.getCurrentActivity() instanceof BookReader) {
							try {
								// Returns before plugin info is loaded while bookmark
								// initialisation is still unfinished, so no dialog is shown in
								// that state.
								if (!reader.bookmarkInitDone) {
									return;
								}
								PluginInfoData data = PluginUtils.loadPluginInfo
										(reader.context, completedPluginID);
								PluginDownloadCompleteDialog newPluginDialog = new PluginDownloadCompleteDialog
										(BookReader.instance);
								newPluginDialog.setTitleResId(data.name);
								newPluginDialog.setOkListener(new PluginCompleteOkListener
										(ConnectivityReceiver.this, newPluginDialog,
												completedPluginID)).setCancelListener(new
										PluginCompleteCancelListener(ConnectivityReceiver.
										this, newPluginDialog));
								newPluginDialog.show();
							} catch (Exception e) {
								// An exception from loading plugin info or building the dialog is
								// printed and swallowed, and no dialog appears.
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
	}
