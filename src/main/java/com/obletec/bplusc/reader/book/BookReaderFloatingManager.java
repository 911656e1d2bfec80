/*
 * Drives a floating banner shown while reading that promotes an external reader app. It inflates
 * its layout and picks a call to action (download, install, update or run) from the reader's
 * installed version code, whether its APK is downloaded, and sizes recorded in an update config
 * file. It also rotates recommendation text taken from stored JSON. startApkDownload and
 * openReaderApp serve the two banner actions, and openReaderApp also sends a recommendation
 * request whose reply goes to a handler. A static context, set by the latest constructor, is
 * shared by the view, the static download entry point and the statistic helpers, which report
 * chapter-based events.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.httpservice.download.UpdateConfigKey;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvovik.client.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.obletec.stat.StatReporter;
import com.obletec.stat.callback.StatCallback;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.httpservice.constant.RequestType;
import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StorageUtil;
import com.obletec.bplusc.util.StringUtils;
import com.network.http.request.NetworkRequest;
import com.network.http.request.RequestQueue;

public class BookReaderFloatingManager extends RelativeLayout {
	/**
	 * Static, so every instance and the static startApkDownload share the context of whichever
	 * instance was constructed last; until one exists, startApkDownload does nothing.
	 */
	static Context appContext;
	public static boolean isUpdateNeeded;
	public static boolean isDownloading;
	private View clickArea;
	private View closeArea;
	boolean isPending = false;
	boolean isReaderInstalled;
	private TextView titleText;
	private TextView subtitleText;
	private LayoutInflater inflater;
	/**
	 * Static, so the position in the recommendation list survives across instances;
	 * refreshReminderText advances it on each call.
	 */
	private static int recommendIndex = 0;
	private int requestCount;
	private Handler requestHandler;

	private String recommendUrl;
	private File updateConfigFile;
	private Properties updateConfig;

	TextView reminderText;
	String coverPath = null;
	String contentId = null;
	String chapterId = null;
	String contentName = "";
	View floatingView;
	boolean isVisible = false;
	boolean dismissed = false;
	long startTime;
	long endTime;
	public static int clickCount = 0;
	public static int showCount = 0;
	long lastClickTime = 0;
	long lastShownTime = 0;
	/**
	 * Registered on appContext in registerUpdateReceiver and released only by
	 * unregisterUpdateReceiver; it is given this instance.
	 */
	private BroadcastReceiver updateReceiver = new DownloadProgressReceiver(this);

	public BookReaderFloatingManager(Context context) {
		this(context, null);
		// The two-argument constructor has already stored this same context.
		appContext = context;
	}

	public BookReaderFloatingManager(Context context, AttributeSet attrs) {
		super(context, attrs);
		requestHandler = new RecommendHandler(this);
		appContext = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Settings are initialised before initViews because refreshReminderText reads the
		// recommendation title and JSON from them.
		AppSettings.init(appContext);
		// Must run before initViews, since it sets isReaderInstalled, which refreshReminderText
		// reads to choose the reminder text.
		registerUpdateReceiver();
		initViews();
	}

	/**
	 * Listens for two client-update actions and for START_DOWNLOAD, which startApkDownload
	 * broadcasts itself.
	 */
	private void registerUpdateReceiver() {
		isReaderInstalled = isPackageInstalled(appContext,
				"com.ophone.reader.ui");
		IntentFilter filter = new IntentFilter();
		filter.addAction("CLIENT_UPDATE_BROADCASTcom.norvovik.client");
		filter.addAction("START_CLIENT_UPDATE_BROADCASTcom.norvovik.client");
		filter.addAction("START_DOWNLOAD");
		appContext.registerReceiver(updateReceiver, filter);

	}

	private void initViews() {
		inflater = (LayoutInflater) appContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		floatingView = inflater.inflate(R.layout.book_reader_floating_window,
				this);
		reminderText = (TextView) floatingView
				.findViewById(R.id.bookreader_floating_reminder_textview);
		clickArea = floatingView.findViewById(R.id.bookreader_floating_click_area);
		closeArea = floatingView.findViewById(R.id.bookreader_floating_close_click_area);
		titleText = (TextView) floatingView
				.findViewById(R.id.bookreader_floating_reminder_textview1);
		subtitleText = (TextView) floatingView
				.findViewById(R.id.bookreader_floating_reminder_textview2);

		// Filled before the listeners are attached, so the banner shows its text as soon as it is
		// inflated.
		refreshReminderText();
		closeArea.setOnClickListener(new CloseClickListener(this));
		clickArea.setOnClickListener(new FloatingDownloadClickListener(this));
	}

	/**
	 * Sends a DOWNLOAD_ALL_PAUSE request with no bundle, then the START_DOWNLOAD broadcast, then a
	 * DOWNLOAD_UPDATE request carrying the APK url, all through DownloadContentPresenter. Without
	 * mounted external storage nothing is sent, and the toast appears only when invokedByUser is
	 * true, so background calls fail silently.
	 */
	public static void startApkDownload(boolean invokedByUser) {
		if (appContext != null) {
			if (!isSdCardMounted()) {
				if (invokedByUser) {
					String toast = BookReaderFloatingManager.appContext.getResources().getString(R.string.no_sccard_alert);
					Toast.makeText(appContext, toast, Toast.LENGTH_LONG).show();
				}
			} else {
				RequestType download_type;
				DownloadContentPresenter presenter;
				download_type = RequestType.DOWNLOAD_ALL_PAUSE;
				presenter = new DownloadContentPresenter(appContext, null,
						download_type);
				presenter.sendRequestWithBundle(null);
				Intent intent = new Intent("START_DOWNLOAD");
				appContext.sendBroadcast(intent);
				download_type = RequestType.DOWNLOAD_UPDATE;

				presenter = new DownloadContentPresenter(appContext, null,
						download_type);
				Bundle bundle = new Bundle();
				bundle.putString("url",
						"http://wap.obletec.com/r/p/pg/350/CMREADBC_Android_djb/CMREADBC_Android.apk");
				presenter.sendRequestWithBundle(bundle);
			}
		}
	}

	/**
	 * Only MEDIA_MOUNTED counts; read-only or other states return false.
	 */
	private static boolean isSdCardMounted() {
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Takes the subtitle from a JSON array of objects holding recommendMsg, and the reminder from
	 * the reader's installed version and download state.
	 */
	private void refreshReminderText() {
		String title = AppSettings.getRecommendTitle();

		String contentMessage = AppSettings.getRecommendJson();

		if (title != null) {
			titleText.setText(title);
		}

		if (contentMessage != null && contentMessage.contains("recommendMsg")) {

			String mess = null;
			try {
				JSONArray array = new JSONArray(contentMessage);
				// The index is advanced before use: with three entries and recommendIndex 0, 1, 2
				// the calls show entries 0, 1, 2; at 3 it resets to 0 and shows entry 0 without
				// advancing. An empty array makes getJSONObject(0) throw, so mess stays null and
				// the subtitle is left unchanged.
				if (recommendIndex < array.length()) {
					recommendIndex++;
					mess = array.getJSONObject(recommendIndex - 1).getString(
							"recommendMsg");
				} else {
					recommendIndex = 0;
					mess = array.getJSONObject(recommendIndex).getString(
							"recommendMsg");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (mess != null) {
				subtitleText.setText(mess);
			}
		}

		Logger.d("floatlog", " " + PluginUtils.getInstalledVersionCode(appContext, "com.ophone.reader.ui"));
		// Branch order matters: an installed reader below version code 83, other than -1, whose
		// APK is not yet downloaded asks for an update; one at 83 or above asks to run; otherwise
		// the download state decides.
		if (isReaderInstalled
				&& PluginUtils.getInstalledVersionCode(appContext,
						"com.ophone.reader.ui") < 83
				&& PluginUtils.getInstalledVersionCode(appContext,
						"com.ophone.reader.ui") != -1
				&& !HttpUtils.isApkDownloaded("http://wap.obletec.com/r/p/pg/350/CMREADBC_Android_djb/CMREADBC_Android.apk")) {
			reminderText
					.setText(appContext.getResources().getText(
							R.string.bookreader_click_update));
		} else if (isReaderInstalled
				&& PluginUtils.getInstalledVersionCode(appContext,
						"com.ophone.reader.ui") >= 83) {
			reminderText
					.setText(appContext.getResources().getText(
							R.string.bookreader_click_run));
		} else if (!HttpUtils.isApkDownloaded("http://wap.obletec.com/r/p/pg/350/CMREADBC_Android_djb/CMREADBC_Android.apk")) {
			reminderText.setText(appContext.getResources().getText(
					R.string.bookreader_click_download));
		} else if (HttpUtils.isApkDownloaded("http://wap.obletec.com/r/p/pg/350/CMREADBC_Android_djb/CMREADBC_Android.apk")) {
			// Sizes are compared as strings, ignoring case; a missing download size makes
			// equalsIgnoreCase return false, so the text falls back to download. Each
			// getConfigValue call rereads the config file.
			if (getConfigValue(UpdateConfigKey.UPDATE_FILE_TOTAL_SIZE
					.toString()) != null
					&& getConfigValue(
							UpdateConfigKey.UPDATE_FILE_TOTAL_SIZE
									.toString()).equalsIgnoreCase(
							getConfigValue(UpdateConfigKey.UPDATE_FILE_DOWNLOAD_SIZE
									.toString()))) {
				reminderText
						.setText(appContext.getResources().getText(
								R.string.bookreader_click_install));
			} else {
				reminderText.setText(appContext.getResources().getText(
						R.string.bookreader_click_download));
			}
		}
	}

	/**
	 * Returns true unless the package manager throws NameNotFoundException for the name.
	 */
	public static boolean isPackageInstalled(Context context, String pkgName) {
		boolean valid = true;
		PackageManager pm = context.getPackageManager();
		try {
			pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			valid = false;
		}
		return valid;
	}

	/**
	 * Copies the current book identifiers from the BookReader singleton so the recommendation
	 * request and saveSingleBookInfo see them.
	 */
	final void openReaderApp() {
		contentId = BookReader.getInstance().contentId;
		chapterId = BookReader.getInstance().chapterId;
		contentName = BookReader.getInstance().bookName2;

		// Checked here as well as in sendRequest so that an offline launch skips the request and
		// its toast but still opens the reader.
		if (NetworkManager.getInstance().isNetworkAvailable()) {
			requestRecommend(contentId);
		}

		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setPackage("com.ophone.reader.ui");
		// NEW_TASK is needed because appContext need not be an activity, and starting an activity
		// from another kind of context requires it.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		appContext.startActivity(intent);
	}

	/**
	 * Rebuilds updateConfig from the file on every call, clearing old entries first so removed
	 * keys do not linger. A missing file is created empty and left unread, so lookups then return
	 * null; IO errors likewise leave the properties empty.
	 */
	private void loadUpdateConfig() {
		if (updateConfig == null) {
			updateConfig = new Properties();
		}
		updateConfig.clear();

		if (updateConfigFile == null) {
			updateConfigFile = new File(StorageUtil.getExternalStoragePath()
					+ "/BookReaderClient/Books/_update.cfg");
		}

		if (!updateConfigFile.exists()) {
			try {
				updateConfigFile.createNewFile();
			} catch (IOException e) {
				// Ignore exceptions which caused by file operations.
			}
		} else {
			try {
				updateConfig.load(new FileInputStream(updateConfigFile));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				// Ignore exceptions which caused by file operations.
			}
		}
	}

	/**
	 * Returns null when the key is absent.
	 */
	final String getConfigValue(String key) {
		loadUpdateConfig();
		return (String) updateConfig.get(key);
	}

	/**
	 * Unlike refreshReminderText, it re-checks whether the package is installed and leaves the
	 * subtitle alone. An installed reader below 83 whose APK is already downloaded matches no
	 * branch, so the reminder keeps its previous text.
	 */
	public void refreshState() {

		isReaderInstalled = isPackageInstalled(appContext,
				"com.ophone.reader.ui");
		if (isReaderInstalled
				&& PluginUtils.getInstalledVersionCode(appContext,
						"com.ophone.reader.ui") >= 83) {
			reminderText.setText(appContext.getResources().getText(
					R.string.bookreader_click_run));

		} else if (isReaderInstalled
				&& PluginUtils.getInstalledVersionCode(appContext,
						"com.ophone.reader.ui") < 83
				&& PluginUtils.getInstalledVersionCode(appContext,
						"com.ophone.reader.ui") != -1
				&& !HttpUtils.isApkDownloaded("http://wap.obletec.com/r/p/pg/350/CMREADBC_Android_djb/CMREADBC_Android.apk")) {
			reminderText.setText(appContext.getResources().getText(
					R.string.bookreader_click_update));
		} else if (!isReaderInstalled) {
			if (!HttpUtils.isApkDownloaded("http://wap.obletec.com/r/p/pg/350/CMREADBC_Android_djb/CMREADBC_Android.apk")) {
				reminderText.setText(appContext.getResources().getText(
						R.string.bookreader_click_download));
			} else if (HttpUtils.isApkDownloaded("http://wap.obletec.com/r/p/pg/350/CMREADBC_Android_djb/CMREADBC_Android.apk")) {
				// Same test as in refreshReminderText: equal total and downloaded sizes mean the
				// APK is ready to install.
				if (getConfigValue(UpdateConfigKey.UPDATE_FILE_TOTAL_SIZE.toString()) != null
						&& getConfigValue(
								UpdateConfigKey.UPDATE_FILE_TOTAL_SIZE.toString())
								.equalsIgnoreCase(
										getConfigValue(UpdateConfigKey.UPDATE_FILE_DOWNLOAD_SIZE
												.toString()))) {
					reminderText.setText(appContext.getResources().getText(
							R.string.bookreader_click_install));
				} else if (PluginUtils.getInstalledVersionCode(appContext,
						"com.ophone.reader.ui") < 83
						&& PluginUtils.getInstalledVersionCode(appContext,
								"com.ophone.reader.ui") != -1) {
					reminderText.setText(appContext.getResources().getText(
							R.string.bookreader_click_update));
				} else {
					reminderText.setText(appContext.getResources().getText(
							R.string.bookreader_click_download));
				}
			}
		}
	}

	/**
	 * Must pair with the registration in onFinishInflate; calling it twice, or before
	 * onFinishInflate, makes unregisterReceiver throw IllegalArgumentException.
	 */
	public void unregisterUpdateReceiver() {
		appContext.unregisterReceiver(updateReceiver);
	}

	/**
	 * Whether the user closed the promotion; it then stays hidden while reading.
	 */
	public boolean isDismissed() {
		return dismissed;
	}

	/**
	 * sendRequest sets this when it queues a request.
	 */
	public boolean hasPendingRequest() {
		return isPending;
	}

	public void saveSingleBookInfo() {
		// Built by concatenation, so a null field is written as the text null in quotes; a missing
		// coverPath, for example, gives CoverPath the string value null.
		String singleBookInfo = "{\"" + "ContentName" + "\":\"" + contentName
				+ "\",\"" + "ContentId" + "\":\"" + contentId + "\",\""
				+ "ChapterId" + "\":\"" + chapterId + "\",\"" + "CoverPath"
				+ "\":\"" + coverPath + "\"}";
		Logger.d("flaotlog", "{\"" + "ContentName" + "\":\"" + contentName
				+ "\",\"" + "ContentId" + "\":\"" + contentId + "\",\""
				+ "ChapterId" + "\":\"" + chapterId + "\",\"" + "CoverPath"
				+ "\":\"" + coverPath + "\"}");
		// Written only when external storage is mounted; the file is overwritten on each call, so
		// it holds just the latest book.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			String path = sdcardDir.getPath() + "/obletecCache";
			File sdcardbookDir = new File(path);
			if (!sdcardbookDir.exists()) {
				sdcardbookDir.mkdirs();
			}
			String pathbook = path + "/singlebook.txt";
			OutputStreamWriter out = null;
			BufferedWriter writer = null;
			try {
				out = new OutputStreamWriter(new FileOutputStream(new File(
						pathbook)), "utf-8");
				writer = new BufferedWriter(out);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			try {
				// writer is null when opening the file failed, and then nothing is written.
				if (writer != null) {
					writer.write(singleBookInfo);
					writer.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Keeps the built URL in recommendUrl before sending it.
	 */
	final void requestRecommend(String contentId) {
		recommendUrl = buildRecommendUrl("http://wap.reader.example/rbc/p/recommend.jsp?vt=9", contentId);
		sendRequest(recommendUrl);
	}

	/**
	 * Builds request url.
	 */
	private String buildRecommendUrl(String vt, String contentId) {
		// The base url already carries a query, so parameters are added with &; contentId and the
		// session token are appended as they are.
		StringBuilder str = new StringBuilder(vt);
		str.append("&bid=");
		str.append(contentId);
		str.append("&tokenid=");
		str.append(AppConfig.getSessionToken());
		return str.toString();
	}

	private void sendRequest(String url) {

		if (!NetworkManager.getInstance().isNetworkAvailable()) {
			Toast.makeText(appContext,
					AppConfig.getServerResponseMessage("-1"),
					Toast.LENGTH_SHORT).show();
		} else {
			// The request is queued with requestHandler, so the reply goes to the RecommendHandler
			// built for this instance; requestCount and isPending record that a request went out.
			requestCount++;
			isPending = true;
			NetworkRequest request = new NetworkRequest(
					118, url, requestHandler);
			RequestQueue.getInstance().add(request);
		}

	}

	/**
	 * Returns null for an empty string, unparseable JSON, or a bigLogo that is absent or JSON
	 * null.
	 */
	final String parseBigLogo(String json) {
		String bigLogo = null;
		try {

			Logger.d("floatlog", "praseJson json = " + json);
			if (!StringUtils.isEmpty(json)) {
				JSONObject jsonObj = new JSONObject(json);
				if (!jsonObj.isNull("bigLogo")) {
					bigLogo = jsonObj.getString("bigLogo");
					Logger.d("floatlog", "praseJson bigLogo = " + bigLogo);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return bigLogo;
	}

	/**
	 * Reports the given value with package and app name, the same metadata the chapter reports
	 * carry.
	 */
	final void reportStat(long value) {
		HashMap<String,Object> meta = new HashMap<String, Object>();
		String pkName = AppConfig.getPackageName2();
		String appName = AppConfig.getAppName();
		meta.put("packageName", pkName);
		meta.put("appName", appName);
		StatReporter.report(appContext, value, meta, createStatCallback());
	}

	final void reportSuccess() {
		long statValue = 0;
		// Only chapters 1 to 5 are reported; chapter 3, for example, maps to 2120003, and any
		// other chapter returns without reporting.
		if (BookReader.sCurrentChapter == 1) {
			statValue = 2120001;
		} else if (BookReader.sCurrentChapter == 2) {
			statValue = 2120002;
		} else if (BookReader.sCurrentChapter == 3) {
			statValue = 2120003;
		} else if (BookReader.sCurrentChapter == 4) {
			statValue = 2120004;
		} else if (BookReader.sCurrentChapter == 5) {
			statValue = 2120005;
		} else {
			return;
		}
		HashMap<String,Object> meta = new HashMap<String, Object>();
		String pkName = AppConfig.getPackageName2();
		String appName = AppConfig.getAppName();
		meta.put("packageName", pkName);
		meta.put("appName", appName);
		meta.put("result", "true");
		StatReporter.report(appContext, statValue, meta, createStatCallback());
	}

	final void reportResultCode(int result) {
		long statValue = 0;
		if (BookReader.sCurrentChapter == 1) {
			statValue = 2120001;
		} else if (BookReader.sCurrentChapter == 2) {
			statValue = 2120002;
		} else if (BookReader.sCurrentChapter == 3) {
			statValue = 2120003;
		} else if (BookReader.sCurrentChapter == 4) {
			statValue = 2120004;
		} else if (BookReader.sCurrentChapter == 5) {
			statValue = 2120005;
		} else {
			return;
		}
		HashMap<String,Object> meta = new HashMap<String, Object>();
		String pkName = AppConfig.getPackageName2();
		String appName = AppConfig.getAppName();
		// A result of 4 gives 02, 6 gives 01, and anything else a single space.
		String resCode = " ";
		if (result == 4) {
			resCode = "02";
		} else if (result == 6) {
			resCode = "01";
		} else {
			resCode = " ";
		}
		meta.put("packageName", pkName);
		meta.put("appName", appName);
		meta.put("result", resCode);
		StatReporter.report(appContext, statValue, meta, createStatCallback());
	}

	/**
	 * A new callback bound to this instance is created for each report.
	 */
	public StatCallback createStatCallback() {
		return new StatResultCallback(this);
	}

}
