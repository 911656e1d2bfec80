/*
 * Holds process-wide static state: the app context, the server hosts and URLs, the session token
 * and a cached cookie string. The host fields start null. The first getter that finds its own
 * field null calls initConfig, which fills them all at once; a "host:port" server setting then
 * overrides the defaults of the current environment. initApp runs the startup steps in order:
 * clear the response cache, initialise the network, login and phone-state modules, create a device
 * id if none is stored, then load the saved cookies. The remaining helpers turn server response
 * codes into localized hints, build the User-Agent and the visitor-id cookie, and restart, exit or
 * install the app.
 */
package com.obletec.bplusc.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Message;
import android.util.DisplayMetrics;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.httpservice.network.PhoneState;
import com.obletec.bplusc.httpservice.service.DownloadContentService;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.reader.settings.ReaderSettings;
import com.norvovik.client.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 获取APPLICATION特定数据
 */
public class AppConfig {
	// 正式环境有用的变量
	public static String appVersion = null;
	
	/**
	 * Set by initConfig together with the other host fields. Read it through getAppKey, so that
	 * the first read triggers that load.
	 */
	private static String appKey = null;
	
	public static String portalApiUrl = null;
	
	//下载头
	private static String downloadHost = null;
	/** Host ("host:port") of the end-of-book recommendations. */
	private static String recommendHost = null;
	
	//充值模板下载头
	private static String chargeTemplateUrl = null;

	/** Host of the portal's web pages (the bookstore and personal pages). */
	private static String pageHost = null;
	
	/**
	 * Cached by getContext once a non-null context is found, or replaced directly through
	 * setContext.
	 */
	private static Context appContext = null;

	/**
	 * Held only in memory: it is not written to AppSettings, so it is null again after the process
	 * restarts.
	 */
	private static String sessionToken = null;
	
	//p+c版本
	public final static RunMode environment = RunMode.FORMAL;

	public static boolean isDebugEnabled = false;

	public static boolean isInitialized = false;

	/**
	 * Starts empty. initApp loads it from AppSettings, and setCookies replaces it together with
	 * the stored copy, so memory and storage agree.
	 */
	private static String cookies = "";

	/**
	 * 获取APP的上下文
	 */
	public static Context getContext() {
		// The search runs only while nothing is cached. It tries the context HttpUtils holds, then
		// the application context of the current activity, then ContextUtil, and keeps the first
		// non-null result.
		if (appContext == null) {
			if (HttpUtils.getContext() != null) {
				appContext = HttpUtils.getContext();
			} else if (CMActivity.getCurrentActivity() != null) {
				appContext = CMActivity.getCurrentActivity()
						.getApplicationContext();
				// HttpUtils had no context in this branch, so it is initialised with the one just
				// found. Later calls through HttpUtils, such as getServerResponseMessage, then
				// have a context too.
				HttpUtils.init(appContext);
			} else {
				// If this also returns null, the field stays null and the whole search runs again
				// on the next call.
				appContext = ContextUtil.getContext();
			}
		}
		return appContext;
	}
	
	/**
	 * Replaces whatever getContext has cached. Later calls return this value without searching,
	 * including null, which makes getContext search again.
	 */
	public static void setContext(Context context){
		appContext = context;
	}
	
	/**
	 * 初始化APP
	 * 
	 * @param context 上下文参数
	 */
	public static void initApp(Context context) {
		// 清理临时文件
		AppConfig.clearTempFile();

		// The response cache has already been emptied by the call above before the network, login
		// and phone-state modules are set up.
		NetworkManager.init();
		LoginModel.init(context);
		// PhoneState的初始化
		PhoneState.getInstance();
		// A new device id is generated only when the stored one is empty. Once saved, the same id
		// is kept across launches.
		if ("".equals(AppSettings.getDeviceId())) {
			DeviceUtil.initDeviceId(context);
		}
		
		// Loads the persisted cookies into the field that getCookies and getBCookies read first.
		cookies = AppSettings.getCookies();
	}

	/**
	 * 获取系统节点版本号
	 */
	public static String getAppVersion() {
		// Loads the configuration lazily: the first read fills every host field, not only this
		// one.
		if (appVersion == null) {
			initConfig();
		}
		return appVersion;
	}

	/**
	 * 获取系统配置参数
	 */
	public static void initConfig() {
		// The constant environment selects one set of hosts. Every branch, default included, sets
		// the same five fields, so the getters never see a half-filled set.
		switch (environment) {
			case FORMAL:
				appVersion = "YOUR_CLIENT_ID";
				appKey = "YOUR_APP_KEY";
				chargeTemplateUrl = "http://client.reader.example/reader/downloadChargeTemplate";
				portalApiUrl = "client.reader.example/reader/portalapi";
				downloadHost = "dl.reader.example";
				break;
			case CO_DEBUG:
				appVersion = "YOUR_CLIENT_ID";
				appKey = "YOUR_APP_KEY";
				chargeTemplateUrl = "http://203.0.113.10:3072/reader/downloadChargeTemplate";
				portalApiUrl = "203.0.113.10:4036/reader/portalapi";
				downloadHost = "203.0.113.10:3072";
				break;
			case TEST:
				appVersion = "YOUR_CLIENT_ID";
				appKey = "YOUR_APP_KEY";
				chargeTemplateUrl = "http://203.0.113.20:18081/reader/downloadChargeTemplate";
				portalApiUrl = "203.0.113.20:18081/reader/portalapi";
				downloadHost = "203.0.113.20:18081";
				break;
			case SELF_BUILT:
				appVersion = "YOUR_CLIENT_ID";
				appKey = "YOUR_APP_KEY";
				chargeTemplateUrl = "http://10.10.58.171:9990/reader/downloadChargeTemplate";
				portalApiUrl = "10.10.58.171:9990/reader/portalapi";
				downloadHost = "10.10.58.171:9990";
				break;
			default:
				appVersion = "YOUR_CLIENT_ID";
				appKey = "YOUR_APP_KEY";
				chargeTemplateUrl = "http://client.reader.example/reader/downloadChargeTemplate";
				portalApiUrl = "client.reader.example/reader/portalapi";
				downloadHost = "dl.reader.example";
				break;
		}
		// recommendHost and pageHost are set outside the switch, so they have the same value in
		// every environment unless the server override below applies.
		recommendHost = "recommend-api.example:8088";
		// The server is a setting: the system property or preference SERVER_ADDRESS_KEY
		// ("host:port") points the portal, download, charge template, web page and recommendation
		// hosts at that server.
		pageHost = "portal.books.example";
		// The system property takes priority. The stored preference is read only when the property
		// is missing or empty and AppSettings has an instance.
		String server = System.getProperty(SERVER_ADDRESS_KEY);
		if ((server == null || server.length() == 0) && AppSettings.getInstance() != null) {
			server = AppSettings.getString(SERVER_ADDRESS_KEY, "");
		}
		if (server != null && server.length() > 0) {
			portalApiUrl = server + "/reader/portalapi";
			downloadHost = server;
			pageHost = server;
			recommendHost = server;
			chargeTemplateUrl = "http://" + server + "/reader/downloadChargeTemplate";
		}
	}

	/** Name of the server address setting (system property and preference), "host:port". */
	public static final String SERVER_ADDRESS_KEY = "bplusc.server";

	/**
	 * Each getter checks only its own field, but initConfig fills all of them, so whichever getter
	 * is called first loads the rest. Values stay fixed until initConfig is called again directly,
	 * which re-reads the server setting.
	 */
	public static String getAppKey() {
		if (appKey == null) {
			initConfig();
		}
		return appKey;
	}

	public static String getDownloadHost() {
		if (downloadHost == null) {
			initConfig();
		}
		return downloadHost;
	}
	
	/**
	 * Web page host: the fixed default, or the server setting when one is present.
	 */
	public static String getPageHost() {
		if (pageHost == null) {
			initConfig();
		}
		return pageHost;
	}

	public static String getRecommendHost() {
		if (recommendHost == null) {
			initConfig();
		}
		return recommendHost;
	}

	public static String getPortalApiUrl() {
		if (portalApiUrl == null) {
			initConfig();
		}
		return portalApiUrl;
	}
	
	public static String getChargeTemplateUrl() {
		if (chargeTemplateUrl == null) {
			initConfig();
		}
		return chargeTemplateUrl;
	}
	
	
	/**
	 * 清理无用的临时文件
	 */
	public static void clearTempFile() {
		// Logs each run, so cache clearing at startup shows up in the log.
		Logger.info("BPlusCApp", "clearTempFile");
		try {
			String cachePath = StorageUtil.getResponseCachePath();
			File cacheFile = new File(cachePath);
			// Only the direct entries of the cache directory are deleted, and a delete that
			// returns false is ignored. Any exception is logged and swallowed, so initApp carries
			// on.
			if (cacheFile.exists()) {
				File[] tempFiles = cacheFile.listFiles();
				for (int index = 0; index < tempFiles.length; index++) {
					tempFiles[index].delete();
				}
			}
		} catch (Exception e) {
			Logger.error("BPlusCApp", "clearTempFile error");
			e.printStackTrace();
		}
	}

	/**
	 * 重启应用程序
	 */
	public static void restartApp() {
		// Uses the context held by HttpUtils rather than the one cached by getContext.
		ActivityManager am = (ActivityManager) HttpUtils.getContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		am.restartPackage(HttpUtils.getContext().getPackageName());
		// An empty Message is sent to a new RestartHandler 300 ms after the restartPackage
		// request.
		new RestartHandler().sendMessageDelayed(
				new Message(), 300);
	}
	
	
	/**
	 * 退出应用程序
	 */
	public static void exitApp() {
		
		// When the bookshelf has not finished initialising, the method only logs and returns. The
		// service keeps running and the process stays alive.
		if(!LocalMainActivity.isInitComplete()){
			
			Logger.info("xr", "[BPlusCApp] exitApp ismInitCompleteFlag = false");
			
		}else{
		
		// The download service is stopped first. Then System.exit ends the process with status 0,
		// so nothing after this line runs.
		getContext().stopService(new Intent(getContext(), DownloadContentService.class));
		
		System.exit(0);
		
		}

	}

	/**
	 * 根据servlet响应码获取错误信息
	 * 
	 * @param errResCode 错误代码
	 */
	public static String getServerResponseMessage(final String errResCode) {
		// Returns null when HttpUtils holds no context, because every hint is a string resource
		// read through it. showNetWorkError then shows nothing.
		String hint = null;
		if (HttpUtils.getContext() == null) {
			return hint;
		}
		// The code string is converted by StringUtils.parseInt and matched against the known
		// codes. Several codes share one message; for example -1, -2 and 2004 all give the same
		// network error hint that the default case uses.
		switch (StringUtils.parseInt(errResCode)) {
		case 0: {
			hint = HttpUtils.getContext().getString(
					R.string.server_response_success);
			break;
		}
		case -1:
		case -2:
		case 2004: {
			hint = HttpUtils.getContext().getString(R.string.network_error_hint);
			break;
		}
		case -3: {
            hint = HttpUtils.getContext().getString(
                    R.string.sendRequest_wap2net_error);
            break;
        }
		case 2010: {
			hint = HttpUtils
					.getContext()
					.getString(R.string.server_response_2010);
			break;
		}
		case 2013: {
			hint = HttpUtils.getContext().getString(
					R.string.server_response_2013);
			break;
		}
		case 2016: {
			hint = HttpUtils.getContext().getString(
					R.string.server_response_subscribe_error);
			break;
		}
		case 2017: {  
			hint = HttpUtils.getContext().getString(
					R.string.server_response_2017);
			break;
		}
		case 2019: {
			hint = HttpUtils.getContext().getString(
					R.string.server_response_2019);
			break;
		}
		case 2020: {
			hint = HttpUtils.getContext().getString(
					R.string.server_response_2020);
			break;
		}
		case 2021: {
			hint = HttpUtils.getContext().getString(R.string.server_response_2021);
			break;
		}
		case 2022: {
			hint = HttpUtils
					.getContext()
					.getString(
							R.string.server_response_duplicate_subscribe_error);
			break;
		}
		case 2023: {
			hint = HttpUtils.getContext().getString(R.string.server_response_2023);
			break;
		}
		case 2024: {
			hint = HttpUtils.getContext().getString(R.string.server_response_2024);
			break;
		}
		case 2025: {
			hint = HttpUtils.getContext().getString(R.string.server_response_2025);
			break;
		}
		case 2026: {
			hint = HttpUtils.getContext().getString(R.string.server_response_2026);
			break;
		}
		case 2027: {
			hint = HttpUtils.getContext().getString(R.string.server_response_2027);
			break;
		}
		case 2028: {
			hint = HttpUtils.getContext().getString(R.string.server_response_2028);
			break;
		}
		case 2029: {
			hint = HttpUtils.getContext().getString(R.string.server_response_2029);
			break;
		}
		case 2030: {
			hint = HttpUtils.getContext().getString(R.string.server_response_2030);
			break;
		}
		case 2031: {
			hint = HttpUtils.getContext().getString(R.string.server_response_2031);
			break;
		}
		case 2033: {
			hint = HttpUtils.getContext().getString(
					R.string.server_response_2033);
			break;
		}
		case 2034: {
			hint = HttpUtils.getContext().getString(
					R.string.server_response_2034);
			break;
		}
		case 2040: {  
			hint = HttpUtils.getContext().getString(R.string.server_response_2040);
			break;
		}
		case 2041: {  
			hint = HttpUtils.getContext().getString(R.string.server_response_2041);
			break;
		}
		case 2042:{
			hint = HttpUtils.getContext().getString(R.string.server_response_2042);
			break;
		}
		case 2043:{
			hint = HttpUtils.getContext().getString(R.string.server_response_2043);
			break;
		}
		case 2044:{
			hint = HttpUtils.getContext().getString(R.string.server_response_2044);
			break;
		}
		case 2045:{
			hint = HttpUtils.getContext().getString(R.string.server_response_2045);
			break;
		}
		case 2046:{
			hint = HttpUtils.getContext().getString(R.string.server_response_2046);
			break;
		}
		case 2048: {
			hint = HttpUtils.getContext().getString(R.string.server_response_2048);
			break;
		}
		case 2049: {
			hint = HttpUtils.getContext().getString(R.string.server_response_2049);
			break;
		}
		case 2051: {
			hint = HttpUtils.getContext().getString(R.string.server_response_2051);
			break;
		}
		case 2055: {  
			hint = HttpUtils.getContext().getString(R.string.server_response_2055);
			break;
		}
		// 3103, 3104 and 3105 fall through to one shared message, as do 3106 and 3107 below.
		case 3103:
		case 3104:
		case 3105:
		{	
			hint = HttpUtils.getContext().getString(R.string.server_response_3103_3104_3105);
			break;
		}
		case 3106:
		case 3107:
		{	
			hint = HttpUtils.getContext().getString(R.string.server_response_3106_3107);
			break;
		}
		case 3115:
		{	
			hint = HttpUtils.getContext().getString(R.string.server_response_3115);
			break;
		}
		case 3119:{
			hint = HttpUtils.getContext().getString(R.string.server_response_3119);
			break;
		}
		case 3123:{
			hint = HttpUtils.getContext().getString(R.string.server_response_3123);
			break;
		}
		case 3124:{
			hint = HttpUtils.getContext().getString(R.string.server_response_3124);
			break;
		}
		case 3125:{
			hint = HttpUtils.getContext().getString(R.string.server_response_3125);
			break;
		}
		case 4001: {
			hint = HttpUtils.getContext().getString(R.string.server_response_4001);
			break;
		}
		case 4002: {
			hint = HttpUtils.getContext().getString(R.string.server_response_4002);
			break;
		}

		case 6301: {
			hint = HttpUtils.getContext()
					.getString(R.string.server_response_6301);
			break;
		}
		case 7120:
		{
			hint = HttpUtils.getContext().getString(R.string.server_response_7120);
			break;
		}
		case 7121:
		{
			hint = HttpUtils.getContext().getString(R.string.server_response_7121);
			break;
		}
		case 7155:
		{
			hint = HttpUtils.getContext().getString(R.string.server_response_7155);
			break;
		}
		case 8002:
		{
			hint = HttpUtils.getContext().getString(R.string.server_response_8002);
			break;
		}
		case 7016:
		{
			hint = HttpUtils.getContext().getString(R.string.server_response_7016);
			break;
		}
		case 7020:
		{
			hint = HttpUtils.getContext().getString(R.string.server_response_7020);
			break;
		}
		case 7021:
		{
			hint = HttpUtils.getContext().getString(R.string.server_response_7021);
			break;
		}
		case 7010:
		{
			hint = HttpUtils.getContext().getString(R.string.server_response_7010);
			break;
		}
		case 6100: {
			hint = HttpUtils
					.getContext()
					.getString(
							R.string.server_response_6100);
			break;
		}
		case 6101: {
			hint = HttpUtils
					.getContext()
					.getString(
							R.string.server_response_6101);
			break;
		}
		case 6102: {
			hint = HttpUtils
					.getContext()
					.getString(
							R.string.server_response_6102);
			break;
		}
		case 6105: {
			hint = HttpUtils.getContext().getString(R.string.server_response_6105);
			break;
		}
		case 6201: {
			hint = HttpUtils
					.getContext()
					.getString(
							R.string.server_response_6201);
			break;
		}
		case 6403: {
			hint = HttpUtils.getContext().getString(R.string.server_response_6403);
			break;
		}
		case 6404: {
			hint = HttpUtils.getContext().getString(R.string.server_response_6404);
			break;
		}
		case 6405: {
			hint = HttpUtils.getContext().getString(R.string.server_response_6405);
			break;
		}
		case 6406: {
			hint = HttpUtils.getContext().getString(R.string.server_response_6406);
			break;
		}
		case 6407: {
			hint = HttpUtils.getContext().getString(R.string.server_response_6407);
			break;
		}
		case 7000: {
			hint = HttpUtils.getContext().getString(R.string.server_response_7000);
			break;
		}
		case 7004: {
			hint = HttpUtils.getContext().getString(R.string.server_response_7004);
			break;
		}
		case 7005: {
			hint = HttpUtils.getContext().getString(R.string.server_response_7005);
			break;
		}
		case 7015: {
			hint = HttpUtils.getContext().getString(R.string.server_response_7015);
			break;
		}
		case 7006: {
			hint = HttpUtils.getContext().getString(R.string.server_response_7006);
			break;
		}
		case 7019: {
			hint = HttpUtils.getContext().getString(R.string.server_response_7019);
			break;
		}
		case 7023: {
			hint = HttpUtils.getContext().getString(R.string.server_response_7023);
			break;
		}
		case 7013: {
			hint = HttpUtils.getContext().getString(R.string.server_response_7013);
			break;
		}
		case 7018: {
			hint = HttpUtils.getContext().getString(R.string.server_response_7018);
			break;
		}
		case 7070: {
			hint = HttpUtils.getContext().getString(R.string.server_response_7070);
			break;
		}
		case 7071: {
			hint = HttpUtils.getContext().getString(R.string.server_response_7071);
			break;
		}
		case 7072: {
			hint = HttpUtils.getContext().getString(R.string.server_response_7072);
			break;
		}
		case 7073: {
			hint = HttpUtils.getContext().getString(R.string.server_response_7073);
			break;
		}
		case 7074: {
			hint = HttpUtils.getContext().getString(R.string.server_response_7074);
			break;
		}
		case 7075: {
			hint = HttpUtils.getContext().getString(R.string.server_response_7075);
			break;
		}
		case 7076: {
			hint = HttpUtils.getContext().getString(R.string.server_response_7076);
			break;
		}
		case 7094: {
			hint = HttpUtils.getContext().getString(R.string.server_response_7094);
			break;
		}
		case 7091: {
			hint = HttpUtils.getContext().getString(R.string.server_response_7091);
			break;
		}
		case 7104: {
			hint = HttpUtils.getContext().getString(R.string.server_response_7104);
			break;
		}
		case 7103: {
			hint = HttpUtils.getContext().getString(R.string.server_response_7103);
			break;
		}
		// 7087 to 7090 give the same shared message through four separate cases instead of a
		// fall-through group.
		case 7087: {
			hint = HttpUtils.getContext().getString(R.string.server_response_7087_7088_7089_7090);
			break;
		}
		case 7088: {
			hint = HttpUtils.getContext().getString(R.string.server_response_7087_7088_7089_7090);
			break;
		}
		case 7089: {
			hint = HttpUtils.getContext().getString(R.string.server_response_7087_7088_7089_7090);
			break;
		}
		case 7090: {
			hint = HttpUtils.getContext().getString(R.string.server_response_7087_7088_7089_7090);
			break;
		}
		case 7109: {
			hint = HttpUtils.getContext().getString(R.string.server_response_7109);
			break;
		}
		case 7108: {
			hint = HttpUtils.getContext().getString(R.string.server_response_7108);
			break;
		}
		case 7112: {  
			hint = HttpUtils.getContext().getString(R.string.server_response_7112);
			break;
		}
		case 7111: {
			hint = HttpUtils.getContext().getString(R.string.server_response_7111);
			break;
		}
		case 7118: {  
			hint = HttpUtils.getContext().getString(R.string.server_response_7118);
			break;
		}
		case 7113: {  
			hint = HttpUtils.getContext().getString(R.string.server_response_7113);
			break;
		}
		case 7011: {
			hint = HttpUtils.getContext().getString(R.string.server_response_7011);
			break;
		}
		case 7012: {
			hint = HttpUtils.getContext().getString(R.string.server_response_7012);
			break;
		}
		case 7022: {
			hint = HttpUtils.getContext().getString(R.string.server_response_7022);
			break;
		}
		case 7034: {
			hint = HttpUtils.getContext().getString(R.string.server_response_7034);
			break;
		}
		// 7031, 7032 and 7033 fall through to one shared message.
		case 7031:
		case 7032:
		case 7033: {
			hint = HttpUtils.getContext().getString(R.string.server_response_7031_7032_7033);
			break;
		}
		case 7038: {
			hint = HttpUtils.getContext().getString(R.string.server_response_7038);
			break;
		}
		case 9006: {
			hint = HttpUtils.getContext().getString(R.string.server_response_9006);
			break;
		}
		case 9007: {
			hint = HttpUtils.getContext().getString(R.string.server_response_9007);
			break;
		}
		case 9009: {
			hint = HttpUtils.getContext().getString(R.string.server_response_9009);
			break;
		}

		case 20003: {
			hint = HttpUtils.getContext()
					.getString(R.string.server_response_20003);
			break;
		}
		case 20006: {
			hint = HttpUtils.getContext()
					.getString(R.string.server_response_20006);
			break;
		}
		case 20007: {
			hint = HttpUtils.getContext()
					.getString(R.string.server_response_20007);
			break;
		}
		case 20009: {
			hint = HttpUtils.getContext()
					.getString(R.string.server_response_20009);
			break;
		}
		case 20010: {
			hint = HttpUtils.getContext()
					.getString(R.string.server_response_20010);
			break;
		}
		case 20012: {
			hint = HttpUtils.getContext()
					.getString(R.string.server_response_20012);
			break;
		}
		case 20013: {
			hint = HttpUtils.getContext()
					.getString(R.string.server_response_20013);
			break;
		}
		case 20014: {
			hint = HttpUtils.getContext()
					.getString(R.string.server_response_20014);
			break;
		}
		case 20015: {
			hint = HttpUtils.getContext()
					.getString(R.string.server_response_20015);
			break;
		}

		case 20021:
		case 20022:
		case 20023:
		// This group and the default case are the only ones that append the raw code. For example,
		// "20023" gives the shared message followed by "(20023)".
		case 20024: {
			hint = HttpUtils.getContext().getString(
					R.string.server_response_20021_22_23_24)
					+ "(" + errResCode + ")";
			break;
		}

		case 20025: {
			hint = HttpUtils.getContext()
					.getString(R.string.server_response_20025);
			break;
		}
		case 20027: {
			hint = HttpUtils.getContext()
					.getString(R.string.server_response_20027);
			break;
		}
		case 20029: {
			hint = HttpUtils.getContext()
					.getString(R.string.server_response_20029);
			break;
		}
		case 20030: {
			hint = HttpUtils.getContext()
					.getString(R.string.server_response_20030);
			break;
		}
		case 20031: {
			hint = HttpUtils.getContext()
					.getString(R.string.server_response_20031);
			break;
		}
		case 20032: {
			hint = HttpUtils.getContext()
					.getString(R.string.server_response_20032);
			break;
		}
		case 20033: {
			hint = HttpUtils.getContext()
					.getString(R.string.server_response_20033);
			break;
		}
		case 20034: {
			hint = HttpUtils.getContext()
					.getString(R.string.server_response_20034);
			break;
		}
		case 20035: {
			hint = HttpUtils.getContext()
					.getString(R.string.server_response_20035);
			break;
		}
		case 20036: {
			hint = HttpUtils.getContext()
					.getString(R.string.server_response_20036);
			break;
		}
		case 20037: {
			hint = HttpUtils.getContext()
					.getString(R.string.server_response_20037);
			break;
		}
		case 26926:{
			hint = HttpUtils.getContext().getString(R.string.server_response_26926);
			break;
		}
		case 20041: {
			hint = HttpUtils.getContext()
					.getString(R.string.server_response_20041);
			break;
		}
		case 20042: {
			hint = HttpUtils.getContext()
					.getString(R.string.server_response_20042);
			break;
		}
		case 20044: {
			hint = HttpUtils.getContext()
					.getString(R.string.server_response_20044);
			break;
		}
		case 20045: {
			hint = HttpUtils.getContext()
					.getString(R.string.server_response_20045);
			break;
		}
		case 20046: {
			hint = HttpUtils.getContext()
					.getString(R.string.server_response_20046);
			break;
		}
		case 20047: {
			hint = HttpUtils.getContext()
					.getString(R.string.server_response_20047);
			break;
		}
		case 20080: {
			hint = HttpUtils.getContext()
					.getString(R.string.server_response_20080);
			break;
		}
		case 20082: {
			hint = HttpUtils.getContext()
					.getString(R.string.server_response_20082);
			break;
		}
		case 20100: {
			hint = HttpUtils.getContext()
					.getString(R.string.server_response_20100);
			break;
		}
		case 20101: {
			hint = HttpUtils.getContext()
					.getString(R.string.server_response_20101);
			break;
		}
		case 20102: {
			hint = HttpUtils.getContext()
					.getString(R.string.server_response_20102);
			break;
		}
		case 20104: {
			hint = HttpUtils.getContext()
					.getString(R.string.server_response_20104);
			break;
		}
		case 20103: {
			hint = HttpUtils.getContext()
					.getString(R.string.server_response_20103);
			break;
		}
		case 20117: {
			hint = HttpUtils.getContext().getString(
					R.string.server_response_20117);
			break;
		}
		case 20119: {
			hint = HttpUtils.getContext().getString(
					R.string.server_response_20119);
			break;
		}
		case 20121: {
			hint = HttpUtils.getContext().getString(
					R.string.server_response_20121);
			break;
		}
		case 20058: {
			hint = HttpUtils.getContext()
					.getString(R.string.server_response_20058);
			break;
		}
		case 20059: {
			hint = HttpUtils.getContext()
					.getString(R.string.server_response_20059);
			break;
		}
		case 20061: {
			hint = HttpUtils.getContext().getString(R.string.server_response_20061);
			break;
		}
		case 20063: {
			hint = HttpUtils.getContext().getString(R.string.server_response_20063);
			break;
		}
		case 20064: {
			hint = HttpUtils.getContext().getString(R.string.server_response_20064);
			break;
		}
		case 20065: {
			hint = HttpUtils.getContext().getString(R.string.server_response_20065);
			break;
		}
		case 20066: {
			hint = HttpUtils.getContext().getString(R.string.server_response_20066);
			break;
		}
		case 20067: {
			hint = HttpUtils.getContext().getString(R.string.server_response_20067);
			break;
		}
		case 20068: {
			hint = HttpUtils.getContext().getString(R.string.server_response_20068);
			break;
		}
		case 20070: {
			hint = HttpUtils.getContext().getString(R.string.server_response_20070);
			break;
		}
		case 20072: {
			hint = HttpUtils.getContext().getString(R.string.server_response_20072);
			break;
		}
		case 20078: {
			hint = HttpUtils.getContext().getString(R.string.server_response_20078);
			break;
		}
		case 20079: {
			hint = HttpUtils.getContext().getString(R.string.server_response_20079);
			break;
		}
		case 20081: {
			hint = HttpUtils.getContext().getString(R.string.server_response_20081);
			break;
		}
		case 20083: {
			hint = HttpUtils.getContext().getString(R.string.server_response_20083);
			break;
		}
		case 20084: {
			hint = HttpUtils.getContext().getString(R.string.server_response_20084);
			break;
		}
		case 20091: {
			hint = HttpUtils.getContext().getString(R.string.server_response_20091);
			break;
		}
		case 20092: {
			hint = HttpUtils.getContext().getString(R.string.server_response_20092);
			break;
		}
		case 20094: {
			hint = HttpUtils.getContext().getString(R.string.server_response_20094);
			break;
		}
		case 20095: {
			hint = HttpUtils.getContext().getString(R.string.server_response_20095);
			break;
		}
		case 20096: {
			hint = HttpUtils.getContext().getString(R.string.server_response_20096);
			break;
		}
		case 20097: {
			hint = HttpUtils.getContext().getString(R.string.server_response_20097);
			break;
		}
		case 20098: {
			hint = HttpUtils.getContext().getString(R.string.server_response_20098);
			break;
		}
		case 30011:
		{
			hint = HttpUtils.getContext().getString(R.string.server_response_30011);
			break;
		}
		case 30016:
		{
			hint = HttpUtils.getContext().getString(R.string.server_response_30016);
			break;
		}
		case 30017:
		{
			hint = HttpUtils.getContext().getString(R.string.server_response_30017);
			break;
		}
		case 30018:
		{
			hint = HttpUtils.getContext().getString(R.string.server_response_30018);
			break;
		}
		case 30019:
		{
			hint = HttpUtils.getContext().getString(R.string.server_response_30019);
			break;
		}
		case 30022:
		{
			hint = HttpUtils.getContext().getString(R.string.server_response_30022);
			break;
		}
		case 30023:
		{
			hint = HttpUtils.getContext().getString(R.string.server_response_30023);
			break;
		}
		case 30024:
		{
			hint = HttpUtils.getContext().getString(R.string.server_response_30024);
			break;
		}
		case 30001:
		{
			hint = HttpUtils.getContext().getString(R.string.server_response_30001);
			break;
		}
		
		
		// For an unrecognised code, the hint is the generic network error message.
		default: {
			hint = HttpUtils.getContext().getString(
					R.string.network_error_hint);
			// The code is appended only when the input is non-null. For example, "9999" gives the
			// hint plus "(9999)", while null gives the bare hint.
			if (errResCode != null) {
				hint += "(" + errResCode + ")";
			}
			break;
		}
		}
		return hint;
	}

	/**
	 * 安装apk
	 * @param context 上下文参数
	 * @param apkPath apk文件路径
	 */
	public static void installApk(Context context, String apkPath) {
		// Reader settings are saved before the installer starts, so they are already persisted
		// when the package installer takes the foreground.
		ReaderSettings.getInstance().save();
		Uri uri = Uri.fromFile(new File(apkPath));
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		// Sets the URI and the APK MIME type together, replacing the data given to the
		// constructor.
		i.setDataAndType(uri, "application/vnd.android.package-archive");
		// Needed because the context passed in may not be an Activity, and starting an activity
		// from a non-Activity context requires a new task.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	/**
	 * 用HashCode生成字符串
	 */
	public static String hashString(String sourceSting) {
		// Returns null for null input; otherwise it returns String.hashCode as decimal text, which
		// can be negative. For example, "a" gives "97".
		String hashString = null;
		if (sourceSting != null) {
			hashString = String.valueOf(sourceSting.hashCode());
		}
		return hashString;
	}

	public static void showToast(String message, Context context) {
		// A null context shows no toast and raises no error.
		if (context != null) {
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 获取客户端User-Agent
	 * 
	 * @return String
	 */
	public static String getUserAgent() {
		// Example result:
		// "EBOOKBC_Android_<resolution>_V4.11(<resolution>;<manufacturer>;<model>;Android
		// <release>;cn;);". The resolution from HttpUtils appears twice, and the text ends with an
		// empty field before ");".
		String productBrand = android.os.Build.MANUFACTURER;
		String clientSmallVersion = android.os.Build.MODEL;
		String clientType = "Android";
		String platformVersion = android.os.Build.VERSION.RELEASE;
		String resolution = HttpUtils.getScreenResolution();
		String clientVersion = AppConfig.getClientVersion();
		String brand = "cn";
		String userAgent = "EBOOKBC_" + clientType + "_" + resolution + "_"
				+ clientVersion + "(" + resolution + ";" + productBrand + ";"
				+ clientSmallVersion + ";" + clientType + " "
				+ platformVersion + ";" + brand + ";" + ");";
		return userAgent;
	}

	/**
	 * 获取客户端版本号
	 * 
	 * @return String
	 */
	public static String getClientVersion() {
		// A fixed string; getUserAgent includes it after the resolution.
		return "V4.11";
	}
	
	
	/** The channel the client was published in (set at start from the channel_id resource). */
	public static String getChannelId() {
		// The value stored in AppSettings wins. The channel_id string resource is read only when
		// the stored value is null or empty and a context is available.
		String channel = AppSettings.getChannelId();
		if ((channel == null || channel.length() == 0) && getContext() != null) {
			channel = getContext().getString(R.string.channel_id);
		}
		return channel;
	}

	/** Manufacturer, model and Android version of the device. */
	public static String getDeviceInfo() {
		// Example result: "<manufacturer> <model> Android <release>".
		return android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL + " Android "
				+ android.os.Build.VERSION.RELEASE;
	}

	/** Address of the MM store client download, on the download host. */
	public static String getMMDownloadUrl() {
		return "http://" + getDownloadHost() + "/mm/download";
	}

	/** Id of the signed-in user, "" when none. */
	public static String getUserId() {
		// Replaces null with "", so callers can concatenate the result without a null check.
		String userId = AppSettings.getUserId();
		return userId == null ? "" : userId;
	}

	/** Title and type of the local book being read aloud. */
	private static String bookTitle;
	private static String bookType;

	/**
	 * Replaces both values together, so a null argument clears the matching field.
	 */
	public static void setBookInfo(String title, String type) {
		bookTitle = title;
		bookType = type;
	}

	/** Stores the account the user signs in with ("" forgets it). */
	public static void setLoginAccount(String account) {
		// The setter is followed by commit, so the change is stored at once rather than waiting
		// for another save.
		AppSettings.setSavedAccount(account);
		AppSettings.commit();
	}

	/** Turns off the quick-read guide page. */
	public static void disableQuickReadGuide() {
		// Committed straight away, like setLoginAccount.
		AppSettings.setQuickReadGuideEnabled(false);
		AppSettings.commit();
	}

	/** Shows the hint for a network error code (negative codes are client-side). */
	public static void showNetWorkError(Context context, int errorCode) {
		// The int is turned back into text for the lookup. For example, -3 becomes "-3" and
		// selects the wap2net error message. An unknown code shows the generic hint with the code
		// in parentheses.
		String hint = getServerResponseMessage(String.valueOf(errorCode));
		// No toast is shown when the lookup returned null because HttpUtils has no context, or
		// when the given context is null.
		if (hint != null && context != null) {
			Toast.makeText(context, hint, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Kept only in the static field; setting null clears it.
	 */
	public static void setSessionToken(String mSessionToken){
		sessionToken = mSessionToken;
	}
	public static String getSessionToken(){
		return sessionToken;
	}	
	
	  /** 
	   * 通过context来找到assets下的文件,然后读取数据 
	   *   
	   * @param context 
	   * @param FileName 
	   */  
	public static String readAssetFile(Context context, String FileName) {  
	   // Reads the asset in one pass, sizing the buffer from what the stream reports as available.
	   AssetManager am = context.getAssets();  
	      
	   String Result = "";
	   
	   try {
		   
		   InputStream is = am.open(FileName);
		   int lenght = is.available();
		   byte[] buffer = new byte[lenght];
		   is.read(buffer);
		   // The bytes are decoded with the platform's default charset.
		   Result = new String(buffer);
		   is.close();
		   
	} catch (IOException e) {
		
		// Any IOException is printed, and the method returns "" instead of throwing.
		e.printStackTrace();
	}
	   
	      return Result;  
   }
	
	/**
	 * 
	 * 拼接书名与书籍类型
	 * 
	 * @param bookTitle
	 * @param bookType
	 */
	public static String buildBookQuery(String bookTitle, String bookType){
		
		// Example: ("A", "epub") gives "book_titleAbook_typeepub". The labels and values are
		// joined with no separators, and null or empty arguments leave out their part, so two
		// empty arguments give "".
		String ret = "";
		
		if(bookTitle !=null && !"".equals(bookTitle)){
			ret = "book_title"+bookTitle;
		}
		
		if(bookType !=null && !"".equals(bookType)){
			ret += "book_type"+bookType;
		}
		
		// Logs the result at debug level before returning it.
		Logger.debug("zc_1", "ret=" + ret);
		
		return ret;
		
	}
	
	


	
	/**
	 * 查看系统内存的方法 
	 * */
	public static String getMemTotal(){  
		// "0" is returned when /proc/meminfo does not exist or cannot be read.
		String mTotal = "0";  
		File mem_info = new File("/proc/meminfo");  
		if (!mem_info.exists())  
			return mTotal;        BufferedReader br = null;  
			try {
				br = new BufferedReader(new InputStreamReader(new FileInputStream(mem_info)));  //读内存文件
				// Only the first line is read. It is split at ":" and the text after it is kept as
				// it is, including spaces and unit; for example "MemTotal:  2048 kB" gives "  2048
				// kB".
				String re = br.readLine( );
				String[] temp = re.split(":");
				if(temp.length > 0)
				mTotal = temp[1];
			} catch (FileNotFoundException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			}  finally {
				try {                    if(br != null)                    
				{                        
					// The reader is closed in finally whether reading succeeded or not; an error
					// while closing is only printed.
					br.close(); }          
				   } catch (IOException e) {
					                
					e.printStackTrace();            
					}        
				  }        
			return mTotal;    
		}  
	
	
	
	/**
	 * Returns the cached string as loaded by initApp or set by setCookies, with no visitor-id
	 * adjustment; getBCookies applies that.
	 */
	public static String getCookies() {
		return cookies;
	}
	
	/**
	 * 设置cookies到Preference中
	 * @param cookie
	 */
	public static void setCookies(String cookie) {
		// 如果cookie不为空则对cookie中的userVistorId进行判断(是否跟AppSettings.getVisitorId()相等)
		if (cookie != null) {
			// 获取cookie中的userVistorId
			int start = cookie.indexOf("userVistorId");
			// 13 is the length of "userVistorId=" and 11 is the length of the id taken after it.
			// For example, with the name found at index 4, the string must be at least 28
			// characters long.
			if ((start != -1) && (start + 13 + 11 <= cookie.length())) {
				// With start 4, this takes characters 17 to 27, the 11 characters after
				// "userVistorId=".
				String visitorId = cookie.substring(start + "userVistorId=".length(),
						start + "userVistorId=".length() + 11);
				Logger.error("zh.d",
						"setCookiesToPreference() visitorId from B:" + visitorId
								+ "visitorId from C" + AppSettings.getVisitorId());
				// 进行判断
				if (!"".equals(AppSettings.getVisitorId()) && !visitorId.equals(AppSettings.getVisitorId())) {
					// 替换
					cookie = cookie.replaceAll(visitorId, AppSettings.getVisitorId());
					// The swap happens only when a local visitor id exists and differs from the
					// one in the cookie; every occurrence of the cookie's id is replaced with the
					// local one.
					Logger.error("zh.d",
							"setCookiesToPreference() after replace cookie");
				}
			}
		} else if(!"".equals(AppSettings.getVisitorId())) {
			// A null cookie becomes a single visitor-id cookie when a local id exists. With no
			// local id, null is cached and stored.
			cookie = "userVistorId=" + AppSettings.getVisitorId() + ";Expires=Sun, 15-Nov-2082 09:22:46 GMT; Path=/";
		}
		// The cache and the stored preference are updated together, so the two cannot drift apart.
		cookies = cookie;
		AppSettings.setCookies(cookie);
	}
	
	/**
	 * 获取B的cookies
	 */
	public static String getBCookies() {
		// Uses the cached cookies first and falls back to the WebView's cookie for a fixed page
		// only when the cache is null or empty.
		String cook = getCookies();
		// 首先从本地保存的cookies中获取，如果没有再从WebView的cookies中获取
		if(cook != null && !"".equals(cook)) { // 找cookie中的userVistorId，如果与本地的不等则替换
			// 不包含userVistorId且本地visitorId不为空时，拼接在后面
			if (cook.contains("userVistorId") || "".equals(AppSettings.getVisitorId())) {
				// 获取cookie中的userVistorId
				int start = cook.indexOf("userVistorId");
				// Same check as in setCookies: 13 characters for the name and "=", plus an
				// 11-character id.
				if ((start != -1) && (start + 13 + 11 <= cook.length())) {
					String visitorId = cook.substring(start + "userVistorId=".length(),
							start + "userVistorId=".length() + 11);
					Logger.error("zh.d",
							"getBcookies() visitorId from B01:" + visitorId);
					// 进行判断
					if (!"".equals(AppSettings.getVisitorId()) && !visitorId.equals(AppSettings.getVisitorId())) {
						// 替换
						cook = cook.replaceAll(visitorId, AppSettings.getVisitorId());
						// Applies the same rule as setCookies: the id is swapped for the local one
						// only when the local one is non-empty and different.
						Logger.error("zh.d",
								"getBcookies() after replace cookie01");
					}
				}
			} else {
				// The suffix is appended after the stored cookie, with a ";" in between unless the
				// stored value already ends with one, so "userVistorId=" starts a new pair.
				String end = ";Expires=Sun, 15-Nov-2082 09:22:46 GMT; Path=/";
				String sep = cook.endsWith(";") ? "" : ";";
				cook = cook + sep + "userVistorId=" + AppSettings.getVisitorId() + end;
			}
		} else {
			// The sync manager is created with the app context before the cookie manager is read.
			CookieSyncManager.createInstance(AppConfig.getContext());
	    	CookieManager cookieManager = CookieManager.getInstance();
	    	// Reads only the cookies stored for this one page address.
	    	cook = cookieManager.getCookie("http://wap.reader.example/");
			if (cook != null && !"".equals(cook)) { // 页面对userVistorId记录，需要在使用前判断
				// 不包含userVistorId且本地visitorId不为空时，拼接在后面
				if (cook.contains("userVistorId") || "".equals(AppSettings.getVisitorId())) {
					// 获取cookie中的userVistorId
					int start = cook.indexOf("userVistorId");
					// Reaches this branch when the WebView cookie already contains a visitor id,
					// or when there is no local id to add.
					if ((start != -1) && (start + 13 + 11 <= cook.length())) {
						String visitorId = cook.substring(start + "userVistorId=".length(),
								start + "userVistorId=".length() + 11);
						Logger.error("zh.d",
								"getBcookies() visitorId from B02:" + visitorId);
						// 进行判断
						if (!"".equals(AppSettings.getVisitorId()) && !visitorId.equals(AppSettings.getVisitorId())) {
							// 替换
							cook = cook.replaceAll(visitorId, AppSettings.getVisitorId());
							Logger.error("zh.d",
									"getBcookies() after replace cookie02:");
						}
					}
				} else {
					String end = ";Expires=Sun, 15-Nov-2082 09:22:46 GMT; Path=/";
					String sep = cook.endsWith(";") ? "" : ";";
					// As with the cached cookie, the local visitor id is appended only when the
					// WebView cookie has none.
					cook = cook + sep + "userVistorId=" + AppSettings.getVisitorId() + end;
				}
			} else if(!"".equals(AppSettings.getVisitorId())) {
				// With no cookies anywhere, the result is just the visitor-id pair and its
				// attributes. With no local id either, it stays whatever the WebView returned.
				String end = ";Expires=Sun, 15-Nov-2082 09:22:46 GMT; Path=/";
				cook = "userVistorId=" + AppSettings.getVisitorId() + end;
			}
		}
		// The result is not written back to cookies or AppSettings; only setCookies persists a
		// cookie string.
		return cook;
	}
	
	/**
	 * 获取屏幕宽度
	 * 
	 * @return <屏幕宽度>
	 */
	public static  int getScreenWidth() {
		
		// Width in pixels taken from the current resources, so it follows the orientation the
		// display metrics report at the time of the call.
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		
		return dm.widthPixels;
	}
	
	
	/**
	 * 获取当前应用程序包的PackageName
	 * 
	 * @return appPackageName
	 */
	public static String getPackageName2() {
		// Relies on getContext; the package name comes from that context.
		Context mContext = AppConfig.getContext();
		String appPackageName = mContext.getPackageName();
		if (appPackageName == null) {
			return null;
		} else {
			return appPackageName;
		}
	}
	
	
	/**
	 * 根据PackageName获取当前应用程序的ApplicationLabel, 即名称
	 * 
	 * @return applicationLabel
	 */
	public static String getAppName() {
		// Looks up this app's own ApplicationInfo by package name with no flags, then asks the
		// package manager for its display label.
		ApplicationInfo applicationInfo = null;
		PackageManager packageManager = null;
		try {
			Context mContext = getContext();
			packageManager = mContext.getPackageManager();
			// A NameNotFoundException is caught and ignored, leaving applicationInfo null for the
			// label lookup below.
			applicationInfo = packageManager.getApplicationInfo(
					getPackageName2(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		String applicationLabel = (String) packageManager
				.getApplicationLabel(applicationInfo);
		return applicationLabel;
	}
	
}
