/*
 * Handles a tap on a recommended book in the reader's list. Online, it sets BookReader.pageIndex2
 * to 1, stores the tapped book's cover, book and content URLs on the reader and prepares a
 * download with coverUrl. If the external reader is installed with a version code of 83 or higher,
 * it launches that reader's activity with a URI built from coverUrl and reports the event.
 * Otherwise it runs the same download and install steps as DownloadButtonClickListener, with
 * sCurrentChapter set to 4 and the same 5-second and 2-second throttles.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.httpservice.download.UpdateConfigKey;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StorageUtil;
import com.obletec.bplusc.view.BookInfo;
import com.norvovik.client.R;

import java.util.Date;

class RecommendItemClickListener implements AdapterView.OnItemClickListener {
    final BookReader reader;

    RecommendItemClickListener(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        boolean isNetAvailable = NetworkManager.getInstance().isNetworkAvailable();
        if (isNetAvailable) {
            String message = reader.context.getResources().getString(R.string.bookreader_apk_downloading);
            
			// Set before any branch so a download started here installs automatically when
			// DownloadProgressReceiver sees it finish, unless the restart path resets it.
			BookReader.pageIndex2 = 1;
		    Logger.d("dltrace", "downloadFromRecommend danben:" + BookReader.pageIndex2);
		    
            // 取得推荐所选图书的信息
            try {
                // If the adapter item is null, this first call throws, and all three fields keep
                // the values from an earlier tap.
                reader.coverUrl = ((BookInfo)parent.getAdapter().getItem(position)).getCoverUrl();
                reader.bookUrl = ((BookInfo)parent.getAdapter().getItem(position)).getBookUrl();
                reader.contentUrl = ((BookInfo)parent.getAdapter().getItem(position)).getContentUrl();
            }
            catch(NullPointerException e) {
                e.printStackTrace();
            }
            // coverUrl is prepared here; the download branches call prepareDownload again with
            // contentId.
            reader.prepareDownload(reader.coverUrl);
            if (BookReaderFloatingManager.isPackageInstalled(reader, "com.ophone.reader.ui") 
            		&& PluginUtils.getInstalledVersionCode(reader, "com.ophone.reader.ui") >= 83) {
	            // A null item skips the launch, and the tap then does nothing more.
	            if (parent.getAdapter().getItem(position) != null) {
	            		
						// An explicit component limits the intent to that one activity of the
						// external reader package.
						Intent smsWakeup = new Intent(Intent.ACTION_VIEW);
						smsWakeup.setComponent(new ComponentName(
								"com.ophone.reader.ui",
								"com.obletec.bplusc.reader.ui.mainscreen.SMS_wakeup"));
						// coverUrl fills both bid parameters; the nested url uses %26 so its bid
						// stays inside that parameter.
						smsWakeup
								.setData(android.net.Uri
										.parse("obletec://http://wap.obletec.com/rbc/l/v.jsp?vt=3&bid="
												+ reader.coverUrl
												+ "&url=http://wap.obletec.com/rbc/l/v.jsp?vt=3%26bid="
												+ reader.coverUrl));
						reader.startActivity(smsWakeup);
						reader.reportReadDuration(2110002L);
	            }
            } else {
            	// The APK is missing, so the current book's ids are copied into BookReader's
            	// static fields before the download is prepared.
            	if (!HttpUtils.isApkDownloaded("http://wap.obletec.com/r/p/pg/350/CMREADBC_Android_djb/CMREADBC_Android.apk")) {
	                BookReader.contentId = BookReader.getInstance().contentId;
	                BookReader.chapterId = BookReader.getInstance().chapterId;
	                BookReader.bookName2 = BookReader.getInstance().bookName2;
	                reader.prepareDownload(BookReader.contentId);
	                Date date = new Date();
	                long time = date.getTime();
	                // prepareDownload runs on every tap, but a download starts only on the first
	                // tap or 5000 ms after the last start.
	                if (0 == reader.lastChapterTime || time - reader.lastChapterTime >= 5000L) {
	                    reader.lastChapterTime = time;
	                    HttpUtils.deleteFile(StorageUtil.getExternalStoragePath() + "/BookReaderClient/Books/_update.cfg");
	                    Toast toastInfo = Toast.makeText(reader.context, message, Toast.LENGTH_SHORT);
	                    toastInfo.show();
	                    
	                    BookReaderFloatingManager.clickCount = 0;
	                    // This listener uses 4 where the button listener uses 5 and the floating
	                    // control uses 2 or 3.
	                    BookReader.sCurrentChapter = 4;
	                    BookReaderFloatingManager.startApkDownload(true);
	                }
            	} else if (HttpUtils.isApkDownloaded("http://wap.obletec.com/r/p/pg/350/CMREADBC_Android_djb/CMREADBC_Android.apk")) {
            		
	                BookReader.contentId = BookReader.getInstance().contentId;
	                BookReader.chapterId = BookReader.getInstance().chapterId;
	                BookReader.bookName2 = BookReader.getInstance().bookName2;
	                reader.prepareDownload(BookReader.contentId);
	                Date date = new java.util.Date();
	                long time = date.getTime();
	                // This path has its own 2000 ms throttle in lastReadTime.
	                if (0 == reader.lastReadTime || time - reader.lastReadTime >= 2000L) {
	                    reader.lastReadTime = time;
	                                        
	                    // The download is treated as complete when total and downloaded sizes
	                    // match ignoring case; a missing total skips to the next check.
	                    if (reader.getUpdateConfigValue(UpdateConfigKey.UPDATE_FILE_TOTAL_SIZE.toString()) != null &&
	                        reader.getUpdateConfigValue(UpdateConfigKey.UPDATE_FILE_TOTAL_SIZE.toString()).equalsIgnoreCase(
	                            reader.getUpdateConfigValue(UpdateConfigKey.UPDATE_FILE_DOWNLOAD_SIZE.toString()))) {
	                        String filePath = HttpUtils.getApkPath("http://wap.obletec.com/r/p/pg/350/CMREADBC_Android_djb/CMREADBC_Android.apk");
	                        AppConfig.installApk(reader.context, filePath);
	                    } else if (BookReaderFloatingManager.isDownloading) {
	                        message = reader.context.getResources().getString(R.string.bookreader_apk_isdownloading);
	                        // A clickCount of 1 gives the "is downloading" text; other counts give
	                        // "downloading".
	                        if (BookReaderFloatingManager.clickCount == 1) {
	                            Toast toastInfo = Toast.makeText(reader.context, message, Toast.LENGTH_SHORT);
	                            toastInfo.show();
	                        } else {
	                            message = reader.context.getResources().getString(R.string.bookreader_apk_downloading);
	                            Toast toastInfo = Toast.makeText(reader.context, message, Toast.LENGTH_SHORT);
	                            toastInfo.show();
	                        }
	                    } else if (BookReaderFloatingManager.isUpdateNeeded) {
	                        String filePath = HttpUtils.getApkPath("http://wap.obletec.com/r/p/pg/350/CMREADBC_Android_djb/CMREADBC_Android.apk");
	                        AppConfig.installApk(reader.context, filePath);
	                        BookReaderFloatingManager.isUpdateNeeded = false;
	                    } else {
	                        // A leftover APK that is neither complete nor in progress is deleted
	                        // with its config and downloaded again.
	                        HttpUtils.deleteFile(HttpUtils.getApkPath("http://wap.obletec.com/r/p/pg/350/CMREADBC_Android_djb/CMREADBC_Android.apk"));
	                        HttpUtils.deleteFile(StorageUtil.getExternalStoragePath() + "/BookReaderClient/Books/_update.cfg");
	                        message = reader.context.getResources().getString(R.string.bookreader_apk_isdownloading);
	                        if (BookReaderFloatingManager.clickCount == 1) {
	                            Toast toastInfo = Toast.makeText(reader.context, message, Toast.LENGTH_SHORT);
	                            toastInfo.show();
	                        } else {
	                            message = reader.context.getResources().getString(R.string.bookreader_apk_downloading);
	                            Toast toastInfo = Toast.makeText(reader.context, message, Toast.LENGTH_SHORT);
	                            toastInfo.show();
	                        }
	                        
	                        BookReaderFloatingManager.clickCount = 0;
	                        // Resetting to 0 stops the receiver from installing this restarted
	                        // download automatically.
	                        BookReader.pageIndex2 = 0;
	                        BookReader.sCurrentChapter = 4;
	                        BookReaderFloatingManager.startApkDownload(true);
	                    }
	                }            		
            	}
            }

        } else {
            // Offline taps only show the server message for code "-1", using the reader activity
            // as the context.
            String str = AppConfig.getServerResponseMessage("-1");
            Toast toastInfo = Toast.makeText(reader, str, Toast.LENGTH_SHORT);
            toastInfo.show();
        }
    }
}
