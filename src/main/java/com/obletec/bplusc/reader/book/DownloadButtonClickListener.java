/*
 * Handles a tap on the reader's download button. Offline, it only shows a toast with the server
 * message for code "-1". Online, it sets BookReader.pageIndex2 to 1 so that
 * DownloadProgressReceiver installs the APK as soon as its download ends, clears a cached
 * single-book file and caches up to three recommended covers. It then either wakes an installed
 * external reader whose version code is 83 or higher, or drives the APK download and install
 * through static flags shared with BookReaderFloatingManager. Two throttles, 5 seconds and 2
 * seconds, are stored on the reader and limit how often repeated taps start a download or an
 * install.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.httpservice.download.UpdateConfigKey;
import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StorageUtil;
import com.obletec.bplusc.view.BookInfo;
import com.norvovik.client.R;

import java.io.File;
import java.util.Date;

class DownloadButtonClickListener implements View.OnClickListener {
    /**
     * Activity whose context, recommendation list, timestamps and helper calls every branch below
     * reads or updates.
     */
    final BookReader reader;

    DownloadButtonClickListener(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View v) {
        // Every action depends on this check; without a network the method goes straight to the
        // toast at the end.
        boolean isNetAvailable = NetworkManager.getInstance().isNetworkAvailable();
        if (isNetAvailable) {
            // This default text is shown by the toast of the fresh-download branch; the other
            // branches replace it before they show it.
            String message = reader.context.getResources().getString(R.string.bookreader_apk_downloading);
            
			// Set before any branch so a download started by this tap installs automatically when
			// the receiver sees it finish; the restart path further down resets it to 0.
			BookReader.pageIndex2 = 1;
		    Logger.d("dltrace", "downloadFromRecommend kaiqi:" + BookReader.pageIndex2);
		    
            String state = android.os.Environment.getExternalStorageState();
            // The stale file is removed only when external storage is mounted, and the result of
            // delete is ignored.
            if (android.os.Environment.MEDIA_MOUNTED.equals(state)) {
                String filePath = android.os.Environment.getExternalStorageDirectory().getPath() + "/obletecCache/singlebook.txt";
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }
            }
            if (reader.recommendBooks != null) {
                // Caches at most the first three covers: with 2 books the loop runs for indexes 0
                // and 1, with 7 books only for indexes 0 to 2.
                if (reader.recommendBooks.size() < 3) {
                    for (int i = 0; i < reader.recommendBooks.size(); i++) {
                        reader.cacheCoverImage(((BookInfo) reader.recommendBooks.get(i)).getCoverUrl());
                    }
                } else {
                    for (int i = 0; i < 3; i++) {
                        reader.cacheCoverImage(((BookInfo) reader.recommendBooks.get(i)).getCoverUrl());
                    }
                }
            }
            // Both the package check and a version code of at least 83 are needed to hand off to
            // the external reader instead of downloading.
            if (BookReaderFloatingManager.isPackageInstalled(reader, "com.ophone.reader.ui") 
            		&& PluginUtils.getInstalledVersionCode(reader, "com.ophone.reader.ui") >= 83) {
            	// A NullPointerException from the wakeup is printed and swallowed, so the report
            	// below still runs.
            	try {
            		reader.openSmsWakeup();
                }
                catch(NullPointerException e) {
                    e.printStackTrace();
                }
				reader.reportReadDuration(2110003L);
            } else {
            	// The APK is not on disk yet, so the current book's ids are copied from the
            	// singleton into BookReader's static fields before the download is prepared.
            	if (!HttpUtils.isApkDownloaded("http://wap.obletec.com/r/p/pg/350/CMREADBC_Android_djb/CMREADBC_Android.apk")) {
	            	 BookReader.contentId = BookReader.getInstance().contentId;
	                 BookReader.chapterId = BookReader.getInstance().chapterId;
	                 BookReader.bookName2 = BookReader.getInstance().bookName2;
	                 reader.prepareDownload(BookReader.contentId);
	                 Date date = new Date();
	                 long time = date.getTime();
	                // prepareDownload above runs on every tap, but a new download starts only on
	                // the first tap or 5000 ms after the last start; taps at t=10000 and t=13000
	                // start it once.
	                if (0 == reader.lastChapterTime || time - reader.lastChapterTime >= 5000L) {
	                    reader.lastChapterTime = time;
	                    // The old update config is removed so a new download does not reuse stale
	                    // size entries.
	                    HttpUtils.deleteFile(StorageUtil.getExternalStoragePath() + "/BookReaderClient/Books/_update.cfg");
	                    Toast toastInfo = Toast.makeText(reader.context, message, Toast.LENGTH_SHORT);
	                    toastInfo.show();
	                    
	                    // clickCount and sCurrentChapter are static values read elsewhere; they
	                    // are set before startApkDownload runs.
	                    BookReaderFloatingManager.clickCount = 0;
	                    BookReader.sCurrentChapter = 5;
	                    BookReaderFloatingManager.startApkDownload(true);
	                }
            	} else if (HttpUtils.isApkDownloaded("http://wap.obletec.com/r/p/pg/350/CMREADBC_Android_djb/CMREADBC_Android.apk")) {
	                BookReader.contentId = BookReader.getInstance().contentId;
	                BookReader.chapterId = BookReader.getInstance().chapterId;
	                BookReader.bookName2 = BookReader.getInstance().bookName2;
	                reader.prepareDownload(BookReader.contentId);
	                Date date = new java.util.Date();
	                long time = date.getTime();
	                // This path has its own 2000 ms throttle in lastReadTime, separate from the
	                // 5-second one above.
	                if (0 == reader.lastReadTime || time - reader.lastReadTime >= 2000L) {
	                    reader.lastReadTime = time;
	                                        
	                    // The download counts as complete when the stored total size equals the
	                    // downloaded size, compared ignoring case; a missing total skips this
	                    // branch.
	                    if (reader.getUpdateConfigValue(UpdateConfigKey.UPDATE_FILE_TOTAL_SIZE.toString()) != null &&
	                        reader.getUpdateConfigValue(UpdateConfigKey.UPDATE_FILE_TOTAL_SIZE.toString()).equalsIgnoreCase(
	                            reader.getUpdateConfigValue(UpdateConfigKey.UPDATE_FILE_DOWNLOAD_SIZE.toString()))) {
	                        String filePath = HttpUtils.getApkPath("http://wap.obletec.com/r/p/pg/350/CMREADBC_Android_djb/CMREADBC_Android.apk");
	                        AppConfig.installApk(reader.context, filePath);
	                    } else if (BookReaderFloatingManager.isDownloading) {
	                        message = reader.context.getResources().getString(R.string.bookreader_apk_isdownloading);
	                        // While a download is running, a clickCount of 1 gives the "is
	                        // downloading" text and any other count the "downloading" text.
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
	                        // Resetting to 0 means this restarted download is not installed
	                        // automatically when it finishes.
	                        BookReader.pageIndex2 = 0;
	                        BookReader.sCurrentChapter = 5;
	                        BookReaderFloatingManager.startApkDownload(true);
	                    }
	                }           		
            	}
            }              
        } else {
            String str = AppConfig.getServerResponseMessage("-1");
            // The reader activity itself serves as the toast's context here.
            Toast toastInfo = Toast.makeText(reader, str, Toast.LENGTH_SHORT);
            toastInfo.show();
        }
    }
}
