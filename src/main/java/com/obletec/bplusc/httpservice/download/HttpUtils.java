/*
 * Static helpers for the download and HTTP layer. They keep process-wide state that init and the
 * setters fill in: the context, preferences, session token, device id and screen resolution. They
 * also read and write small files under the response-cache and book paths: the resolution file,
 * cached XML responses and per-plugin properties. hashToString names the update APK, and
 * handleAppStartUpdate, isApkDownloaded and getApkPath all use it, so they agree on one file name.
 * init must run before anything that needs getContext, such as the pause presenter and the error
 * reports.
 */
package com.obletec.bplusc.httpservice.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.drm.CryptoHelper;
import com.obletec.bplusc.httpservice.common.PreferenceHelper;
import com.obletec.bplusc.httpservice.constant.RequestType;
import com.obletec.bplusc.httpservice.common.SecureStorage;
import com.obletec.bplusc.httpservice.config.HttpConfig;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.presenter.model.Register_ClientInfo;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseNode;
import com.obletec.bplusc.presenter.xml.ChapterViewHolder;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.upgrade.UpgradeDialog;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.AppConstants;
import com.obletec.bplusc.util.ErrorInfo;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StorageUtil;
import com.obletec.bplusc.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Queue;
import java.util.Set;
import java.util.Stack;

public class HttpUtils {
	/**
	 * Copied from HttpConfig once, at class load; it only gates the resolution debug log.
	 */
	private static final boolean debugEnabled = HttpConfig.DEBUG;

	/**
	 * Set only by saveScreenResolution; while it is null, getScreenResolution reads the file again
	 * on each call.
	 */
	private static String screenResolution = null;
	private static String remoteRequestPackage = "com.obletec.bplusc.httpservice.remoterequest";
	private static String nativeRequestPackage = "com.obletec.bplusc.presenter.nativerequest";
	
	private static String portalApiUrl = "203.0.113.10:2034/reader/portalapi";
	
	private static String backupServerAddress = "203.0.113.10:3072";
	
	public static String clientApiUrl = "client.reader.example/reader/portalapi";
	
	private static String downloadHost = "dl.reader.example";
	
	private static boolean updateInProgress = false;
	
	public static String protocolVersion = "3.0";
	
	private static String internalServerIp = "10.0.0.172";
	
	private static String deviceId = "00000000"; //Device-id

	public static String getInternalServerIp() {
		return internalServerIp;
	}

	/**
	 * Joins the key's hash with the extension. With a null extension the int and ".null" are
	 * concatenated, so a key hashing to 96354 gives "96354.null"; with ".apk" it gives
	 * "96354.apk". A null key with a non-null extension returns null.
	 */
	public static String buildHashKey(String key, String extension) {
		String filename = null;

		// without an extension, ".null" is appended to the hash
		if (extension == null) {
			filename = String.valueOf(key.hashCode() + ".null");
		} else if (key != null) {
			filename = String.valueOf(key.hashCode()) + extension;
		}
		return filename;
	}


	private static Context context;
	private static SharedPreferences prefs;

	public static Context getContext() {
		return context;
	}

	/**
	 * Stores the context for getContext, then loads account, password and token from the shared
	 * preferences; if those preferences are null, sessionToken keeps its old value.
	 */
	public static void init(Context context) {
		String accountNumber = null;
		String password = null;

		HttpUtils.context = context;

		prefs = PreferenceHelper.getPreferences();
		if(null != prefs) {
			accountNumber = prefs.getString("eptAccountnumber", "");
			password = prefs.getString("eptPassword", "");
			sessionToken = prefs.getString("token", "");
		}

		// Both account and password must be non-empty before either one is written to
		// SecureStorage under the app key bytes.
		if (!(StringUtils.isEmpty(accountNumber) || StringUtils.isEmpty(password)))
		{
			SecureStorage.save(password,AppConfig.getAppKey().getBytes());
			SecureStorage.save(accountNumber,AppConfig.getAppKey().getBytes());
		}

	}

	/**
	 * Static, so init can assign it even though it is declared below init; it is an empty string
	 * when no "token" preference exists.
	 */
	private static String sessionToken = null;

	/**
	 * Get session token
	 * 
	 * @return session token
	 */
	public static String getSessionToken() {
		return sessionToken;
	}

	/**
	 * get screen resolution
	 * 
	 * @return screen resolution
	 */

	public static String getScreenResolution() {
		String screenRes = null;
		FileInputStream inputStream = null;

		if (HttpUtils.debugEnabled) {
			Logger.debug("HttpUtils",
					"Screen Resolution : "
							+ HttpUtils.screenResolution);
		}
		if (HttpUtils.screenResolution == null) {
			File file = null;
			String filePath = StorageUtil.getResponseCachePath();
			String fileName = filePath + "resolution";
			try {
				file = new File(fileName);
		        if (!file.exists()) {
		        	screenRes = "480*800";
		        	return screenRes;
		        }

		        try {
		        	inputStream = new FileInputStream(file);
		            // The buffer is sized to the file length and filled by a single read call.
		            byte[] b = new byte[(int)file.length()];
		            inputStream.read(b);
		            screenRes = new String(b);
		            return screenRes;
		        } catch (FileNotFoundException ex) {
		        	ex.printStackTrace();
					return null;
				} finally {
					inputStream.close();
				}
			} catch (Exception ex) {
				Logger.log("HttpUtils", "get Response Time error");
				ex.printStackTrace();
				screenRes = "480*800";
				return screenRes;
			}
		}

		return HttpUtils.screenResolution;
	}

	/**
	 * set screen resolution
	 * 
	 * @param width
	 *            the screen width
	 * @param height
	 *            the screen height
	 */
	public static void saveScreenResolution(int width, int height) {
		FileOutputStream outputStream = null;
		HttpUtils.screenResolution = String.valueOf(width) + "*" + String.valueOf(height);
		String filePath = StorageUtil.getResponseCachePath();
		String fileName = filePath + "resolution";
		try {
			File file = new File(fileName);
			File path = new File(filePath);
			if (!path.exists())
			{
				path.mkdirs();
			}
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			try {
				outputStream = new FileOutputStream(file, false);
				// Using the character count as the byte count works here because digits and '*'
				// each encode to one byte.
				outputStream.write(HttpUtils.screenResolution.getBytes(), 0, HttpUtils.screenResolution.length());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				outputStream.close();
			}
			Logger.log("HttpUtils", "setResolution success");
		} catch (Exception ex) {
			Logger.log("HttpUtils", "SetResolution error ");
			ex.printStackTrace();
		}
	}
 /**
  * 获得加密参数 
  * @param isWAP
  * @return
  */
	public static String buildEncryptedParams(boolean isWAP) {
		String appVersion = AppConfig.getAppVersion();
		if (appVersion == null) {
			appVersion = "";
		}

		StringBuffer sb = new StringBuffer(appVersion);
		
		// A logged-in user is identified through AppSettings; otherwise the id comes from
		// LoginModel.
		if (LoginModel.isLoggedIn()) {
			sb.append(AppSettings.getUserId());
		} else {
			sb.append(LoginModel.getUserId());
		}
		sb.append(AppConfig.getAppKey());

		CryptoHelper dc = CryptoHelper.getInstance();
		return new String(dc.encrypt(sb.toString().getBytes()));
	}

	/**
	 * Get NativeRequestPackage
	 * 
	 * @return NativeRequestPackage
	 */
	public static String getNativeRequestPackage() {
		return nativeRequestPackage;
	}

	/**
	 * Returns the decimal hashCode, which can be negative, such as "-123"; it returns null for a
	 * null key.
	 */
	public static String hashToString(String key) {
		String filename = null;

		if (key != null) {
			filename = String.valueOf(key.hashCode());
		}
		return filename;
	}

	/**
	 * get device-ID
	 * 
	 * @return device-ID
	 */
	public static String getDeviceId() {
		return deviceId;
	}

	/**
	 * set device-ID
	 * @param id set for deviceId
	 */
	public static void setDeviceId(String id) {
		deviceId = id;
	}
	/**
	 * A class Foo with id 5 and key "a" gives <cache>Foo_5_a.xml. A null or empty key drops the
	 * last part, giving Foo_5.xml, and a null id shows up as "Foo_null".
	 */
	public static String buildCacheFilePath(Class className, Long id, String keyString){
		StringBuilder sb  = new StringBuilder(StorageUtil.getResponseCachePath());
		sb.append(className.getSimpleName());
		sb.append("_" + id);
		if(keyString != null && !"".equals(keyString)){
			sb.append("_");
			sb.append(keyString);
		}
		sb.append(".xml");
		return sb.toString();
	}
	
	/**
	 * Returns null when the file is absent or parsing fails; otherwise it returns the document
	 * parsed by ChapterViewHolder.
	 */
	public static ResponseData loadCachedDocument(Class className, Long id, String keyString) {
		String filename = null;
		ResponseData responseDoc = null;
		FileInputStream fis = null;
		File file = null;
		
		filename = HttpUtils.buildCacheFilePath(className, id, keyString);
		file = new File(filename);
		if (!file.isFile() || !file.exists()) {
			return responseDoc;
		}
		
		try{
			fis = new FileInputStream(file);
			ChapterViewHolder parser = new ChapterViewHolder();
			responseDoc = parser.parse(fis, filename);
		}catch(Exception e){
			Logger.log("HttpUtils", "get doc from filename error : "
					+e.toString());
		}finally{
			try{
				if (fis != null) {
					fis.close();
				}
				// The file is deleted whether or not parsing succeeded, so each cached response
				// can be loaded only once.
				file.delete();
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		return responseDoc;
	}


	/**
	 * True when the book database holds at least one row with type 0; a null query result counts
	 * as none.
	 */
	public static boolean hasPendingTasks(){
		List list = BookDatabase.getInstance().query("type = ?", new String[]{String.valueOf(0)}, null);
		return list != null && list.size() > 0;
	}
	
	/**
	 * 去掉字符串末尾的括号和后缀字符串，支持嵌套括号
	 * 
	 * @param text
	 *            需要处理的字符串
	 * @return 去掉括号后的字符串.如：test(aa) -> test
	 */
	public static String stripParenthesisSuffix(String text) {
		if (text == null)
			return null;
		Queue<Character> queue = new LinkedList<Character>();
		// The text is scanned from the end. The queue counts the ')' characters still open, and
		// the loop stops at the '(' that closes the last ')' of the text. For "test(aa)", the
		// reversed ")aa(tset" stops at index 3, and reversing substring(4) gives "test".
		String temp = new StringBuilder(text).reverse().toString();
		int index = 0;
		for (; index < temp.length(); index++) {
			char ch = temp.charAt(index);
			if (ch == ')')
				queue.offer(ch);
			else if (ch == '(') {
				// A '(' met while the queue is empty also stops the scan, so "x(y" reverses to
				// "y(x", stops at index 1, and returns "x".
				queue.poll();
				if (queue.isEmpty())
					break;
			}
		}
		// no matching opening parenthesis found: keep the text unchanged
		if (index >= temp.length())
			index = 0;
		// Stopping at index 0 means the text ends in '(', such as "ab(", and that text is returned
		// unchanged. "(a)" stops at its last index and becomes "".
		if (index != 0)
			text = new StringBuilder(temp.substring(index + 1)).reverse()
					.toString();
		return text;
	}
	/**
	 * Synchronized on the class. It returns false for a null or empty path, a missing file, or a
	 * failed or throwing delete.
	 */
	public static synchronized boolean deleteFile(String path) {

		if (path == null || "".equals(path)) {
			return false;
		}
		
		boolean bRet = false;
		File file = new File(path);

		if (file.exists()) {
			try {
				bRet = file.delete();
			} catch (Exception e) {
				bRet = false;
			}
		}
		
		return bRet;
	}
	
	/**
	 * handle app start update
	 */
	public static void handleAppStartUpdate() {

		final String URL = AppSettings.getUpdateUrl();
		
		if (URL != null) {
			DownloadData downloadData = new DownloadData();
			downloadData.url = URL;
			
			if (UpgradeDialog.isDialogOpen) {
				try {
					// Matching dialogs are removed from the shared activity stack and finished.
					// The empty catch swallows any error from the loop, and the open flag is
					// cleared afterwards either way.
					Stack<CMActivity> list = CMActivity.activityList;
					for (CMActivity tempActivity : list) {
						if (tempActivity instanceof UpgradeDialog) {
							CMActivity.activityList.remove(tempActivity);
							tempActivity.finish();
						}
					}
				} catch (Exception e) {
				}

				UpgradeDialog.isDialogOpen = false;
			}

			List<DownloadData> downloadingList = (List<DownloadData>) BookDatabase
			.getInstance().query(
					"type = 0 or type = 2", null, "chapter_id", false);
			// A pause is sent only when no row has type 0 or 2; the bundle carries both the
			// DownloadData and the raw URL.
			if (downloadingList == null || downloadingList.size() == 0) {
				Logger.info("appdev", "cancle update task when app starting!");
				// send a pause
				DownloadContentPresenter downloadContentPresenter = new DownloadContentPresenter(
						context, null, RequestType.DOWNLOAD_PAUSE);
				Bundle b = new Bundle();
				b.putSerializable("downloadData", downloadData);
				b.putString("url", URL);
				downloadContentPresenter.sendRequestWithBundle(b);
			}

			// The file name is hashToString(URL) plus ".apk", the same name that getApkPath and
			// isApkDownloaded build.
			HttpUtils.deleteFile(new StringBuffer()
					.append("/sdcard/")
					.append("BookReaderClient/Books/")
					.append(HttpUtils.hashToString(URL))
					.append(".apk")
					.toString());

			HttpUtils.deleteFile(new StringBuffer()
					.append("/data/data/com.norvovik.client/")
					.append("BookReaderClient/Books/")
					.append(HttpUtils.hashToString(URL))
					.append(".apk")
					.toString());

		}

	}
	/**
	 * The file path is the book path, '_', the plugin id and ".cfg". A missing file is created
	 * empty and an empty Properties is returned. An IOException while creating or reading is
	 * reported with code prefix plus base + 7005, and whatever was loaded so far is returned.
	 */
	private static Properties loadConfig(String plugInId) {
		Properties properties = new Properties();
		File configFile = new File(StorageUtil.getBookPath() + '_' + plugInId
				+ ".cfg");
		if(!configFile.exists())
		{
			try {
				configFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				String reportErrorCode = AppConstants.ERROR_CODE_PREFIX
						+ (AppConstants.ERROR_CODE_BASE
								+ 7005);

				// write error info file
				ErrorReporter.getInstance()
						.report(
								HttpUtils.getContext(),
								new ErrorInfo(
										"Service",
										reportErrorCode, null), null, e);
			}
			return properties;
		}
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(configFile);
			properties.load(fileInputStream);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			String reportErrorCode = AppConstants.ERROR_CODE_PREFIX
					+ (AppConstants.ERROR_CODE_BASE
							+ 7005);

			// write error info file
			ErrorReporter.getInstance().report(
					HttpUtils.getContext(),
					new ErrorInfo("Service",
							reportErrorCode, null), null, e);
		} finally {
			try {
				if (fileInputStream != null)
					fileInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return properties;
	}

	/**
	 * Reads the file again on each call and returns null when the key is absent.
	 */
	public static String getConfigValue(String plugInId, String key) {
		Properties properties = loadConfig(plugInId);
		return (String) properties.get(key);
	}

	/**
	 * Merges into the existing file's properties, so keys not in data are kept; entries with a
	 * null key or null value are skipped, and the whole file is then rewritten.
	 */
	public static void saveConfig(String plugInId, Map<String, String> data) {
		Properties properties = loadConfig(plugInId);
		Set<String> keySet = data.keySet();
		for (String key : keySet) {
			if (key != null && data.get(key) != null)
				properties.setProperty(key, data.get(key));
		}
		FileOutputStream fileOutputStream;
		try {
			fileOutputStream = new FileOutputStream(new File(
					StorageUtil.getBookPath() + '_' + plugInId
							+ ".cfg"));
			properties.store(fileOutputStream,
					"PlugIn_Configuration File");
			fileOutputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			String reportErrorCode = AppConstants.ERROR_CODE_PREFIX
					+ (AppConstants.ERROR_CODE_BASE
							+ 7005);

			// write error info file
			ErrorReporter.getInstance().report(
					HttpUtils.getContext(),
					new ErrorInfo("Service",
							reportErrorCode, null), null, e);
		}
	}

	public static void deleteConfig(String plugInId) {
		File configFile = new File(StorageUtil.getBookPath() + '_' + plugInId
				+ ".cfg");
		if (configFile.exists()) {
			configFile.delete();
		}
	}
	
	/**
	 * True only when URI.create parses the string and the host is non-empty. A relative path such
	 * as "books/1" has no host; null input or a space makes create throw, and the catch returns
	 * false.
	 */
	public static boolean isValidUrl(String url){
		URI uri;
		try {
			uri = URI.create(url);
			if (uri == null) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		String host = uri.getHost();
		if (host != null && !"".equals(host)) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Reads the first ClientInfo under Response.CheckUpdateRsp and takes the first child value of
	 * each field. mustUpdate is true only for "true" in any letter case.
	 */
	public static Register_ClientInfo parseCheckUpdateResponse(
			ResponseData responseDoc) {

		Register_ClientInfo info = new Register_ClientInfo();
		try {
			ResponseNode clientInfoNode = (ResponseNode) responseDoc.getNodes("Response.CheckUpdateRsp.ClientInfo").get(0);
			info.setUpdateVersion(((ResponseNode)clientInfoNode.getChildren("updateVersion").get(0)).getValue());
			info.setUpdateUrl(((ResponseNode)clientInfoNode.getChildren("updateURL").get(0)).getValue());
			info.setMustUpdate(Boolean.valueOf(((ResponseNode)clientInfoNode.getChildren("mustUpdate").get(0)).getValue()).booleanValue());
			info.setUpdateMessage(((ResponseNode)clientInfoNode.getChildren("updateMessage").get(0)).getValue());
			
			// Runs only when all four fields were read; a missing node throws first, so settings
			// are not saved and a partly filled info is returned.
			AppSettings.setUpdateVersion(info.getUpdateVersion());
			AppSettings.setUpdateUrl(info.getUpdateUrl());
			AppSettings.setUpdateMessage(info.getUpdateMessage());
			AppSettings.save();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return info;
	}
	
	/**
	 * Checks that both the books directory and the hashed APK under external storage exist, using
	 * the same path that getApkPath returns.
	 */
	public static boolean isApkDownloaded(String url) {
		String apkName = hashToString(url) + ".apk";

		String destDir = StorageUtil.getExternalStoragePath();

		String appFilePath = new StringBuffer().append(destDir)
				.append("/BookReaderClient/Books/").toString();

		File appFile = new File(appFilePath);

		appFilePath = new StringBuffer().append(destDir)
				.append("/BookReaderClient/Books/").append(apkName)
				.toString();

		File apkFile = new File(appFilePath);

		return appFile.exists() && apkFile.exists();
	}
	
	public static String getApkPath(String url) {
		String apkName = hashToString(url) + ".apk";
		String destDir = StorageUtil.getExternalStoragePath();
		String appFilePath = new StringBuffer().append(destDir)
				.append("/BookReaderClient/Books/").append(apkName)
				.toString();
		return appFilePath;
	}


}
