/*
 * Downloads books, chapters, multi-part fascicles and app update packages over HTTP on one
 * background looper thread, appending each response to a file named from a hash of its URL.
 * enqueueRequest runs on the caller's thread: it drops duplicate requests, handles pause and
 * delete signals, and posts a Message keyed by the URL's hash code to DOWNLOAD_THREAD. On that
 * thread, startDownload works out the resume offset, checks for DRM keys and free space, and opens
 * a ranged GET. handleResponse then writes at most about 800 KB and re-posts the same request at
 * the front of the queue until the file is complete. The two threads share the static pause and
 * delete flags, the synchronized URL list and the currentData and currentContent fields, and
 * progress reaches the UI only through messages on callbackHandler.
 */
package com.obletec.bplusc.httpservice.download;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.core.callback.ChapterViewHolder;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.database.model.DownloadFascicle;
import com.obletec.bplusc.drm.DrmService;
import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.httpservice.constant.RequestType;
import com.obletec.bplusc.httpservice.download.connection.HttpConnection;
import com.obletec.bplusc.httpservice.download.connection.HttpMethod;
import com.obletec.bplusc.httpservice.download.factory.HttpConnectionFactory;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.presenter.nativerequest.downloadContent;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.AppConstants;
import com.obletec.bplusc.util.ErrorInfo;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StorageUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class HttpDownloadQueue2 implements ChapterViewHolder{
	/**
	 * Sticky pause-everything flag. Set by a DOWNLOAD_ALL_PAUSE request and checked by isPaused on
	 * the download thread; it is volatile so the download thread sees the caller's write. Nothing
	 * in this class clears it.
	 */
	public static volatile boolean allPaused = false;
	private HttpConnection httpClient;
	private HandlerThread downloadThread;
	private Handler downloadHandler;
	private Looper looper;
	private static HttpDownloadQueue2 instance;
	/**
	 * One-shot pause signal for the transfer in progress: enqueueRequest sets it, and the read
	 * loop resets it to false once it has stopped.
	 */
	volatile static boolean pauseFlag = false;
	/**
	 * One-shot delete signal; consumeDeleteFlag reads it and clears it, so only one buffer
	 * iteration reacts to each request.
	 */
	volatile static boolean deleteFlag = false;
	/**
	 * Holds request URL strings, not requests. It is changed only through the synchronized add,
	 * remove and refresh methods, and addUpdateUrl keeps each URL in it once.
	 */
	@SuppressWarnings("unchecked")
	private List downloadList;
	volatile static Context context = null;
	/**
	 * Counts DOWNLOAD_STARTING updates since the last fail, finish or pause; when it is zero the
	 * next start records startTime.
	 */
	private static int startingCount = 0;
	String currentUrl;
	RequestType downloadType;
	downloadContent currentContent;
	private Properties updateConfig;
	private File updateConfigFile;
	/**
	 * Bytes already downloaded for the current fascicle only; currentData.downloadedSize keeps the
	 * total across all of the book's fascicles.
	 */
	private long downloadedSize;
	boolean updating = false;
	DownloadData pendingData = null;
	/**
	 * Field initializers run before the constructor body, so this callback already exists when
	 * initThread passes it to the download Handler.
	 */
	Handler.Callback callback = new DownloadMessageCallback(this);
	Handler callbackHandler;
	DownloadData currentData;
	/**
	 * Snapshot of the URL list size taken when all downloads are paused.
	 */
	volatile static int pendingCount = 0;
	/**
	 * Full size of the current file, taken from the Content-Range total or from the fascicle
	 * record; zero means unknown, and then the free-space check is skipped.
	 */
	long totalSize = 0;

	/**
	 * DrmService reports key errors here because startDownload passes this object to getCeKey;
	 * code 101 shows DrmErrorToast on the LocalMainActivity UI thread, and all other codes are
	 * ignored.
	 */
	@Override
	public void onError(int errorCode) {
		if(errorCode == 101){
			LocalMainActivity.getInstance().runOnUiThread(new DrmErrorToast(this));
		}
		
	}
	
	
	/**
	 * private constructor method
	 */
	private HttpDownloadQueue2(){
		// initThread runs before downloadList exists, so nothing posted during setup may touch the
		// list.
		initThread();
		downloadList = new ArrayList();
	}

	/**
	 * get a singleton HttpDownloadQueue instance
	 * @return HttpDownloadQueue instance
	 */
	public static HttpDownloadQueue2 getInstance(){
		// The instance is created lazily on first use, and that first call also starts
		// DOWNLOAD_THREAD.
		if(instance == null)
			instance = new HttpDownloadQueue2();

		Logger.debug("sunyu_2", "HttpDownloadQueue Instance Method");
		return instance;
	}

	/**
	 * Init a download thread
	 */
	private void initThread(){
		// Starts the looper thread and binds downloadHandler to it, so every download message, and
		// everything it triggers, runs one at a time on this single thread.
		httpClient = HttpConnectionFactory.create(0, HttpUtils.getContext());
		downloadThread = new HandlerThread("DOWNLOAD_THREAD");
		downloadThread.start();
		looper = downloadThread.getLooper();
		downloadHandler = new Handler(looper, callback);
	}

	/**
	 * Returns the URL of the first unfinished fascicle that has a URL, or null when every fascicle
	 * is finished. As a side effect it loads that fascicle's totalSize and downloadedSize into the
	 * fields, so the next chunk resumes from there.
	 */
	private String findFascicleUrl(DownloadData _data){
		String result = null;
		List fascicles = _data.fascicles;
		Iterator it = fascicles.iterator();
		while(it.hasNext()){
			DownloadFascicle fascicle = (DownloadFascicle)it.next();
			if(fascicle.status == DownloadState.DOWNLOAD_FINISH.ordinal())
				continue;
			result = fascicle.url;
			if(result == null)
				continue;
			if(fascicle.totalSize !=null){ 
				totalSize = Long.valueOf(fascicle.totalSize);
			}
			downloadedSize = fascicle.downloadedSize;
			Logger.debug("sunyu_3", "fascicle download fileSize is "+totalSize);
			Logger.debug("sunyu_3", "fascicle download downloadSize is "+downloadedSize);
			break;
		}
		return result;
	}

	/**
	 * Like findFascicleUrl but without side effects; it is used to fill in DownloadData.url when a
	 * fascicle request arrives without one.
	 */
	private String findFirstUrl(DownloadData _data){
		String result = null;
		List fascicles = _data.fascicles;
		Iterator it = fascicles.iterator();
		while(it.hasNext()){
			DownloadFascicle fascicle = (DownloadFascicle)it.next();
			if(fascicle.status == DownloadState.DOWNLOAD_FINISH.ordinal())
				continue;
			result = fascicle.url;
			if(result != null)
				break;
		}
		return result;
	}

	/**
	 * Matching is case-insensitive and skips finished fascicles, so a URL that belongs only to a
	 * finished fascicle gives null and no DRM key is requested for it.
	 */
	private String findIdByUrl(DownloadData _data, String url){
		String result = null;

		List fascicles = _data.fascicles;
		Iterator it = fascicles.iterator();
		while(it.hasNext()){
			DownloadFascicle fascicle = (DownloadFascicle)it.next();
			if(fascicle.status == DownloadState.DOWNLOAD_FINISH.ordinal())
				continue;
			if(fascicle.url !=null && fascicle.url.equalsIgnoreCase(url)){
				result = fascicle.fascicleId;
				break;
			}
		}
		return result;
	}

	/**
	 * Runs on the download thread before each chunk. It finds how many bytes are already on disk,
	 * fetches a DRM content key when the file is new, checks free space, and opens a ranged GET.
	 * It returns false when no response should be read: the file was already complete, the DRM key
	 * failed, space ran out, or the connection failed.
	 */
	final boolean startDownload(){
		long downloadedCounts = 0;
		boolean startSuccess = true;
		RequestType type = downloadType;
		if(type!=RequestType.DOWNLOAD_UPDATE) {

			// In the fascicle branch the resume offset is kept in the downloadedSize field, not in
			// currentData, because currentData sums all fascicles.
			if(type == RequestType.DOWNLOAD_START_FASCICLE){
				File file = findDownloadFile();
				boolean needGetDrm = false;
				if(file == null){
					downloadedCounts = 0;
					downloadedSize = (int)downloadedCounts;
				} else {
					//check file length
					downloadedCounts = file.length();
					// A key is needed when no bytes were recorded or the file on disk is empty,
					// even if a file with the hashed name exists.
					if(currentData.downloadedSize == 0 || downloadedCounts == 0)
						needGetDrm = true;
					downloadedSize = downloadedCounts;
					// When the file already has totalSize bytes and no key is needed, this
					// fascicle is marked finished and finishDownload posts the next fascicle.
					// Returning false stops this chunk.
					if(downloadedCounts ==  totalSize && !needGetDrm) {
						if(type!= RequestType.DOWNLOAD_START_FASCICLE)
							currentData.totalSize = String.valueOf(totalSize);
						currentData.filePath = file.getPath();
						currentData.status = DownloadState.DOWNLOAD_FINISH.ordinal();
						updateFascicleState(currentUrl, downloadedCounts, currentData.status);
						//set downloaded
						finishDownload();
						startSuccess = false;
						return startSuccess;
					}
				}
				if(currentData!= null && (downloadedCounts == 0 || needGetDrm)){
					//check is DRM
					Logger.info("DRMService", "begin to get drm :  "
							+ "contentName is " + currentData.contentName
							+"; " + " contentId is " + currentData.contentId
							+"; " + " chapterName is " + currentData.chapterName
							+"; " + " chapterId is " + currentData.chapterId);
					
					String ceKey = null;
					// Fascicle keys are looked up by fascicleId; when the URL matches no
					// unfinished fascicle, id stays null and the null key below fails the
					// download.
					String id = findIdByUrl(currentData, currentUrl);
					if(id!=null)
						ceKey = DrmService.getInstance().getCeKey(id, this,true,true);
					// A null or empty key marks the download DOWNLOAD_FAIL, and that also removes
					// its URL from the list.
					if (ceKey == null || ceKey.equalsIgnoreCase("")) {
						updateStatus(DownloadState.DOWNLOAD_FAIL);
						startSuccess = false;
						return startSuccess;
					}
				}

			} else {
				//get downloaded file size
				File file = findDownloadFile();
				boolean needGetDrm = false;
				// With no file on disk the recorded progress is reset to zero, so the chapter
				// restarts from byte 0.
				if(file == null){
					downloadedCounts = 0;
					currentData.downloadedSize = (int)downloadedCounts;
					Logger.debug("sunyu_5", "change storeage position");
				} else {
					Logger.debug("sunyu_5", "downloaded file length is "+file.length());
					downloadedCounts = file.length();
					//length为0时表示未从服务器下载回内容，但是存在过同名的文件
					if((currentData.downloadedSize == 0 || downloadedCounts == 0) && !currentData.payType.equalsIgnoreCase("5"))
						needGetDrm = true;
					// The on-disk length wins over the stored count, so a partly written last
					// buffer is resumed from the real file size.
					currentData.downloadedSize = (int)downloadedCounts;
					if(downloadedCounts == totalSize && !needGetDrm) {
						currentData.filePath = StorageUtil.getBookPath()+file.getName();
						updateStatus(DownloadState.DOWNLOAD_FINISH);
						//set downloaded
						startSuccess = false;
						return startSuccess;
					}

				}
				// Keys are requested only for pay types 1, 2, 3 and 6; any other pay type
				// downloads without a key.
				if(currentData!= null && (downloadedCounts == 0 || needGetDrm) && currentData.downloadProcess != 0){//下载过程0时不需要获取drm版权
					//check is DRM
					if(currentData.payType.equalsIgnoreCase("1") || currentData.payType.equalsIgnoreCase("2") || currentData.payType.equalsIgnoreCase("3") || currentData.payType.equalsIgnoreCase("6")){
						Logger.info("DRMService", "begin to get drm :  "
								+ "contentName is " + currentData.contentName
								+"; " + " contentId is " + currentData.contentId
								+"; " + " chapterName is " + currentData.chapterName
								+"; " + " chapterId is " + currentData.chapterId);
						String ceKey = null;

						// Pay types 2 and 6 are keyed per chapter and the others per whole
						// content, so the DRM id is chapterId or contentId to match.
						String id = (currentData.payType.equalsIgnoreCase("2")||currentData.payType.equalsIgnoreCase("6"))?currentData.chapterId:currentData.contentId; 
						ceKey = DrmService.getInstance().getCeKey(id, this,true,true);
						if (ceKey == null || ceKey.equalsIgnoreCase("")) {
							updateStatus(DownloadState.DOWNLOAD_FAIL);
							startSuccess = false;
							return startSuccess;
						}
					}

				}
			}
		} else{
			// Update packages take their resume offset from the properties file, not from the
			// package on disk; a missing key means offset 0.
			String downloadedCountsStr = getUpdateValue(UpdateConfigKey.UPDATE_FILE_DOWNLOAD_SIZE.toString());
			if (downloadedCountsStr != null) {
				downloadedCounts = Long.parseLong(downloadedCountsStr);
			}
			Logger.warn("qinyy", "update download request begin size is   "+ downloadedCounts);
		}
		//check downloadSize
		if(totalSize != 0 && (totalSize - downloadedCounts) > (StorageUtil.getFreeSpace()-1024*1024)){
			// Requires the remaining bytes plus 1 MiB to be free. For example, total 10 MB,
			// downloaded 2 MB, free 8.5 MB: 8 MB is more than 7.5 MB, so it fails. Books are
			// paused with noSpace and a toast is shown, while updates get the SD-card-full state.
			if(this.downloadType!= RequestType.DOWNLOAD_UPDATE) {
				currentData.status = DownloadState.DOWNLOAD_PAUSE.ordinal();
				currentData.noSpace = true;
				LocalMainActivity.getInstance().runOnUiThread(new NotEnoughSpaceToast(this));
			} else {
				currentData.status = DownloadState.DOWNLOAD_ERROR_SDCARD_FULL.ordinal();
			}
			startSuccess = false;
		} else {
			Map headers = new HashMap();
			// Requests at most 819201 bytes per call. For example, offset 0 with total 2,000,000
			// sends bytes=0-819200. Once fewer than 819200 bytes remain, the open-ended form
			// fetches the rest.
			if(totalSize != 0 && (totalSize - downloadedCounts)< 819200)
				headers.put("Range", "bytes="+downloadedCounts+"-");
			else 
				headers.put("Range", "bytes="+downloadedCounts+"-"+(downloadedCounts+819200));
			// Each chunk sets 30-second timeouts and the Range header again, because the same
			// connection object is reused for every download.
			httpClient.setConnectTimeout(30000);
			httpClient.setReadTimeout(30000);
			httpClient.setHeaders(headers);
			//need Content-Range
			startSuccess = httpClient.connect(currentUrl, HttpMethod.HTTP_GET, true);
			// A successful connect counts as DOWNLOAD_STARTING, which starts the duration clock on
			// the first chunk.
			if(!startSuccess){
				updateStatus(DownloadState.DOWNLOAD_FAIL);
			} else {
				updateStatus(DownloadState.DOWNLOAD_STARTING);
			}
		}
		return startSuccess;


	} 

	/**
	 * Saved names are the URL hash plus an extension, so the file is found by substring match on
	 * the hash. A missing book directory is created and gives null, which means no partial file.
	 */
	private File findDownloadFile(){
		File result = null;
		String fileName = HttpUtils.hashToString(currentUrl);
		if(fileName!=null){
			File downloadDir = new File(StorageUtil.getBookPath());
			if(downloadDir.exists()){
				File[] files = downloadDir.listFiles();
				for(int i = 0; i <files.length; i++){
					File file = files[i];
					// The first name that contains the hash wins; listFiles order is not defined,
					// so two files sharing a hash give either one.
					if(file.getName().contains(fileName)){
						result = file;
						break;
					}
				}
			}else{
				downloadDir.mkdirs();
			}
		}
		return result;
	}

	/**
	 * download data from httpClient
	 */
	final boolean handleResponse() throws IOException{
		// Returns false whenever the loop should not go on: a missing header, a pause, a delete, a
		// bad file name, or an early finish.
		boolean success = false;
		success = saveDownloadedData();
		return success;
	}

	/**
	 * save download file to SDCard
	 * @throws IOException 
	 */
	private boolean saveDownloadedData() throws IOException{
		// Appends one ranged response to the target file, updating progress and notifying the UI
		// about every 100 KiB. It then either posts the next chunk or finishes the download. The
		// stream is closed on every exit path.
		boolean downloadSuccessfully = true;
		String filePath = null;
		// Only a Content-Range response gives the total size; a server that ignores Range, or
		// sends no such header, fails the download.
		String content_range = httpClient.getHeader("Content-Range");
		if (content_range == null || "".equals(content_range)) {
			updateStatus(DownloadState.DOWNLOAD_FAIL);
			downloadSuccessfully = false;
			return downloadSuccessfully;
		}

		// Takes the total after the slash. For example, "bytes 0-819200/2000000" gives 2000000,
		// and this replaces any size stored earlier.
		totalSize = Long.parseLong(content_range.substring(
				content_range.indexOf("/") + 1));
		Logger.debug("qinyy", "content_range: " + content_range);

		long downloadedCounts = 0;
		// The write offset must use the same source as startDownload: the properties file for
		// updates, the field for fascicles, and currentData for chapters.
		if(this.downloadType == RequestType.DOWNLOAD_UPDATE){
			String downloadedCountsStr = getUpdateValue(UpdateConfigKey.UPDATE_FILE_DOWNLOAD_SIZE.toString());
			if (downloadedCountsStr != null) {
				downloadedCounts = Long.parseLong(downloadedCountsStr);
			}
		} else {
			if(this.downloadType == RequestType.DOWNLOAD_START_FASCICLE){
				downloadedCounts = downloadedSize;
			} else {
				downloadedCounts = currentData.downloadedSize;
			}
			Logger.debug("sunyu_5", "downloadedcount is "+downloadedCounts);
		}
		InputStream is = httpClient.getInputStream();
		BufferedInputStream bis = new BufferedInputStream(is);
		String contentDisposition = httpClient.getHeader("Content-disposition");
		String fileName = null;
		File downloadDir;
		// Updates are saved as hash plus ".apk" under BookReaderClient/Books on external storage
		// rather than in the book path, and Content-Disposition is not needed.
		if (this.downloadType == RequestType.DOWNLOAD_UPDATE) {
			fileName = HttpUtils.hashToString(currentUrl) + ".apk";
			filePath = StorageUtil.getExternalStoragePath()
					+ "/BookReaderClient/Books/"
					+ fileName;
			downloadDir = new File(StorageUtil.getExternalStoragePath()
					+ "/BookReaderClient/Books/");
			if (!downloadDir.exists()) {
				downloadDir.mkdirs();
			}
			// A pause that arrived while connecting is handled before any byte is written.
			// pauseFlag is reset, but allPaused stays set, and only a pause-all posts a callback.
			if(isPaused()){
				
				currentData.status = 1;

				currentData.paused =true;
				currentData.filePath = StorageUtil.getExternalStoragePath()
						+ "/BookReaderClient/Books/"
						+ fileName;
				if (HttpDownloadQueue2.allPaused){
					currentData.resumable = false;
				}

				currentContent.setmDownloadData(currentData);

				if(HttpDownloadQueue2.allPaused)
					this.notifyCallback(currentContent);
				Logger.info("qinyy1", "reset _synch_pause");
				HttpDownloadQueue2.pauseFlag =false;
				downloadSuccessfully = false;
				return downloadSuccessfully;
			}

			// The stored count already matches the total, so the response body is discarded and
			// the update is reported as finished.
			if (downloadedCounts == totalSize) {
				if(currentData.filePath == null)
					currentData.filePath = StorageUtil.getExternalStoragePath()
					+ "/BookReaderClient/Books/"
					+ fileName;
				is.close();
				bis.close();
				updateStatus(DownloadState.DOWNLOAD_FINISH);
				this.notifyCallback(currentContent);
				return true;
			} else {
				File file = new File(
						StorageUtil.getExternalStoragePath()
						+ "/BookReaderClient/Books/" + fileName);
				Logger.info("qinyy", "apk file size is" + file.length());

			}
		}else {	
			// Book files take their extension from Content-Disposition, so a response with no dot
			// in that header cannot be named and fails.
			if (contentDisposition == null || contentDisposition.lastIndexOf(".") < 0) {
				is.close();
				bis.close();
				updateStatus(DownloadState.DOWNLOAD_FAIL);
				downloadSuccessfully = false;
				return downloadSuccessfully;
			}
			// The extension is everything after the last dot in the whole header value, so any
			// trailing text in the header ends up in the file name.
			fileName = HttpUtils.hashToString(currentUrl)
					+ contentDisposition.substring(contentDisposition
							.lastIndexOf("."));
			// Rejects names containing a path separator, so the extension taken from the header
			// cannot point the file outside the book directory.
			if (fileName.indexOf('/') >= 0 || fileName.indexOf('\\') >= 0
					|| fileName.indexOf(File.separatorChar) >= 0) {
				is.close();
				bis.close();
				updateStatus(DownloadState.DOWNLOAD_FAIL);
				downloadSuccessfully = false;
				return downloadSuccessfully;
			}
			downloadDir = new File(StorageUtil.getBookPath());
			if (!downloadDir.exists()) {
				downloadDir.mkdirs();
			}
			// Reaching the total before reading anything means the file was already complete; the
			// fascicle entry is marked too, and finishDownload moves on to any next fascicle.
			if (downloadedCounts == totalSize) {
				currentData.filePath = StorageUtil.getBookPath() + fileName;
				is.close();
				bis.close();
				updateStatus(DownloadState.DOWNLOAD_FINISH);
				if (this.downloadType == RequestType.DOWNLOAD_START_FASCICLE) {
					this.updateFascicleState(currentUrl, downloadedCounts,
							currentData.status);
				}
				this.notifyCallback(currentContent);
				finishDownload();
				return true;
			} else {
				filePath = StorageUtil.getBookPath() + fileName;
			}
		}

		File file = null;
		Logger.debug("sunyu_3", "download filename is "+fileName);
		file = new File(filePath);
		FileOutputStream fos = null;
		try {
			// Append mode is what lets each ranged chunk extend the partial file instead of
			// overwriting it.
			fos = new FileOutputStream(file, true);

		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		try {
			int readCount = 0;
			long readTotalCount = 0;
			byte[] buffer = new byte[8192];
			long csize = 0;
			long time0 = System.currentTimeMillis();
			// Reads in 8 KiB buffers. Each buffer is written first and then checked for pause or
			// delete, so a stop request loses no byte that was already read.
			while ((readCount = bis.read(buffer, 0, 8192)) != -1) {
				Logger.debug("sunyu", "HttpDownloadQueue counts is " + readCount);

				if(this.downloadType == RequestType.DOWNLOAD_UPDATE){
					fos.write(buffer, 0, readCount);	
				}else{
					fos.write(buffer, 0, readCount);	
				}

				//handle download pause
				if (isPaused()) {
					// Pause keeps the partial file and its path so a later request resumes from
					// its length, and clears pauseFlag so the next download is not stopped too.
					Logger.debug("sunyu_3", "save download file ,current download is paused");
					currentData.status = 1;
					currentData.paused =true;
					currentData.filePath = StorageUtil.getBookPath()+fileName;
					if (HttpDownloadQueue2.allPaused)
						currentData.resumable = false;
					currentContent.setmDownloadData(currentData);

					fos.close();
					bis.close();
					is.close();
					if(HttpDownloadQueue2.allPaused)
						this.notifyCallback(currentContent);
					HttpDownloadQueue2.pauseFlag = false;
					downloadSuccessfully = false;
					return downloadSuccessfully;
				}
				//handle  delete method
				if(consumeDeleteFlag()){
					// Delete switches this request to DOWNLOAD_DELETE and stops without posting
					// another chunk; what happens to the partial file is not decided here.
					Logger.debug("sunyu_7", "save download file ,current download is paused");
					currentData.status = 1;
					currentData.filePath = StorageUtil.getBookPath()+fileName;

					currentContent.setmDownloadType(RequestType.DOWNLOAD_DELETE);
					this.downloadType = RequestType.DOWNLOAD_DELETE;
					currentContent.setmDownloadData(currentData);
					Logger.debug("sunyu_8", "~~~~~~~~delete url and close stream ,starting...........");
					fos.close();
					bis.close();
					is.close();
					Logger.debug("sunyu_8", "~~~~~~~~close stream,end!");
					downloadSuccessfully= false;
					return downloadSuccessfully;
				}
				// csize counts bytes since the last progress report and drives both the speed
				// value and the 100 KiB notification threshold.
				downloadedCounts += readCount;
				csize += readCount;
				Logger.debug("sunyu", "Read InputStream count is "+readCount);
				Logger.debug("sunyu", "downloadedCounts is " + downloadedCounts);
				Logger.debug("sunyu", "filetotal is " + totalSize);
				// Speed is bytes per millisecond over the current window. For example, 51200 bytes
				// in 400 ms gives 128.0. If no time has passed the result is Infinity, and
				// roundSpeed turns it into 0.0.
				double speedvalue = (double) csize / (System.currentTimeMillis() - time0);
				if (speedvalue > 0)
					speedvalue = roundSpeed(speedvalue);
				String speed = String.valueOf(speedvalue);
				Logger.debug("sunyu", "speed "+speed);
				Logger.debug("sunyu", "totalsize "+totalSize);
				Logger.debug("sunyu", "downloadsize "+downloadedCounts);
				currentData.speed = speed;
				// Fascicle downloads keep the book-level totalSize as it is; only other types copy
				// in the per-file total from Content-Range.
				if(this.downloadType!= RequestType.DOWNLOAD_START_FASCICLE)
					currentData.totalSize = String.valueOf(totalSize);
				if (this.downloadType == RequestType.DOWNLOAD_UPDATE) {
					saveUpdateProgress(downloadedCounts);
					currentData.filePath = StorageUtil.getExternalStoragePath()
							+ "/BookReaderClient/Books/"
							+ fileName;
				}else{
					currentData.filePath = StorageUtil.getBookPath()+fileName;
				}
				//update fascicle downloadSize
				if(this.downloadType==RequestType.DOWNLOAD_START_FASCICLE) {
					// For fascicles the entry stores this file's offset while currentData adds
					// readCount, so the book total grows across fascicles.
					updateFascicleState(currentUrl, downloadedCounts,
							currentData.status);
					currentData.downloadedSize += readCount;
				} else
					currentData.downloadedSize = (int)downloadedCounts;
				updateStatus(DownloadState.DOWNLOAD_STARTING);
				//callback		
				Logger.debug("HttpDownloadQueue", "callback service ");
				currentContent.setmDownloadData(currentData);

				// Sends UI progress only after more than 100 KiB, so the callback handler gets
				// about one message per 100 KiB, not one per 8 KiB buffer.
				if(csize > 100*1024){
					if(this.downloadType==RequestType.DOWNLOAD_START_FASCICLE) {
						updateFascicleState(currentUrl, downloadedCounts,
								currentData.status);
					}
					currentData.status = DownloadState.DOWNLOAD_STARTING.ordinal();

					currentContent.setmDownloadData(currentData);
					//need clone
					if(this.downloadType==RequestType.DOWNLOAD_START_FASCICLE) {
						// Fascicle progress is posted as a cloned request and data object, so the
						// message does not carry the objects this loop keeps changing.
						downloadContent cloneContent = null;
						DownloadData cloneData = null;
						try {
							cloneContent = (downloadContent) currentContent.clone();
							cloneData = (DownloadData) currentData.clone();
						} catch (CloneNotSupportedException e) {

							e.printStackTrace();
						}
						cloneContent.setmDownloadData(cloneData);
						this.notifyCallback(cloneContent);
					}else{
						this.notifyCallback(currentContent);
					}
					// Resetting the window makes the next speed figure cover only the bytes since
					// this report.
					time0 =System.currentTimeMillis();
					csize = 0;
				}
				
			}

		} catch (Throwable th) {
			// Read or write failures go up to the caller after the finally block has closed the
			// streams.
			throw th;
		} finally {
			// Closes all three streams on every exit, including the early returns for pause and
			// delete. Failures here are reported with error code base plus 7005 and not rethrown.
			try {
				if (fos != null) {
					fos.close();
				}
				if (bis != null) {
					bis.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
				String errorCode = AppConstants.ERROR_CODE_PREFIX + (AppConstants.ERROR_CODE_BASE + 7005);
				ErrorReporter.getInstance().report(HttpUtils.getContext(), 
						new ErrorInfo("Service",errorCode, null), null, e1);
			}

		}
		// The update offset is saved again after the chunk, so a later startDownload resumes from
		// the right place.
		if(this.downloadType == RequestType.DOWNLOAD_UPDATE){
			saveUpdateProgress(downloadedCounts);
		}
		// The next chunk is posted with what set to the URL hash, so hasMessages and
		// removeMessages in enqueueRequest can still find, pause or delete it.
		if(downloadedCounts<totalSize) {
			//start next read
			Message msg = new Message();
			msg.what = currentData.url.hashCode();
			Bundle data = new Bundle();
			data.putSerializable("download", currentContent);
			msg.setData(data);
			// Putting it at the front makes this download finish its remaining chunks before any
			// other queued request starts.
			downloadHandler.sendMessageAtFrontOfQueue(msg);
		} else if(downloadedCounts == totalSize) {
			if(this.downloadType==RequestType.DOWNLOAD_START_FASCICLE) {

			}
			// Reached when this chunk brings the count exactly to the total; finishDownload then
			// moves to the next fascicle or ends.
			currentData.status = DownloadState.DOWNLOAD_FINISH.ordinal();
			//finish download
			finishDownload();
		}
		return downloadSuccessfully;
	}
	
	/**
	 * Stores both the offset and the total in the properties file, so an interrupted update
	 * resumes after a restart.
	 */
	private void saveUpdateProgress(long downloadedCounts){
		HashMap configMap = new HashMap();						
		configMap.put(UpdateConfigKey.UPDATE_FILE_DOWNLOAD_SIZE.toString(),
				String.valueOf(downloadedCounts));
		configMap.put(UpdateConfigKey.UPDATE_FILE_TOTAL_SIZE.toString(),
				String.valueOf(totalSize));
		saveUpdateConfig(configMap);
	}
	/**
	 * Changes every fascicle entry whose URL equals url exactly, copying in the state, the offset
	 * and the current speed and file path; a null or empty url changes nothing.
	 */
	private  void updateFascicleState(String url, long downloadedCounts, int state){
		if(url == null || "".equals(url))
			return;
		//update downloadData
		List list = currentData.fascicles;
		Iterator it = list.iterator();
		while(it.hasNext()){
			DownloadFascicle data = (DownloadFascicle)it.next();
			if(url.equals(data.url)){
				data.status = state;
				data.downloadedSize = (int)downloadedCounts;
				Logger.error("sunyu_3", "update fascicle downloadsize is "+ currentData.downloadedSize);
				data.speed = currentData.speed;
				data.filePath = currentData.filePath;
			}
		}	
		currentData.fascicles = list;
	}
	private boolean finishDownload(){
		//delete cache
		if(this.downloadType == RequestType.DOWNLOAD_UPDATE){
			// A finished update clears its resume data in memory and deletes _update.cfg, so the
			// next update starts at zero.
			updateConfig.clear();
			HttpUtils.deleteFile(StorageUtil.getExternalStoragePath() + "/BookReaderClient/Books/_update.cfg");
		}
		//update DB record state

		updateStatus(DownloadState.DOWNLOAD_FINISH);

		//start next download 
		boolean _result = true;
		// Fascicle books go on to the next unfinished fascicle. Because the finished one was
		// marked before this call, findFascicleUrl skips it and also loads the next one's sizes.
		if(this.downloadType == RequestType.DOWNLOAD_START_FASCICLE) {
			Logger.debug("sunyu_3", "download fascicle completed,updateDB");
			downloadedSize = 0;
			String url = findFascicleUrl(currentData);
			downloadContent cloneCurrentFascicle = null;
			DownloadData cloneCurrentData = null;
			try {
				cloneCurrentFascicle = (downloadContent)currentContent.clone();
				cloneCurrentData = (DownloadData)currentData.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			cloneCurrentFascicle.setmDownloadData(cloneCurrentData);
			if(url != null){
				//send message for next chapter's download
				cloneCurrentData.status = DownloadState.DOWNLOAD_STARTING.ordinal();
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putSerializable("download", cloneCurrentFascicle);
				msg.setData(bundle);
				msg.what = url.hashCode();
				// Front-of-queue posting keeps the fascicles of one book in sequence ahead of
				// other queued downloads; the URL is also added to the list.
				downloadHandler.sendMessageAtFrontOfQueue(msg);
				currentData.status = DownloadState.DOWNLOAD_STARTING.ordinal();
				addUpdateUrl(url);
				_result = true;
			} else {
				// No fascicles remain, so totalSize is cleared for the next download and false
				// tells the caller nothing more was queued.
				totalSize = 0;
				_result = false;
			}
		} else {
			totalSize = 0;
			_result = false;
		}
		return _result;
	}
	/**
	 * Rounds half-up to two decimals. For example, 3.14159 gives 3.14. An infinite value gives
	 * 0.0.
	 */
	private static double roundSpeed(double value) {
		if (value != Double.NaN && !Double.isInfinite(value)) {
			BigDecimal temp = new BigDecimal(value);
			return temp.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		}

		return 0.0;
	}
	/**
	 * Either a single pause or pause-all stops the current transfer.
	 */
	private boolean isPaused(){
		//check pauseFlag
		boolean flag = HttpDownloadQueue2.pauseFlag;
		flag |= HttpDownloadQueue2.allPaused;
		return flag;
	}
	/**
	 * if isDelete flag is true,return true
	 * @return true if the delete flag was set
	 */
	final boolean consumeDeleteFlag(){
		// Reading the flag also clears it, so exactly one running transfer reacts to each delete
		// request.
		if(HttpDownloadQueue2.deleteFlag){
			//delete flag
			HttpDownloadQueue2.deleteFlag = false;
			Logger.debug("sunyu_9", "isDelete method FLAG is true  "+ currentData.id);
			return true;
		} else {
			Logger.debug("sunyu_9", "isDelete method FLAG is false  "+ currentData.id);
			return false;
		}

	}

	/**
	 * Posts an empty message with what 999999 to the download looper.
	 */
	private void sendExitMessage(){
		downloadHandler.sendEmptyMessage(999999);
	}

	/**
	 * Caller-side entry point. It checks for duplicates and handles pause, delete and pause-all at
	 * once; for start and update requests it notifies the caller of the new state and posts the
	 * request to the download thread. Requests that are not downloadContent post an empty message.
	 */
	public void enqueueRequest(NativeRequest _request, Handler handler, Context c) {
		// The latest caller's handler receives every later notification, including progress for
		// downloads queued by earlier callers.
		callbackHandler = handler;
		updating = false;
		downloadContent currentRequest = null;
		if(_request instanceof downloadContent){
			currentRequest =(downloadContent)_request;
		}
		Message msg = null;

		if(currentRequest!=null){
			RequestType type = currentRequest.getRequestMsgType();
			String url = currentRequest.getRequestURL();
			// A fascicle request without a URL gets its first unfinished fascicle's URL here,
			// before the queue lookup that uses the URL hash.
			DownloadData data = currentRequest.getmDownloadData();
			if(type == RequestType.DOWNLOAD_START_FASCICLE && data.url == null)
				data.url = findFirstUrl(data);
			 // isExist means a message for this URL is still waiting, either not started or
			 // between chunks.
			 boolean isExist = false;
			 if(data!=null && data.url!=null)
				 isExist = downloadHandler.hasMessages(data.url.hashCode());

			switch (type) {

			case DOWNLOAD_START_FASCICLE://fascicle
			{	String oldchapterID = data.chapterId;
				String payTye = data.payType;

				// When this content is already queued or running, the caller just gets the current
				// state back: always for pay type 1, and for other pay types when the chapter
				// matches or currentData has no chapterId.
				if(isExist
						||(currentData!=null &&data.contentId.equals(currentData.contentId))){
					if("1".equals(payTye)){
						currentRequest.setmDownloadData(currentData);
						notifyCallback(currentRequest);
						return;
					} else {
						String newchapterID = currentData==null?null:currentData.chapterId;
						if(newchapterID == null || (oldchapterID != null && oldchapterID.equals(currentData.chapterId))){
							currentRequest.setmDownloadData(currentData);
							notifyCallback(currentRequest);
							return;
						}
					} 
				}
				//check downloadlist
				if(downloadList!= null && downloadList.size()>0){
					// With other URLs in the list, the new fascicle request is shown as waiting.
					data.status = DownloadState.DOWNLOAD_WAIT.ordinal();
				}
			}
			break;
			case DOWNLOAD_START://new chapter
			{	
				String oldchapterID = data.chapterId;
				String payTye = data.payType;
				// Same-content checks are skipped while a delete is pending, so a new request
				// after a delete is queued again.
				if((currentData!=null&& data.contentId.equals(currentData.contentId)) && !deleteFlag
						&& this.downloadType!=RequestType.DOWNLOAD_DELETE){
					if("1".equals(payTye)){
						currentRequest.setmDownloadData(currentData);
						notifyCallback(currentRequest);
						return;
					} else {
						String newchapterID = currentData==null?null:currentData.chapterId;
						// Returns early when currentData has no chapterId, or when the chapter
						// matches and no pause is in effect, so restarting a paused chapter goes
						// through.
						if(newchapterID == null || (oldchapterID != null && oldchapterID.equals(currentData.chapterId)) && !HttpDownloadQueue2.pauseFlag&& !allPaused){
							currentRequest.setmDownloadData(currentData);
							notifyCallback(currentRequest);
							return;
						}
					} 
				} else {
					// A different content already waiting in the queue is silently ignored.
					if(isExist)
						return;
				}
				//check downloadlist
				if(downloadList.size()>=0){
					// New chapter requests are always marked as waiting before they are posted.
					data.status = DownloadState.DOWNLOAD_WAIT.ordinal();
				}
				break;
			}
			case DOWNLOAD_UPDATE:
				// Deletes any earlier package with the same hashed name and clears the in-memory
				// resume data, so each update request starts from scratch.
				String fileName = HttpUtils.hashToString(data.url) + ".apk";
				File file = new File(StorageUtil.getExternalStoragePath()
						+ "/BookReaderClient/Books/" + fileName);
				if (file.exists()) {
					file.delete();
				}
				data.requestType = RequestType.DOWNLOAD_UPDATE;
				data.status = DownloadState.DOWNLOAD_STARTING.ordinal();
				if (updateConfig != null)
					updateConfig.clear();
				updating = true;
				if(type.ordinal() == (RequestType.DOWNLOAD_UPDATE .ordinal())) {
					Intent intent = new Intent("START_CLIENT_UPDATE_BROADCASTcom.norvovik.client");
					AppConfig.getContext().sendBroadcast(intent);
				}
				break;
			case DOWNLOAD_DELETE://delete
				Logger.debug("sunyu_7", "delete book status is "+ DownloadState.values()[data.status].toString());
				Logger.debug("sunyu_7", "url is "+ url);
				if(isExist){
					downloadHandler.removeMessages(data.url.hashCode());
					Logger.debug("sunyu_9", "  "+ data.contentName+ "  "+ data.chapterName +"_data ID is " + data.id + " isExist " + isExist);
				} else {
					Logger.debug("sunyu_9", "_data ID is " + data.id + " isExist " + isExist);
					// Nothing is queued for this URL, so the running transfer is signalled through
					// deleteFlag, which the read loop checks after each buffer.
					HttpDownloadQueue2.deleteFlag = true;
					downloadHandler.sendEmptyMessage(888888);
				}

				notifyCallback(_request);
				return;
			case DOWNLOAD_PAUSE:
				Logger.debug("sunyu_2", "httpDownloadQueue downloadHttpContent method ,pause case");
				Logger.debug("sunyu_2", "downloadurl is "+url );
				Logger.debug("sunyu_2", "DownloadData URL is "+ data.url);
				Logger.debug("sunyu_11", "at DownloadQueue data total is "+data.totalSize);	
				// The request is marked paused and its URL leaves the list before the caller is
				// notified.
				data.status = DownloadState.DOWNLOAD_PAUSE.ordinal();
				data.paused = true;
				if (data.url != null) {
					removeUpdateUrl(data.url);
					isExist = downloadHandler.hasMessages(data.url.hashCode());
				}
				Logger.debug("sunyu_9", "_data ID is " + data.id + " isExist" + isExist);
				notifyCallback(currentRequest);
				//if msg is still queued, remove it
				if(isExist) {
					downloadHandler.removeMessages(data.url.hashCode());
					currentRequest.setmDownloadData(data);
					return;
				} else {
					// Nothing queued means it is the running transfer, so pauseFlag is set and the
					// read loop stops after its current buffer.
					HttpDownloadQueue2.pauseFlag = true;
					downloadHandler.sendEmptyMessage(777777);
				}
				return;

			case DOWNLOAD_ALL_PAUSE:
				// refreshQueue trims the list to URLs still queued plus the current one, and
				// pendingCount records how many were in progress.
				refreshQueue();
				if(downloadList==null)
					pendingCount = 0;
				else
					pendingCount = downloadList.size();
				context = c;
				HttpDownloadQueue2.allPaused = true;
				sendExitMessage();
				return;
			default:
				break;

			}
			// Start and update requests reach here. Non-update URLs are added to the list before
			// queuing, so updateStatus can tell whether work remains.
			currentRequest.setmDownloadData(data);
			if(type!= RequestType.DOWNLOAD_UPDATE) {
				addUpdateUrl(data.url);
			}


			notifyCallback(currentRequest);
			// what is the URL hash, the same key that chunk re-posts and the pause and delete
			// lookups use.
			msg = Message.obtain();
			Bundle bundle = new Bundle();
			bundle.putSerializable("download", currentRequest);
			msg.setData(bundle);
			Logger.debug("sunyu_9", "enqueue msg what is " + data.id);
			if(data.url!=null)
				msg.what = data.url.hashCode();
		}
		downloadHandler.sendMessage(msg);
	}
	/**
	 * Removing before adding moves a repeated URL to the end, so the list never holds it twice.
	 */
	private synchronized void addUpdateUrl(String url){
		if(downloadList.contains(url)){
			downloadList.remove(url);
		}
		downloadList.add(url);
		Logger.debug("sunyu_6", "update downoadlist size is "+ downloadList.size());

	}

	private synchronized void removeUpdateUrl(String url){
		if(downloadList.contains(url)) {
			downloadList.remove(url);

		}
		Logger.debug("sunyu_6", "remove  update downoadlist size is "+ downloadList.size());
	}

	/**
	 * Removes URLs that no longer have a queued message, and null entries, then adds currentUrl
	 * back, since the running download has no queued message.
	 */
	public synchronized void refreshQueue() { 
		List newList = new ArrayList();
		Iterator it = downloadList.iterator();
		while (it.hasNext()) {
			String url = (String) it.next();
			if(url!=null){
				boolean result = downloadHandler.hasMessages(url.hashCode());
				if (!result) {
					newList.add(url);
				}
			}else{
				newList.add(url);
			}

		}
		it = newList.iterator();
		while (it.hasNext()) {
			String url = (String) it.next();
			removeUpdateUrl(url);
		}
		if(currentUrl!= null)
			downloadList.add(currentUrl);
	}
	/**
	 * Applies a state change to currentData and keeps the shared URL list and startingCount in
	 * step. After any fail, finish or pause it marks the data idle when no other work remains. It
	 * does nothing before the first download sets currentData.
	 */
	private void updateStatus(DownloadState state){
		if(currentData == null)
			return;
		//update local DownloadData
		switch(state){
		case DOWNLOAD_FAIL:
			currentData.status = DownloadState.DOWNLOAD_FAIL.ordinal();

			//remove list
			removeUpdateUrl(this.currentUrl);
			HttpDownloadQueue2.startingCount =0;
			break;
		case DOWNLOAD_FINISH:
			currentData.status = DownloadState.DOWNLOAD_FINISH.ordinal();
			currentData.finishTime = System.currentTimeMillis();
			currentData.completeTime = System.currentTimeMillis();
			currentData.endTime = System.currentTimeMillis();
			// Duration in whole seconds, truncated. For example, start 1000 ms and end 61500 ms
			// gives 60.
			currentData.durationSeconds = (currentData.endTime - currentData.startTime)/1000;
			HttpDownloadQueue2.startingCount = 0;
			if(this.downloadType!= RequestType.DOWNLOAD_START_FASCICLE)
				currentData.downloadedSize = (int)totalSize;
			//remove list
			removeUpdateUrl(String.valueOf(this.currentUrl));


			break;
		case DOWNLOAD_PAUSE:
			currentData.status = DownloadState.DOWNLOAD_PAUSE.ordinal();
			//remove list
			removeUpdateUrl(String.valueOf(this.currentUrl));

			// During pause-all, autoDownload is turned off only when the remaining list size is a
			// multiple of 10, zero included.
			if(HttpDownloadQueue2.allPaused&& this.downloadList.size()%10==0)
				currentData.autoDownload = false;
			HttpDownloadQueue2.startingCount = 0;
			break;
		case DOWNLOAD_STARTING:
			currentData.status = DownloadState.DOWNLOAD_STARTING.ordinal(); 	
			// Only the first STARTING after a reset records startTime, so the duration covers all
			// chunks of one download.
			if(HttpDownloadQueue2.startingCount==0){
				currentData.startTime = System.currentTimeMillis();
			}	
			HttpDownloadQueue2.startingCount++;
			break;
		}
		currentData.idle =  false;
		// Idle means the list is empty and, for fascicle books, no unfinished fascicle URL is
		// left.
		if(state == DownloadState.DOWNLOAD_FAIL 
				||state == DownloadState.DOWNLOAD_FINISH 
				||state == DownloadState.DOWNLOAD_PAUSE )
			if(downloadList == null || downloadList.size()==0){
				if(this.downloadType == RequestType.DOWNLOAD_START_FASCICLE){
					String url = findFascicleUrl(currentData);
					if(url == null)
						currentData.idle = true;
				} else
					currentData.idle = true;
			}
		currentContent.setmDownloadData(currentData);	
	}


	/**
	 * Always posts to callbackHandler with the request under "download"; enqueueRequest must have
	 * set the handler first.
	 */
	private void notifyCallback(NativeRequest _request){
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putSerializable("download", _request);
		msg.setData(bundle);
		this.callbackHandler.sendMessage(msg);
	}
	/**
	 * Creates an empty _update.cfg when none exists; otherwise loads its properties into
	 * updateConfig, merging with any keys already held.
	 */
	private void loadUpdateConfig(){
		if(updateConfig == null){
			updateConfig = new Properties();
		}
		updateConfigFile = new File(StorageUtil.getExternalStoragePath()
				+ "/BookReaderClient/Books/_update.cfg");
		if(!updateConfigFile.exists()){
			try {
				updateConfigFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				String errorCode = AppConstants.ERROR_CODE_PREFIX + (AppConstants.ERROR_CODE_BASE + 7005);
				ErrorReporter.getInstance().report(HttpUtils.getContext(), 
						new ErrorInfo("Service",errorCode, null), null, e);
			}
		} else {
			try {
				updateConfig.load(new FileInputStream(this.updateConfigFile));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				String errorCode = AppConstants.ERROR_CODE_PREFIX + (AppConstants.ERROR_CODE_BASE + 7005); 
				ErrorReporter.getInstance().report(HttpUtils.getContext(), 
						new ErrorInfo("Service",errorCode, null), null, e);
			}
		}

	}
	/**
	 * An empty map is treated as not loaded, so after clear() the next read loads the file again.
	 */
	final String getUpdateValue(String key){
		if(updateConfig == null || updateConfig.isEmpty())
			loadUpdateConfig();
		return (String)updateConfig.get(key);
	}
	/**
	 * Merges the given keys into the in-memory properties and rewrites the whole file; the file
	 * path comes from loadUpdateConfig, so it must have run once.
	 */
	private void saveUpdateConfig(Map config){
		if(updateConfig == null){
			loadUpdateConfig();
		}
		Iterator it = config.keySet().iterator();
		while(it.hasNext()){
			String key = (String)it.next();
			String value = (String)config.get(key);
			this.updateConfig.setProperty(key, value);
		}
		try {
			// The stream is created without append, so each save replaces the file with the full
			// current set of properties.
			FileOutputStream fos = new FileOutputStream(this.updateConfigFile);
			try {
				updateConfig.store(fos, "Update_Configuration File"); 
			} finally {
				fos.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			String errorCode = AppConstants.ERROR_CODE_PREFIX + (AppConstants.ERROR_CODE_BASE + 7005); 
			ErrorReporter.getInstance().report(HttpUtils.getContext(), 
					new ErrorInfo("Service",errorCode, null), null, e);
		}
	}
}
