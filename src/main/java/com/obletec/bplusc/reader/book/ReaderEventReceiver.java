/*
 * Receives reader-wide broadcasts for a BookReader and ignores all of them once the reader is
 * finished. A successful plugin unzip reloads fonts for IDs starting with "03" and offers a
 * completion dialog for IDs starting with "04". A connectivity change dismisses floatingView2 and
 * may resume speaking, and a media-player start pauses speech. A finished download of the open
 * book hides the download button and adds the book to the shelf list.
 */
package com.obletec.bplusc.reader.book;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.plugin.PluginDownloadCompleteDialog;
import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.reader.ReaderAction;
import com.obletec.bplusc.util.Logger;

final class ReaderEventReceiver extends BroadcastReceiver {
		final BookReader reader;

		ReaderEventReceiver(BookReader r) {
			reader = r;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if(reader.finished == true)
			{
				return;
			}
			String action = intent.getAction();
			if ("PLUGIN_UNZIP_COMPLETEDcom.norvovik.client".equals(action)) {//插件解压完成
				String completedPluginID = intent.getStringExtra("PLUGIN_ID_TAG");
				String isSuccess = intent.getStringExtra("PLUGIN_IS_SUCCESS");
				// The unzip must report an ID and an isSuccess extra that is neither empty nor
				// "false"; "true" or any other text passes.
				if (completedPluginID == null || isSuccess == null || "".equals(isSuccess) || "false".equals(isSuccess)) {
					return;
				}
				// 当字体下载完成之后将字体添加到自定义的字体类中
				if (completedPluginID.startsWith("03")) {
					// Fonts are reloaded from the directory before setFonts is called, so the
					// settings panel receives the refreshed list.
					FontManager.getInstance().loadFonts("/sdcard/com.norvovik.client/Fonts/");
					// 当更新完成字体后将字体更新到设置界面上
					if (reader.displaySettingView != null) {
						reader.displaySettingView.setFonts(FontManager.getInstance()
								.getFonts());
					}
				}

				// 当下载完成之后，进行提示下载后的信息
				if (completedPluginID.startsWith("04")) {
					if (CMActivity.getCurrentActivity() instanceof BookReader) {
						try {
							if (!reader.bookmarkInitDone) {
								return;
							}
							PluginInfoData data = PluginUtils
									.loadPluginInfo(reader.context, completedPluginID);
							PluginDownloadCompleteDialog newPluginDialog = new PluginDownloadCompleteDialog(BookReader.instance);// 语音包下载完成之后提示
							newPluginDialog.setTitleResId(data.name);

							newPluginDialog.setOkListener(new PluginDialogOkListener(
									ReaderEventReceiver.this, newPluginDialog,
									completedPluginID)).setCancelListener(
									new PluginDialogCancelListener(ReaderEventReceiver.this, newPluginDialog));
							newPluginDialog.show();
						} catch (Exception e) {
							// Failures in loading plugin info or showing the dialog are printed
							// and otherwise ignored.
							e.printStackTrace();
						}
					}
				}
			} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				if (reader.context != null) {
					
					if (reader.floatingView2 != null) {
						reader.floatingView2.dismiss2();
					}
					ConnectivityManager connectivityManager = (ConnectivityManager) reader.context
							.getSystemService(Context.CONNECTIVITY_SERVICE);//检查网络
					NetworkInfo activeNetInfo = connectivityManager
							.getActiveNetworkInfo();
					// A disconnected or missing network simply falls through; nothing else happens
					// in this branch.
					if (activeNetInfo != null
							&& activeNetInfo.getState() == NetworkInfo.State.CONNECTED) {
						
						Logger.d("zc_3","bookReader....CONNECTED=");
						if (reader.chapterPrepared) {
							if (reader.hasPendingLoad && !reader.hasSubscribed
									&& !reader.isBookmarkAdded) {
								reader.resumeSpeaking();
							}
						}
					}
				}
			} else if (action.equals("PLAY_MEDIAPLAYERcom.norvovik.client")) {
				 // 媒体开始播放时暂停语音朗读
				reader.pauseSpeaking2();
			}
			
			else if (action.equals("action_download_finishcom.norvovik.client")) {
				String tempID = intent.getStringExtra("contentID");
				// equals is called on the static contentId, so only a broadcast for the open book
				// changes the UI, and a null tempID just compares false.
				if (BookReader.contentId.equals(tempID)) {
					reader.moreView.setButtonVisibility(ReaderAction.DOWNLOAD, View.GONE);
					if(reader.bookshelfBooks != null)
					 reader.bookshelfBooks.add(BookReader.contentId);
				}
			}
		}
	}
