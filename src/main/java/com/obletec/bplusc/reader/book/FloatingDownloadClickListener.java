/*
 * Handles taps on BookReaderFloatingManager's floating download control. If the external reader is
 * installed with a version code of 83 or higher, it opens that app and reports a stat. If the APK
 * is already on disk, a tap at most every 2 seconds installs it, reports progress or restarts a
 * stale download. If the APK is absent, it needs a network, and a tap at most every 5 seconds
 * starts a fresh download. Before the two download paths it copies the current book's ids from
 * BookReader.getInstance() into the manager and requests recommendations.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.httpservice.download.UpdateConfigKey;
import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.StorageUtil;
import com.norvovik.client.R;

import java.util.Date;

class FloatingDownloadClickListener implements View.OnClickListener {
    final BookReaderFloatingManager manager;

    FloatingDownloadClickListener(BookReaderFloatingManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(View v) {
        // Refreshed on every tap; the fresh-download branch reads this value again to pick
        // sCurrentChapter.
        manager.isReaderInstalled = BookReaderFloatingManager.isPackageInstalled(BookReaderFloatingManager.appContext, "com.ophone.reader.ui");
        
        // Default text, shown by the fresh-download toast unless the offline branch replaces it.
        String message = BookReaderFloatingManager.appContext.getResources().getString(R.string.bookreader_apk_downloading);
        if (manager.isReaderInstalled && PluginUtils.getInstalledVersionCode(BookReaderFloatingManager.appContext, "com.ophone.reader.ui") >= 83) {
            manager.openReaderApp();
            manager.reportStat(2110001L);
        } else if (HttpUtils.isApkDownloaded("http://wap.obletec.com/r/p/pg/350/CMREADBC_Android_djb/CMREADBC_Android.apk")) {
            manager.contentId = BookReader.getInstance().contentId;
            manager.chapterId = BookReader.getInstance().chapterId;
            manager.contentName = BookReader.getInstance().bookName2;
            
            manager.requestRecommend(manager.contentId);
            Date date = new java.util.Date();
            long time = date.getTime();
            // requestRecommend above runs on every tap, but the actions below run only on the
            // first tap or 2000 ms after the last one.
            if (0 == manager.lastClickTime || time - manager.lastClickTime >= 2000L) {
                manager.lastClickTime = time;                
                // The download counts as complete when the stored total size equals the downloaded
                // size, compared ignoring case; a missing total skips this branch.
                if (manager.getConfigValue(UpdateConfigKey.UPDATE_FILE_TOTAL_SIZE.toString()) != null &&
                    manager.getConfigValue(UpdateConfigKey.UPDATE_FILE_TOTAL_SIZE.toString()).equalsIgnoreCase(
                        manager.getConfigValue(UpdateConfigKey.UPDATE_FILE_DOWNLOAD_SIZE.toString()))) {
                    String filePath = HttpUtils.getApkPath("http://wap.obletec.com/r/p/pg/350/CMREADBC_Android_djb/CMREADBC_Android.apk");
                    AppConfig.installApk(BookReaderFloatingManager.appContext, filePath);
                } else if (BookReaderFloatingManager.isDownloading) {
                    message = BookReaderFloatingManager.appContext.getResources().getString(R.string.bookreader_apk_isdownloading);
                    // A clickCount of 1 gives the "is downloading" text; any other count gives the
                    // "downloading" text.
                    if (BookReaderFloatingManager.clickCount == 1) {
                        Toast toastInfo = Toast.makeText(BookReaderFloatingManager.appContext, message, Toast.LENGTH_SHORT);
                        toastInfo.show();
                    } else {
                        message = BookReaderFloatingManager.appContext.getResources().getString(R.string.bookreader_apk_downloading);
                        Toast toastInfo = Toast.makeText(BookReaderFloatingManager.appContext, message, Toast.LENGTH_SHORT);
                        toastInfo.show();
                    }
                } else if (!BookReaderFloatingManager.isUpdateNeeded) {
                    // The partial APK and its config are removed so the restarted download begins
                    // from nothing.
                    HttpUtils.deleteFile(HttpUtils.getApkPath("http://wap.obletec.com/r/p/pg/350/CMREADBC_Android_djb/CMREADBC_Android.apk"));
                    HttpUtils.deleteFile(StorageUtil.getExternalStoragePath() + "/BookReaderClient/Books/_update.cfg");
                    message = BookReaderFloatingManager.appContext.getResources().getString(R.string.bookreader_apk_isdownloading);
                    if (BookReaderFloatingManager.clickCount == 1) {
                        Toast toastInfo = Toast.makeText(BookReaderFloatingManager.appContext, message, Toast.LENGTH_SHORT);
                        toastInfo.show();
                    } else {
                        message = BookReaderFloatingManager.appContext.getResources().getString(R.string.bookreader_apk_downloading);
                        Toast toastInfo = Toast.makeText(BookReaderFloatingManager.appContext, message, Toast.LENGTH_SHORT);
                        toastInfo.show();
                    }
                    
                    BookReaderFloatingManager.clickCount = 0;
                    // With pageIndex2 at 0, the receiver will not install this download
                    // automatically when it finishes.
                    BookReader.pageIndex2 = 0;
                    BookReader.sCurrentChapter = 2;
                    BookReaderFloatingManager.startApkDownload(true);
                }
            }
            
        } else if (!HttpUtils.isApkDownloaded("http://wap.obletec.com/r/p/pg/350/CMREADBC_Android_djb/CMREADBC_Android.apk")) {
            boolean isNetAvailable = NetworkManager.getInstance().isNetworkAvailable();
            // The network is checked only on this path because only this path fetches anything.
            if (!isNetAvailable) {
                message = BookReaderFloatingManager.appContext.getResources().getString(R.string.network_error_hint);
                Toast toastInfo = Toast.makeText(BookReaderFloatingManager.appContext, message, Toast.LENGTH_SHORT);
                toastInfo.show();
            } else {
                manager.contentId = BookReader.getInstance().contentId;
                manager.chapterId = BookReader.getInstance().chapterId;
                manager.contentName = BookReader.getInstance().bookName2;
                
                manager.requestRecommend(manager.contentId);
                Date date = new Date();
                long time = date.getTime();
                // The first tap, or one 5000 ms after the last start, begins the download; for
                // example, taps at t=0 and t=3000 start it once.
                if (0 == manager.lastShownTime || time - manager.lastShownTime >= 5000L) {
                    manager.lastShownTime = time;                
                    HttpUtils.deleteFile(StorageUtil.getExternalStoragePath() + "/BookReaderClient/Books/_update.cfg");                    
                    Toast toastInfo = Toast.makeText(BookReaderFloatingManager.appContext, message, Toast.LENGTH_SHORT);
                    toastInfo.show();
                    
                    BookReaderFloatingManager.clickCount = 0;
                                        
                    // An older installed reader gives 3: a version code of 80 picks 3, while -1 or
                    // no package picks 2; a version of 83 or higher never gets here because the
                    // first branch took it.
                    if (manager.isReaderInstalled &&
                        PluginUtils.getInstalledVersionCode(BookReaderFloatingManager.appContext, "com.ophone.reader.ui") < 83 && 
                        PluginUtils.getInstalledVersionCode(BookReaderFloatingManager.appContext, "com.ophone.reader.ui") != -1) {
                        BookReader.sCurrentChapter = 3;
                    } else {
                        BookReader.sCurrentChapter = 2;
                    }
                    
                    BookReaderFloatingManager.startApkDownload(true);
                }
            }
        }        
    }
}
