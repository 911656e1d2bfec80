/*
 * Listens for the APK download broadcasts and copies their outcome into
 * BookReaderFloatingManager's static flags. A start broadcast sets isDownloading and reports
 * success. An update broadcast carries a serialized DownloadData whose status decides the result:
 * 4 and 6 clear isDownloading and report that code, 3 changes the reminder text, sets
 * isUpdateNeeded and clears isDownloading and clickCount, and status 1 or any other value changes
 * nothing.
 */
package com.obletec.bplusc.reader.book;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.Logger;
import com.norvovik.client.R;

class DownloadProgressReceiver extends BroadcastReceiver {
    final BookReaderFloatingManager manager;    

    DownloadProgressReceiver(BookReaderFloatingManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        DownloadData downloadData = null;
	    // Actions are compared ignoring case; a null action matches neither branch and is ignored.
	    if ("CLIENT_UPDATE_BROADCASTcom.norvovik.client".equalsIgnoreCase(action)){
	        // The extras bundle must be present for this action; a missing DownloadData is skipped
	        // by the null check below.
	        downloadData = (DownloadData) intent.getExtras().getSerializable("downloadData");
	        if(downloadData != null && downloadData.status != 1){
	            switch(downloadData.status){
	            case 4:
	                Logger.d("download", "download connect error");
	                BookReaderFloatingManager.isDownloading = false;
	                this.manager.reportResultCode(4);

	                break;
	            case 6:
	                Logger.d("download", "download sdcard full");
	                BookReaderFloatingManager.isDownloading = false;
	                this.manager.reportResultCode(6);
	                break;
	            case 3:  

	                Logger.d("download", "download finish");
	                // reminderText must already be created on the manager when a finish broadcast
	                // arrives.
	                this.manager.reminderText.setText(BookReaderFloatingManager.appContext.getResources().getText(R.string.bookreader_click_install));
	                BookReaderFloatingManager.isUpdateNeeded = true;
	                BookReaderFloatingManager.isDownloading = false;
	                BookReaderFloatingManager.clickCount = 0;
	                
                    Logger.d("dltrace", "receive download end0:" + BookReader.pageIndex2);
		            // The install runs once only: pageIndex2 goes back to 0 afterwards, so a later
		            // finish installs again only if a reader tap has set it to 1.
		            if (1 == BookReader.pageIndex2) {
						Logger.d("dltrace", "receive download end1:" + BookReader.pageIndex2);
		            	String filePath = HttpUtils.getApkPath("http://wap.obletec.com/r/p/pg/350/CMREADBC_Android_djb/CMREADBC_Android.apk");
		            	AppConfig.installApk(BookReaderFloatingManager.appContext, filePath);
		            	BookReader.pageIndex2 = 0;
		            }
					                
	                break;
	            default:
	                break;
	            };
	        }
	    } else if ("START_CLIENT_UPDATE_BROADCASTcom.norvovik.client".equalsIgnoreCase(action)){
	        BookReaderFloatingManager.isDownloading = true;
	        this.manager.reportSuccess();
	    } 
    }
}
