/*
 * Chooses between external storage and the app's data folder from the store position in
 * AppSettings, correcting the saved value when external media is not mounted. It builds book,
 * image, html, template and cache folder paths on that choice, creating folders as needed. It also
 * registers AppUtil as a receiver of media events, and handleSdcardChange switches the setting to
 * phone storage and closes an open BookReader. appContext is shared state: it must be set through
 * registerSdcardReceiver or setContext before isSdcardStorage has to fill in or correct the
 * setting, and before handleSdcardChange runs. Most path getters catch exceptions from the choice
 * and fall back to the data folder.
 */
package com.obletec.bplusc.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.StatFs;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.config.HttpConfig;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.settings.AppSettings;
import com.norvovik.client.R;

import java.io.File;

public class StorageUtil {
	/**
	 * Read once when the class loads; it only turns on the log line in getFreeSpace.
	 */
	private static final Boolean debugEnabled =HttpConfig.DEBUG;

	private static BroadcastReceiver sdcardReceiver = null;

	/**
	 * Guards against registering the receiver twice; reset only by unregisterSdcardReceiver.
	 */
	private static boolean receiverRegistered = false;

	// SD卡状态初始化标志
	private static boolean storageInited = false;

	static Context appContext;

	/**
	 * 获得存储路径所在空间的剩余容量 单位byte
	 * 
	 * @return
	 */
	public static long getFreeSpace() {
		if (debugEnabled) {
			Logger.log("PhysicalStorage", "into CM_Utility getFreeSpace mehtod");
		}
		File path = new File(StorageUtil.getStoragePath());
		long fileSpace = 0L;
		if (path.exists() && path.isDirectory()) {
			StatFs stat = new StatFs(StorageUtil.getStoragePath());
			// Free bytes are available blocks times block size; for example, 1000 blocks of 4096
			// bytes give 4096000. A missing path gives 0.
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			fileSpace = availableBlocks * blockSize;
		}

		return fileSpace;
	}

	/**
	 * 获得外部存储的根目录路径
	 * 
	 * @return: 外部存储根目录路径
	 */
	public static String getExternalStoragePath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * 判断使用外置存储还是内置存储
	 * 
	 * @return true:使用外置存储, false: 使用内置存储
	 */
	public static boolean isSdcardStorage() {
		String storage = AppSettings.getStorePosition();
		// An empty setting is filled from the mount state and saved. A saved sdcard value with no
		// mounted media is replaced by phone storage and saved. The result is true only when the
		// final value equals sdcard ignoring case.
		if (storage.equals("")) {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				storage = appContext.getString(R.string.settingpref_store_sdcard);
			} else {
				storage = appContext.getString(R.string.settingpref_store_phone);
			}
			AppSettings.setStorePosition(storage);
			AppSettings.commit();
		} else if (storage
				.equalsIgnoreCase("sdcard")
				&& !Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
			storage = appContext.getString(R.string.settingpref_store_phone);
			AppSettings.setStorePosition(storage);
			AppSettings.commit();
		}

		if (storage
				.equalsIgnoreCase("sdcard")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 根据系统设置获得存储路径
	 * 
	 * @return
	 */
	public static String getStoragePath() {
		String path = null;
		try {
			if (isSdcardStorage()) {
				path = "/sdcard/";
			} else {
				path = "/data/data/com.norvovik.client/";
			}
		} catch (Exception ex) {
			path = "/data/data/com.norvovik.client/";
		}
		return path;
	}

	/**
	 * 手机存储
	 * 
	 * @return
	 */
	public static boolean isPhoneStorage() {
		// Starts true, so a failure inside isSdcardStorage reports phone storage.
		boolean isPhoneStorage = true;
		try {
			if (isSdcardStorage()) {
				isPhoneStorage = false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return isPhoneStorage;
	}

	/**
	 * 获取SD卡路径
	 * 
	 * @return
	 */
	public static String getSdcardPath() {
		// Null when external storage is not mounted.
		String sdPath = isSdcardMounted() ? Environment
				.getExternalStorageDirectory().getPath() : null;

		return sdPath;
	}

	/**
	 * 判断去SD卡是否存在
	 * 
	 * @return
	 */
	public static boolean isSdcardMounted() {
		return Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState());
	}

	public static String getBookPath() {
		String path = null;
		try {
			if (isSdcardStorage()) {
				path = getExternalStoragePath()
						+ "/BookReaderClient/Books/";
			} else {
				path = "/data/data/com.norvovik.client/BookReaderClient/Books/";
			}
		} catch (Exception ex) {
			path = "/data/data/com.norvovik.client/BookReaderClient/Books/";
		}
		ensureDir(path);
		return path;
	}

	public static String getImagePath() {
		String path = null;
		try {
			if (isSdcardStorage()) {
				path = "/sdcard/" + "BookReaderClient/Images/";

			} else {
				path = "/data/data/com.norvovik.client/BookReaderClient/Images/";
			}
		} catch (Exception ex) {
			path = "/data/data/com.norvovik.client/BookReaderClient/Images/";
		}
		// If a com.norvovik.client/Images folder exists under /sdcard, it is renamed to
		// /sdcard/BookReaderClient/Images/. In that case the chosen path is returned without being
		// created.
		File oldFile = new File("/sdcard/" + "/com.norvovik.client" + "/Images");
		if (oldFile.exists()) {
			File newFile = new File("/sdcard/"  + "BookReaderClient/Images/");
			oldFile.renameTo(newFile);
		} else {
			ensureDir(path);
		}
		return path;
	}

	/**
	 * 获取html文件的存放路径
	 * 
	 * @return
	 */
	public static String getHtmlPath() {
		String path = null;
		try {
			if (isSdcardStorage()) {
				path = getExternalStoragePath()
						+ "/BookReaderClient/html";
			} else {
				path = "/data/data/com.norvovik.client/BookReaderClient/html";
			}
		} catch (Exception ex) {
			path = "/data/data/com.norvovik.client/BookReaderClient/html";
		}
		ensureDir(path);
		return path;
	}

	public static boolean hasCachedImage(String imageUrl) {
		String path = null;
		if (!StringUtils.isEmpty(imageUrl)
				&& imageUrl.startsWith("http://")) {
			path = "/sdcard/BookReaderClient/Images/"
					+ getImageFileName(imageUrl);
			String path_inner = "/data/data/com.norvovik.client/BookReaderClient/Images/"
					+ getImageFileName(imageUrl);
			String bak_path = "/data/data/com.norvovik.client/bak_image/"
					+ getImageFileName(imageUrl);
			if (!FileUtil.exists(path)) {
				if (FileUtil.exists(path_inner)) {
					path = path_inner;
				} else if (FileUtil.exists(bak_path)) {
					path = bak_path;
				} else {
					path = null;
				}
			}
		}
		if (path == null || "".equals(path)) {
			return false;
		} else {
			return true;
		}
	}

	private static void ensureDir(String path) {
		File file = new File(path);
		if (!file.exists())
			file.mkdirs();
	}

	/*
	 * 获取本地缓存图片文件名
	 */
	public static String getImageFileName(String url) {
		String fileName = null;
		if (null != url) {
			int pointPos = url.lastIndexOf(".");
			if (-1 != pointPos) {
				String sub = url.substring(pointPos);
				if (".png".equalsIgnoreCase(sub)
						|| ".jpg".equalsIgnoreCase(sub)
						|| ".jpeg".equalsIgnoreCase(sub)
						|| ".gif".equalsIgnoreCase(sub)
						|| ".bmp".equalsIgnoreCase(sub)) {
					fileName = String.valueOf(url.hashCode()) + sub;
				} else {
					fileName = String.valueOf(url.hashCode()) + ".null";
				}
			} else {// 图片URL没有扩展名
				fileName = String.valueOf(url.hashCode()) + ".null";
			}
		}
		return fileName;
	}

	/** Root of the chosen storage: the external storage, or the app's data folder. */
	public static String getRootPath() {
		// No exception is caught here, so a failure in isSdcardStorage reaches the caller.
		return isSdcardStorage() ? getExternalStoragePath() : "/data/data/com.norvovik.client";
	}

	/** Folder of the image cache (images of answers and recommendations). */
	public static String getImageCacheDir() {
		String path = "/data/data/com.norvovik.client/cache/images/";
		ensureDir(path);
		return path;
	}

	/** Folder (as a file URL) of the style sheets of the downloaded charge templates. */
	public static String getTemplateCssPath() {
		String path = getHtmlPath() + "/template/css";
		ensureDir(path);
		return "file://" + path;
	}

	public static String getResponseCachePath() {
		String path = null;
		path = "/data/data/com.norvovik.client/cache/response/";
		ensureDir(path);
		return path;
	}

	/**
	 * 处理sd卡状态变化，sd卡卸载时，必须把设置存储位置更改为手机存储
	 */
	static void handleSdcardChange() {
		// AppSettings is initialised from appContext if needed. When the saved position equals the
		// sdcard resource string, it becomes phone storage and is saved, and an open BookReader
		// shows a short toast and is finished.
		Logger.log("CM_Utility", "prosessSdcardChange()");
		String storagePath = null;
		if (AppSettings.getInstance() == null) {
			AppSettings.init(appContext);
			storagePath = AppSettings.getStorePosition();
		} else {
			storagePath = AppSettings.getStorePosition();
		}
		Logger.log("CM_Utility", "ACTION_MEDIA_EJECT  storage=" + storagePath);
		if (storagePath
				.equalsIgnoreCase(appContext.getString(R.string.settingpref_store_sdcard))) {
			AppSettings.setStorePosition(appContext
					.getString(R.string.settingpref_store_phone));
			AppSettings.commit();
			if (BookReader.getInstance() != null) {
				Toast.makeText(BookReader.getInstance(), "SD卡非正常移除",
						Toast.LENGTH_SHORT).show();
				BookReader.getInstance().finish();
			}
		}

	}

	public static void registerSdcardReceiver(Context context) {
		// appContext and the receiver are set only on the first registration. The file data scheme
		// is needed because media broadcasts carry a file URI; without it, none would match.
		if (!receiverRegistered) {
			appContext = context;
			if (sdcardReceiver == null) {
				sdcardReceiver = new AppUtil();
				IntentFilter mediaFilter = new IntentFilter();
				mediaFilter.addAction(Intent.ACTION_MEDIA_EJECT);
				mediaFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
				mediaFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
				mediaFilter.addAction(Intent.ACTION_MEDIA_SHARED);
				mediaFilter.addDataScheme("file");
				context.registerReceiver(sdcardReceiver, mediaFilter);
				receiverRegistered = true;
			}
		}
	}

	public static void unregisterSdcardReceiver(Context context) {
		try {
			// Clearing the receiver and flag lets a later call register a new receiver. Failures,
			// such as a context that never registered it, are printed, not thrown.
			if (sdcardReceiver != null && receiverRegistered) {
				context.unregisterReceiver(sdcardReceiver);
				receiverRegistered = false;
				sdcardReceiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setContext(Context context){
		appContext = context;
	}
	
	public static void clearResponseCache(){
		// Deletes only the plain files directly in the folder getResponseCachePath returns;
		// subfolders are kept.
		String path = "/data/data/com.norvovik.client/cache/response/";
		File dir = new File(path);
		if (dir.isDirectory() && dir.exists()) {
			File[] files = dir.listFiles();
			if (files != null) {
				for (File file : files) {
					if (file.isFile() && file.exists()) {
						try {
							file.delete();
						} catch (Exception e) {
						}
					}
				}
			}
		}
	}
}
