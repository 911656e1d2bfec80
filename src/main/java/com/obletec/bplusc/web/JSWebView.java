/*
 * Hosts web pages that talk back to the app through JavaScript callbacks. Each loaded web URL gets
 * the session token and device id added as query parameters, has its cookies synced for the
 * service host, and is sent with extra headers: client version, media plugin flag, the cached
 * install state of the MM package, and the terminal id. onCallBack takes each Actions value coming
 * from the page and hands it to a private handler. That handler starts an activity, shows a dialog
 * or popup, sends a broadcast or an SMS, or passes the event to a registered JsObserver. The
 * fields mCurrentURL, the content and share fields, and three main-thread Handlers carry state
 * between a callback and the later login, timeout or download result. When the host is
 * ExternalWebPage or BSView, the custom user agent, headers and URL rewriting are all turned off.
 */
package com.obletec.bplusc.web;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.app.WaitingDialog;
import com.obletec.bplusc.bookshelf.BookshelfListener;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.bookshelf.LoginManager;
import com.obletec.bplusc.bookshelf.ShelfBookmarkManager;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.contacts.PickContactsNew;
import com.obletec.bplusc.contacts.PickContactsNew20;
import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.BookshelfDao;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.httpservice.network.PhoneState;
import com.obletec.bplusc.httpservice.constant.RequestType;
import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.reader.BindPaymentNumber;
import com.obletec.bplusc.reader.BookChapterList;
import com.obletec.bplusc.reader.ChapterProductRichInfo;
import com.obletec.bplusc.reader.FascicleList;
import com.obletec.bplusc.reader.PluginDownloadDialog;
import com.obletec.bplusc.reader.ReaderBottomBarScoring;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.book.chapter.ChapterListActivity;
import com.obletec.bplusc.reader.recentlyread.MySpaceSetSecurityQuestionActivity;
import com.obletec.bplusc.reader.recentlyread.NoteBookActivity;
import com.obletec.bplusc.reader.recentlyread.UnbindController;
import com.obletec.bplusc.reader.recentlyread.WlanModifyPassword;
import com.obletec.bplusc.reader.settings.ReaderSettings;
import com.obletec.bplusc.reader.ui.CommentIssue;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.reader.ui.mainscreen.SuperAbstractActivity;
import com.obletec.bplusc.reader.voicesearch.VoiceSearchHelper;
import com.obletec.bplusc.recentlyread.RecentlyReadMoreActivity;
import com.obletec.bplusc.shakelottery.ResultDialog;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.FileUtil;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StorageUtil;
import com.obletec.bplusc.util.StringUtils;
import com.obletec.bplusc.view.LoadingDialog;
import com.norvovik.client.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several methods cast mContext to Activity without checking, so this view must be created with an
 * Activity as its context or those paths throw ClassCastException.
 */
public class JSWebView extends BPlusCWebView {
	private final static String TAG = "JSWebView";
	/**
	 * Set to true by mWebAutoLoginSuccessHandler once the auto login started by authenticate
	 * reports back. sessionOut is set to true when that auto login begins and back to false when
	 * it succeeds.
	 */
	public boolean mLoginB = false;
	public boolean sessionOut = false;
	public final static String START_SIMPLE_PAGE_TAG = "ftl_isTab=1";
	/**
	 * Query parameter prefix that getTitleInUrl searches for. The title is everything after it up
	 * to the next '&'.
	 */
	public final static String TITLE_TAG = "ftl_title=";
	/**
	 * Threshold for clearHTTPCache: 50 * 1024 * 1024 = 52,428,800 bytes, summed over the whole
	 * cache tree.
	 */
	private final static int MAX_CACHE_SIZE = 50 * 1024 * 1024;
	private final String CLIENT_VERSION = "client_version";
	/**
	 * Headers sent on every loadUrl that uses the header overload. initData fills them, loadUrl
	 * adds terminalUniqueId for the service host, and setHeader adds any others. They stay empty
	 * for ExternalWebPage and BSView hosts.
	 */
	private Map mExtraHeaderMap = new HashMap/* <String, String> */();
	/**
	 * Milliseconds loadUrl waits after injecting the go-back script. If the page has not answered
	 * with a goBack callback by then, mGoBackTimeoutHandler performs the native back.
	 */
	public final int GO_BACK_TIMEOUT = 500;
	/**
	 * Last URL given to loadUrl, stored before token and cm are appended. viewRefresh and the
	 * auto-login success handler replay it, and startVideoPlayer copies it into mClickURL.
	 */
	private String mCurrentURL = null;
	private final String MM_PACKAGE_NAME = "com.aspire.mm";
	private final int MM_MINIMUM_VERSIONCODE = 35;
	/**
	 * Values of mMMState, which is also sent as the mmisInstall header: 0 means installed at or
	 * above the minimum version code, -1 means not installed or lookup failed, and -2 means
	 * installed below the minimum.
	 */
	private final int MM_INSTALLED = 0;
	private final int MM_UNINSTALLED = -1;
	private final int MM_LOW_VERSION = -2;
	private int mMMState = MM_UNINSTALLED;

	/**
	 * Request codes startContact passes to startActivityForResult. The host activity's
	 * onActivityResult sees which contact picker returned.
	 */
	public static final int REQUEST_CODE_SDK_FOUR = 1;
	public static final int REQUEST_CODE_SDK_OTHER = 2;
	public static boolean isRefresh = false;
	/**
	 * Set to true just before startVoiceSearchpage runs. While it stays true, onCallBack ignores
	 * any further startVoiceSearchpage callbacks. This class only ever sets it to true.
	 */
	public static boolean vs_OpenFlag = false;

	// 点播 视频 ，参数保存.
	public static HashMap playViedoparams = null;
	/**
	 * Static copy of mCurrentURL taken when startVideoPlayer shows the plugin download dialog. It
	 * is kept together with playViedoparams so both outlive this view, and getmClickUrl reads it.
	 */
	private static String mClickURL = null;

	private String mUpdateCount;

	/**
	 * Filled by authenticate from the optional successAction key, or "" when that key is absent.
	 * Exposed through getSuccessUrl.
	 */
	String mSuccessUrl;

	Context mContext;

	/**
	 * Runs after the login started by startMyPaperPage succeeds. It relies on MyPaperIntent having
	 * been built by initMyPaperIntent before login began.
	 */
	private BookshelfListener localLoginCallBack = new BookshelfListener() {
		@Override
		public void refresh() {
			mContext.startActivity(MyPaperIntent);
		}
	};
	Intent MyPaperIntent;
	private String mUrl = null;

    /**
     * Created by notifyPopup. While it is showing, dispatchTouchEvent uses any touch only to
     * dismiss it.
     */
    private PopupWindow mPopupWindow;

	/**
	 * 
	 * The JS Observer
	 * 
	 * 
	 */
	public interface JsObserver {
		/**
		 * Receives the events this view cannot finish on its own: confirmCallBack with the page's
		 * flag, continueTasksAfterCharge with a null bundle, and chapterProductInfoClicked with
		 * btn_id.
		 */
		void handleJSCallback(BPlusCWebView.Actions action,
				Bundle bundle);
	}

	private JsObserver mJsObserver;

	public JSWebView(Context context) {
		// mContext must be assigned before initData and initView, because both test its Activity
		// type and read settings through it. Only this constructor initialises AppSettings.
		super(context);
		this.mContext = context;
		AppSettings.init(mContext);
		mDownloadDao = BookDatabase.getInstance();
		initData();
		initView();
	}

	public JSWebView(Context context, AttributeSet attrs) {
		// Inflation constructor. Unlike the single-argument one it does not call AppSettings.init,
		// so it relies on that having happened elsewhere.
		super(context, attrs);
		this.mContext = context;
		mDownloadDao = BookDatabase.getInstance();
		initData();
		initView();
	}

	private void initData() {
		// External and BSView hosts return here with an empty header map. loadUrl also picks the
		// no-header overload for them, so those pages get plain requests.
		if ((Activity) mContext instanceof ExternalWebPage
				|| (Activity) mContext instanceof BSView) {
			return;
		} else {
			mExtraHeaderMap.put(CLIENT_VERSION, AppConfig.getClientVersion());
		}

		// isIntegMediaPlug is "1" on API level 14 and above, the same level from which
		// startVideoPlayer offers the video plugin.
		if (Build.VERSION.SDK_INT >= 14) {
			mExtraHeaderMap.put("isIntegMediaPlug", "1");
		} else {
			mExtraHeaderMap.put("isIntegMediaPlug", "0");
		}

		// The install state is cached here and checked again on every loadUrl. startMMClient reads
		// this cached value to decide whether to add extras.
		mMMState = getMMState(mContext);
		mExtraHeaderMap.put("mmisInstall", String.valueOf(mMMState));
	}

	private void initView() {
		WebSettings webSetting = this.getSettings();
		// Only the app's own pages get the client user agent. External and BSView hosts keep the
		// WebView default.
		if ((Activity) mContext instanceof ExternalWebPage
				|| (Activity) mContext instanceof BSView) {

		} else {
			String clientUserAgent = AppConfig.getUserAgent();
			webSetting.setUserAgentString(clientUserAgent);
		}
		// Cached pages are used even when they have expired. loadUrl(url, true) switches to
		// LOAD_NO_CACHE for a forced reload, and goBack switches back to this mode.
		webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSetting.setSavePassword(false);
		webSetting.setSupportZoom(true);
		webSetting.setTextSize(WebSettings.TextSize.NORMAL);
		this.requestFocus();
		this.setHorizontalScrollBarEnabled(false);
		this.setScrollbarFadingEnabled(true);
		this.setVerticalScrollBarEnabled(true);
		this.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			this.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}

		// A long press on a CommonWebPage shows the back-to-MM bar, except when the current
		// activity is one of the excluded reader, shelf or list screens. Returning false lets the
		// WebView's own long-press handling go on as well.
		setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				Logger.debug(TAG, "onLongClick()");
                if (!(CMActivity.getCurrentActivity() instanceof LocalMainActivity)
                        && !(CMActivity.getCurrentActivity() instanceof BookReader)
                        && !(CMActivity.getCurrentActivity() instanceof RecentlyReadMoreActivity)
                        && !(CMActivity.getCurrentActivity() instanceof NoteBookActivity)
                        && !((Object) CMActivity.getCurrentActivity() instanceof PickContactsNew20)
                        && !(CMActivity.getCurrentActivity() instanceof ChapterListActivity)
                        && !(CMActivity.getCurrentActivity() instanceof BookChapterList)
                        && CMActivity.getCurrentActivity() instanceof CommonWebPage) {
                    ((CommonWebPage)CMActivity.getCurrentActivity()).showBackToMMBar();
                }
				return false;
			}
		});

	}

	@Override
	public void loadUrl(String url) {
		if (url == null)
			return;

		if (url != "javascript:f_getNewsContent()") {
			mCurrentURL = url;
		}

		// URL rewriting is skipped for External and BSView hosts, so their URLs go out exactly as
		// given.
		if (((Activity) mContext instanceof ExternalWebPage)
				|| (Activity) mContext instanceof BSView) {
		} else {
			if (url != null && !url.equals("")
					&& !url.startsWith("javascript:")) {
				url = updateURLWithToken(url);
			}

			if (!url.equalsIgnoreCase("") && !url.startsWith("javascript:")) {
				url = updateURLWithCm(url);
			}
		}
		// When the page is asked to run the go-back script, a timeout is armed. goBack(map)
		// removes it if the page answers within 500 ms; otherwise the timeout forces the back
		// action. The script asset is read again on each call.
		if (url.contains("javascript:" + getJavaScript("c2b_pressGoBack.js"))) {
			mGoBackTimeoutHandler.sendEmptyMessageDelayed(0, GO_BACK_TIMEOUT);
		}

		Logger.debug(TAG, "loadUrl() called");

		if (url != null) {
			Uri uri = Uri.parse(url);
			String host = uri.getHost();

			// Cookies are synced and terminalUniqueId is added only when the host contains the
			// service domain. Once added, that header stays in the map for every later load,
			// including loads to other hosts.
			if (host != null && host.contains("bookclient.example")) {
				setCookies(url);
				mExtraHeaderMap.put("terminalUniqueId", PhoneState
						.getInstance().getCachedStoredId());
			}
		}

		// Checked again on every load, so an install or uninstall since the last page shows up.
		// The header is rewritten only when the state actually changes.
		int mmNewState = getMMState(mContext);
		int oldState = mMMState;
		mMMState = mmNewState;
		if (oldState != mMMState) {
			mExtraHeaderMap.put("mmisInstall", String.valueOf(mMMState));
		}

		// On API level 8 and below, and for External and BSView hosts, the plain overload is used
		// and no extra headers go out.
		if (Build.VERSION.SDK_INT <= 8
				|| (((Activity) mContext instanceof ExternalWebPage) || (Activity) mContext instanceof BSView)) {
			super.loadUrl(url);
		} else {
			super.loadUrl(url, mExtraHeaderMap);
		}
	}

	/**
	 * The cookie is always read from the service's fixed root URL but written for the given url.
	 * There are three cases: no cookie at all, a cookie whose 11-character visitor id differs from
	 * the stored one, and a cookie with no usable visitor id.
	 */
	private void setCookies(String url) {
		String oldCookieStr = null;
		if (CookieManager.getInstance() != null) {
			oldCookieStr = CookieManager.getInstance()
					.getCookie("http://wap.bookclient.example/");
		}
		Logger.info("zh.d", "[JSWebView] setCookies() cookie present: "
				+ (oldCookieStr != null));
		String cookies = "";
		// No existing cookie: the cookie string kept in AppConfig is copied in as is, and only if
		// it is non-empty.
		if (oldCookieStr == null || "".equals(oldCookieStr)) {
			cookies = AppConfig
					.getCookies();

			if (cookies != null && !"".equals(cookies)) {
				// createInstance must run before CookieSyncManager.getInstance(), which throws
				// otherwise. sync() then flushes the new cookie to storage before the page request
				// starts.
				CookieSyncManager.createInstance(mContext);
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.setAcceptCookie(true);
				cookieManager.setCookie(url, cookies);
				CookieSyncManager.getInstance().sync();
			}
		} else {

			String keyStr = "userVistorId";
			int valueIndexBegin = -1;
			String userVistorIdBToC = "";
			String newCookieStr = "";
			valueIndexBegin = oldCookieStr.indexOf(keyStr);
			String userVistorIdCToC = "";
			// the value starts after "userVistorId=" and is 11 characters long
			if (valueIndexBegin != -1
					&& valueIndexBegin + keyStr.length() + 1 + 11 <= oldCookieStr
							.length()) {

				userVistorIdBToC = oldCookieStr.substring(valueIndexBegin
						+ keyStr.length() + 1, valueIndexBegin + keyStr.length()
						+ 1 + 11);
				Logger.trace("zh.d",
						"setCookiesToPreference() visitorId from B:"
								+ userVistorIdBToC + "visitorId from C"
								+ AppSettings.getVisitorId());
				userVistorIdCToC = AppSettings.getVisitorId();

				// The cookie is rewritten only when the app holds a non-empty visitor id that
				// differs from the one in the WebView cookie. Every occurrence of the old id in
				// the cookie string is replaced.
				if (!"".equals(userVistorIdCToC)
						&& !userVistorIdBToC.equals(userVistorIdCToC)) {
					newCookieStr = oldCookieStr.replaceAll(userVistorIdBToC,
							userVistorIdCToC);
					Logger.trace("zh.d",
							"setCookiesToPreference() cookie replaced");

					CookieSyncManager.createInstance(mContext);
					CookieManager cookieManager = CookieManager.getInstance();
					cookieManager.setAcceptCookie(true);
					cookieManager.setCookie(url, newCookieStr);
					CookieSyncManager.getInstance().sync();
				}

			} else {
				// The cookie exists but has no complete userVistorId value, so a fresh
				// userVistorId cookie with a far-future expiry and root path is set, provided the
				// app has a visitor id.
				userVistorIdCToC = AppSettings.getVisitorId();

				if (!"".equals(userVistorIdCToC)) {
					String newCookieSuffix = "Expires=Sun, 15-Nov-2082 09:22:46 GMT; Path=/";
					newCookieStr = keyStr + "=" + userVistorIdCToC + ";"
							+ newCookieSuffix;

					// 向webview中设置cookie
					CookieSyncManager.createInstance(mContext);
					CookieManager cookieManager = CookieManager.getInstance();
					cookieManager.setAcceptCookie(true);
					cookieManager.setCookie(url, newCookieStr);
					CookieSyncManager.getInstance().sync();
				}
			}
		}
	}

	@Override
	public void reload() {
		super.reload();
	}

	/**
	 * Restores the cache-first mode before going back, so a page left by a forced no-cache load
	 * comes back from cache.
	 */
	@Override
	public void goBack() {
		if (this.getSettings() != null) {
			this.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		super.goBack();
	}

	@Override
	public void onCallBack(Actions action, HashMap map) {
		Logger.debug(TAG, "action = " + action);
		switch (action) {
		case authenticate:
			authenticate(map);
			break;
		case notifyResultToast:
			notifyResultToast(map);
			break;
		case notifyPopup:
			notifyPopup(map);
			break;
		case notifyAlert:
			notifyAlert(map);
			break;
		case notifyConfirm:
			notifyConfirm(map);
			break;

		case notifyFromPage:
			notifyFromPage(map);
			break;
		case jumpCatalog:
			jumpCatalog(map);
			break;
		case setToken:
			setToken(map);
			break;
		case goBack:
			goBack(map);
			break;
		case cityRefresh:
			refresh();
			break;
		case closePage:
			closePage();
			break;
		case startSimplePage:
			startSimplePage(map);
			break;
		case startContact:
			startContact(map);
			break;
		case startVideoPlayer:
			startVideoPlayer(map);
			break;
		case setPaperUpdateCount:
			setPaperUpdateCount(map);
			break;
		case startPic:
			startPic(map);
			break;

		case startIEForDownload:
			startIEForDownload(map);
			break;
		case startUserNotes:
			startUserNotes();
			break;

		case startBindPaymentNumber:
			startBindPaymentNumber();
			break;

		case startUnbindPaymentNumber:
			sendUnBindPayRequest();
			break;

		// download passes type 1. batchDownloadFascicle forces contentType to "1" before passing
		// type 2, because startDownloadContent parses contentType as an int.
		case download:
			startDownloadContent(map, 1);
			break;

		case batchDownloadFascicle:
			map.put("contentType", "1");
			startDownloadContent(map, 2);
			break;

		case startExPage:
			startExPage(map);
			break;
		case startCommonReader:
			startCommonReader(map);
			break;
		case startTTSReader:
			startTTSReader(map);
			break;
		case startChapterList:
			startChapterList(map);
			break;
		case startSetSecurityQuestion:
			startSetSecurity();
			break;

		case startChangePassword:
			startChangePassword();
			break;

		case logout:
			startLoginPage();
			break;

		// Goes through mWebOperationHandler, so the reload of mCurrentURL runs later on the
		// handler's thread rather than inside this callback.
		case viewRefresh:
			mWebOperationHandler
					.sendEmptyMessage(Actions.viewRefresh.ordinal());
			break;

		case setMemberOnlyCover:
			setMemberOnlyCover(map);
			break;

		case addToBookshelf:
			addToBookShelf(map);
			break;
		// The charge acknowledgement SMS is attempted only with network available. sendCommonSMS
		// below uses the same method without that check.
		case sendSMSForChargeAck:
			if (NetworkManager.getInstance().isNetworkAvailable()) {
				sendSMSForChargeAck(map);
			}
			break;

		case continueTasksAfterCharge:
			continueTasksAfterCharge();
			break;

		case shareContent:
			shareContent(map);
			break;

		case startRechargePage:
			startRechargePage(map);
			break;

		case closeRechargePage:
			closeRechargePage(map);
			break;

		case startRecommendApp:
			startRecommendApp();
			break;

		case startVoiceSearchpage:
			// vs_OpenFlag lets only the first voice search request through until something outside
			// this method resets it.
			if (false == vs_OpenFlag) {
				vs_OpenFlag = true;
				startVoiceSearchpage(map);
			}
			break;

		case startShakepage:
			startShakepage(map);
			break;
		case closeShakeResultDialog:
			closeShakeResultDialog();
			break;
		case startShakeResultDetailPage:
			startShakeResultDetailPage(map);
			break;

		case chapterProductInfoClicked:
			chapterProductInfoClicked(map);
			break;
		case goBacktoBookshelf:
			goBacktoBookshelf(map);
			break;
		
		case StartMarkContentDialog:
			StartMarkContentDialog(map);
			break;
		case startRecentlyReadMoreActivity:
			Intent intent = new Intent(mContext, RecentlyReadMoreActivity.class);
			((Activity) mContext).startActivity(intent);
			break;
		case sendCommonSMS:
			sendSMSForChargeAck(map);
			break;
		case shareContentEx:
			startShareContentEx(map);
			break;
		case shareApp:
			startShareApp(map);
			break;
		case startMMClient:
			startMMClient(map);
			break;
		case startSMSReceiver:
			Logger.info("xr", "[JSWebView] onCallBack startSMSReceiver");
			startSMSReceiver(map);
			break;
		case startFeedBackPage:
			startFeedBackPage(map);
			break;
		case startMyPaperPage:
			startMyPaperPage();
			break;
        case startOfferWall:
            startOfferWall();
            break;
        case startGoldRainPage:
            startGoldRainPage(map);
            break;
        case sendSMSForUNICOMChargeAck:
            if (NetworkManager.getInstance().isNetworkAvailable()) {
                sendSMSForUNICOM(map);
            }
            break;
		default:
			break;
		}

		// remove the notice bar for MM
		if (mContext != null && mContext instanceof CommonWebPage) {
			if (CommonWebPage.getInstance() != null
					&& CommonWebPage.getBackToMMStatus()
					&& action != Actions.viewRefresh
					&& action != Actions.notifyFromPage) {
				CommonWebPage.getInstance().hideBackToMMBar();
			}
		}
	}

	private void jumpCatalog(HashMap map) {

	}

	/**
	 * Only a RechargeWebPage host forwards this, and it goes to that class's static instance, not
	 * to mContext.
	 */
	private void startSMSReceiver(HashMap map) {
		if (mContext instanceof RechargeWebPage) {
			RechargeWebPage.getInstance().startSMSReceiver(map);
		}
	}

	/**
	 * The scoring dialog is a fragment added through CommonWebPage's support fragment manager, so
	 * any other host is ignored. Without network a toast is shown instead.
	 */
	private void StartMarkContentDialog(HashMap map) {
		if(null != map && map.get("contentId")!=null){
			if(!(mContext instanceof CommonWebPage)){
				Logger.trace("B2C_JS", "JSWebView.StartMarkContentDialog() called, is not from CommonWebPage");
				return;
			}
			
			if (!NetworkManager.getInstance().isNetworkAvailable()) {
				Toast.makeText(mContext, mContext.getString(R.string.network_error_hint), Toast.LENGTH_LONG).show();
				return;
			} else {
				ReaderBottomBarScoring dialog = ReaderBottomBarScoring.newInstance((String) map.get("contentId"));
				FragmentTransaction transtion = ((CommonWebPage)mContext).getSupportFragmentManager().beginTransaction();
				transtion.add(dialog,"scoring");
	            transtion.commit();
			}
		}else{
			Logger.trace("B2C_JS", "JSWebView.StartMarkContentDialog() called, param error");
		}
	}

	private void goBacktoBookshelf(HashMap map) {
	}

	private void startFeedBackPage(HashMap map) {
		Intent intent = new Intent(mContext, CommentIssue.class);
		mContext.startActivity(intent);
	}

	/**
	 * The intent is built first because that also sets mUrl. An empty configured URL ends with a
	 * toast. Without a valid session, login runs first and localLoginCallBack starts the intent
	 * afterwards.
	 */
	private void startMyPaperPage() {
		MyPaperIntent = initMyPaperIntent();
		if (mUrl == null || mUrl.equals("")) {
			Toast.makeText(mContext, R.string.webview_get_url_fail,
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (!LoginModel.hasValidSession()) {
			LoginManager.getInstance(LocalMainActivity.getInstance())
					.loginWithCallback(true, localLoginCallBack, 3);
		} else {
			mContext.startActivity(MyPaperIntent);
		}
	}

	private Intent initMyPaperIntent() {
		// The page URL comes from a LoginManager config key, and mUrl is overwritten with it. That
		// replaces any value set by loadUrl(url, boolean) or startGoldRainPage.
		String MyPaperUrl = LoginManager.getInstance(
				LocalMainActivity.getInstance()).getConfig(
				"pub_subscription_magazine_news_id");

		MyPaperIntent = new Intent(mContext, NewsstandWebPage.class);
		MyPaperIntent.putExtra("URL", MyPaperUrl);

		mUrl = MyPaperUrl;
		return MyPaperIntent;
	}

	/**
	 * Starts shakeIntent after the login triggered by startShakepage. shakeIntent must already
	 * have been built by initShakeIntent.
	 */
	private BookshelfListener logincallback = new BookshelfListener() {
		@Override
		public void refresh() {
			mContext.startActivity(shakeIntent);
		}

	};

    /**
     * Runs once LoginHelper.checkLogin confirms a login, then opens the recommended-app screen.
     */
    private LoginCallback2 mRecommendAgent = new LoginCallback2()
    {
        @Override
        public void execute()
        {
            CMUtils.startRecommendApplication(mContext);
        }
    };

	private void startRecommendApp() {
		LoginHelper.checkLogin(mContext, mRecommendAgent);
	}

	/**
	 * Result code 2 tells the caller the recharge page closed. For an ExternalWebPage host, any
	 * live RechargeWebPage behind it is also given result 2 and finished.
	 */
	private void closeRechargePage(HashMap map) {
		if (mContext instanceof RechargeWebPage) {
			((RechargeWebPage) mContext).setResult(2);
			((RechargeWebPage) mContext).finish();
		} else if (mContext instanceof BSView) {
			((BSView) mContext).setResult(2);
			((BSView) mContext).finish();

		} else if (mContext instanceof CommonWebPage) {
			((CommonWebPage) mContext).setResult(2);
			((CommonWebPage) mContext).finish();

		} else if (mContext instanceof ExternalWebPage) {
			((ExternalWebPage) mContext).finish();
			if (null != RechargeWebPage.getInstance()) {
				RechargeWebPage.getInstance().setResult(2);
				RechargeWebPage.getInstance().finish();
			}

		}
	}

	/**
	 * Request code 321 lets the host's onActivityResult recognise the recharge page's result,
	 * which closeRechargePage sets to 2. A missing or empty URL does nothing.
	 */
	private void startRechargePage(HashMap map) {
		Logger.trace("B2C_JS", "JSWebView.startRechargePage() entered");
		if (null != map.get("URL")
				&& ((String) map.get("URL")).length() > 0) {
			String url = (String) map.get("URL");
			if (mContext instanceof Activity) {
				Intent intent = new Intent(mContext, RechargeWebPage.class);
				intent.putExtra("URL", url);
				((Activity) mContext).startActivityForResult(intent,
						321);
			}
		}
	}

	/**
	 * URL is optional. An empty string is passed when the page gives none.
	 */
	private void startVoiceSearchpage(HashMap map) {
		String url = "";
		if (null != map && null != map.get("URL")
				&& ((String) map.get("URL")).length() > 0) {
			url = (String) map.get("URL");
		}
		new VoiceSearchHelper(mContext, "WEBVIEW", url).start();
	}

    private void startOfferWall() {

        // Debounce: a second tap within 2000 ms of the last accepted one is ignored.
        // mOfferWallLastClickTime starts at 0, so the first tap always passes. Needs
        // LocalMainActivity.getInstance() to be non-null.
        if (System.currentTimeMillis() - mOfferWallLastClickTime > 2000) {
            mOfferWallLastClickTime = System.currentTimeMillis();
            ReaderSettings.getInstance().prepareOfferWall();
            // The progress dialog is shown and then dismissed around the openOfferWall call in the
            // same main-thread pass.
            showProgressDialog();
            LocalMainActivity mainActivity = LocalMainActivity.getInstance();
            mainActivity.setLoadingFlag(true);
            mainActivity.getBottomNavigation().openOfferWall();
            dismissProgressDialog();
        }
    }

    /**
     * Each optional key becomes an extra only when it is a non-empty string. isShare is true only
     * for exactly "true", so "TRUE" gives false.
     */
    private void startSimplePage(HashMap map) {
		if (null != map.get("URL")
				&& ((String) map.get("URL")).length() > 0) {
			String url = (String) map.get("URL");

			String isShare = (String) map.get("isShare");
			Intent intent = new Intent(mContext, SimpleWebPage.class);
			intent.putExtra("URL", url);
			intent.putExtra("isShare", "true".equals(isShare));
			// 判断 shareUrl 不为空
			if (null != map.get("shareUrl")
					&& ((String) map.get("shareUrl")).length() > 0) {
				intent.putExtra("SHARE_CONTENT_SHARE_URL",
						(String) map.get("shareUrl"));
			}

			// 判断 picUrl 不为空
			if (null != map.get("picUrl")
					&& ((String) map.get("picUrl")).length() > 0) {
				intent.putExtra("SHARE_CONTENT_PIC_URL",
						(String) map.get("picUrl"));
			}

			// 判断 sr 不为空
			if (null != map.get("sr") && ((String) map.get("sr")).length() > 0) {
				intent.putExtra("SHARE_CONTENT_SR",
						(String) map.get("sr"));
			}

			// 判断 ids 不为空
			if (null != map.get("ids")
					&& ((String) map.get("ids")).length() > 0) {
				intent.putExtra("SET_COMMENT_IDS",
						(String) map.get("ids"));
			}
			if (null != map.get("closeSelf")
					&& ((String) map.get("closeSelf")).length() > 0) {
				intent.putExtra("SIMPLE_PAGE_CLOSE_TAG",
						(String) map.get("closeSelf"));
			}
			mContext.startActivity(intent);
		}
	}

	private void startContact(HashMap map) {
		// 根据不同的版本 跳不同的联系页面
		Intent intent = null;
		// Chooses the contact picker by SDK level: exactly level 4 uses PickContactsNew with
		// REQUEST_CODE_SDK_FOUR, and every other level uses PickContactsNew20 with
		// REQUEST_CODE_SDK_OTHER.
		if (android.os.Build.VERSION.SDK_INT == 4) {
			intent = new Intent(mContext, PickContactsNew.class);
			((Activity) mContext).startActivityForResult(intent,
					REQUEST_CODE_SDK_FOUR);
		} else {
			intent = new Intent(mContext, PickContactsNew20.class);
			((Activity) mContext).startActivityForResult(intent,
					REQUEST_CODE_SDK_OTHER);
		}
	}

	private void startVideoPlayer(HashMap map) {
		// from API 14 on, offer the video plugin download if it is missing
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (!PluginUtils.isVideoPluginInstalled()) {
				PluginDownloadDialog dialog = new PluginDownloadDialog();
				Bundle bundle = new Bundle();
				bundle.putString("plugid", "0202");
				dialog.setArguments(bundle);
				dialog.show(((CMActivity) mContext).getSupportFragmentManager(),
						"dialog");

				JSWebView.playViedoparams = map;
				JSWebView.mClickURL = mCurrentURL;
			}
		}
	}

	/**
	 * Stores updateCount only when non-empty. getmUpdateCount returns null until then.
	 */
	private void setPaperUpdateCount(HashMap map) {
		if (null != map.get("updateCount")
				&& ((String) map.get("updateCount")).length() > 0) {
			this.setmUpdateCount((String) map.get("updateCount"));
		}
	}

	private void startPic(HashMap map) {
	}

	/**
	 * Opens the URL in ExternalWebPage with request code 2. When the caller is a RechargeWebPage,
	 * COME_FROM_OFFLINE is added.
	 */
	private void startExPage(HashMap map) {
		if (null != map.get("URL")
				&& ((String) map.get("URL")).length() > 0) {
			String url = (String) map.get("URL");

			Intent intent = new Intent(mContext, ExternalWebPage.class);
			intent.putExtra("LOADING_URL_TAG", url);
			if (mContext instanceof RechargeWebPage) {
				intent.putExtra("COME_FROM_OFFLINE", true);
			}

			((Activity) mContext).startActivityForResult(intent,
					2);
		}

	}

	private void startShakeResultDetailPage(HashMap map) {
		if (null != map.get("URL")
				&& ((String) map.get("URL")).length() > 0) {
			String url = (String) map.get("URL");
			// The shake result detail opens in a CommonWebPage showing the bookstore icon on the
			// right of its title bar.
			Intent intent = new Intent(mContext, CommonWebPage.class);
			intent.putExtra("URL", url);
			intent.putExtra("right_icon",
					CommonWebPage.TOP_TITLE_ID_BOOKSTORE);
			mContext.startActivity(intent);
		}

	}

	private void startCommonReader(HashMap map) {
		// Network is checked before anything else. A missing or empty contentID then does nothing,
		// with no message.
		if (!NetworkManager.getInstance().isNetworkAvailable()) {
			Toast.makeText(mContext, R.string.network_error_hint,
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (null != map.get("contentID")
				&& ((String) map.get("contentID")).length() > 0) {
			String contentId = null;
			contentId = (String) map.get("contentID");
			Intent intent = new Intent(mContext, BookReader.class);
			String contentTypeString = null;
			if (null != map.get("contentType")
					&& ((String) map.get("contentType")).length() > 0) {
				contentTypeString = (String) map.get("contentType");
				Integer.parseInt(contentTypeString);
				intent = new Intent(mContext, BookReader.class);
			}

			intent.putExtra("CONTENT_ID_TAG", contentId);
			if (null != map.get("chapterID")
					&& ((String) map.get("chapterID")).length() > 0) {
				intent.putExtra("CHAPTER_ID_TAG",
						(String) map.get("chapterID"));
			}
			// offset must be a decimal integer string; any other text makes Integer.parseInt throw
			// NumberFormatException and no reader opens. Example: "12" gives CHAPTER_NUM_TAG 12.
			if (null != map.get("offset")
					&& ((String) map.get("offset")).length() > 0) {
				intent.putExtra("CHAPTER_NUM_TAG",
						Integer.parseInt((String) map.get("offset")));
			}
			if (null != map.get("contentName")
					&& ((String) map.get("contentName")).length() > 0) {
				intent.putExtra("BOOKNAME_TAG",
						(String) map.get("contentName"));
			}
			if (null != map.get("bigLogo")
					&& ((String) map.get("bigLogo")).length() > 0) {
				intent.putExtra("BIG_LOGO_TAG",
						(String) map.get("bigLogo"));
			}
			if (null != map.get("chargeMode")
					&& ((String) map.get("chargeMode")).length() > 0) {
				intent.putExtra("CHARGEMODE",
						(String) map.get("chargeMode"));
			}
			if (null != map.get("authorName")
					&& ((String) map.get("authorName")).length() > 0) {
				intent.putExtra("AUTHOR_NAME_TAG",
						(String) map.get("authorName"));
			}
			intent.putExtra("TAG_FROM_DETAIL_FORTRACK", true);
			mContext.startActivity(intent);
		}
	}

	/**
	 * Same extras as startCommonReader minus chargeMode and authorName, plus TTS=true. There is no
	 * network check here, and a non-numeric offset throws the same way.
	 */
	private void startTTSReader(HashMap map) {
		if (null != map.get("contentID")
				&& ((String) map.get("contentID")).length() > 0) {
			String contentId = null;
			contentId = (String) map.get("contentID");
			Intent intent = new Intent(mContext, BookReader.class);
			intent.putExtra("CONTENT_ID_TAG", contentId);
			if (null != map.get("chapterID")
					&& ((String) map.get("chapterID")).length() > 0) {
				intent.putExtra("CHAPTER_ID_TAG",
						(String) map.get("chapterID"));
			}
			if (null != map.get("offset")
					&& ((String) map.get("offset")).length() > 0) {
				intent.putExtra("CHAPTER_NUM_TAG",
						Integer.parseInt((String) map.get("offset")));
			}
			if (null != map.get("contentName")
					&& ((String) map.get("contentName")).length() > 0) {
				intent.putExtra("BOOKNAME_TAG",
						(String) map.get("contentName"));
			}
			if (null != map.get("bigLogo")
					&& ((String) map.get("bigLogo")).length() > 0) {
				intent.putExtra("BIG_LOGO_TAG",
						(String) map.get("bigLogo"));
			}
			intent.putExtra("TTS", true);
			intent.putExtra("TAG_FROM_DETAIL_FORTRACK", true);
			mContext.startActivity(intent);
		}

	}

    private String mShareTitle;

    private String mShareDescription;

    /**
     * Share fields filled by shareContent. mBigLogo is also written by addToBookShelf and replaced
     * with a local file path by checkImage, so the last caller wins.
     */
    String mBigLogo;

    private String mShareURL;

    private String mShareType;

    /**
     * Fields are captured before the login check because mShareBookAgent runs later. The network
     * is checked both here and inside the agent, since login can take a while.
     */
    private void shareContent(HashMap map) {
        mShareTitle = (String) map.get("title");
        mShareURL = (String) map.get("URL");
        mBigLogo = (String) map.get("bigLogo");
        mShareDescription = (String) map.get("description");
        mShareType = (String) map.get("type");
        Logger.trace("JSWebView", "JSWebView: mShareTitle:" + mShareTitle + ", mShareURL: " + mShareURL + ", mBigLogo: " + mBigLogo + ", mShareDescription: "
                + mShareDescription + ", mShareType: " + mShareType);
        if (NetworkManager.getInstance().isNetworkAvailable()) {
            LoginHelper.checkLogin(mContext, mShareBookAgent);
        } else {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.network_error_hint), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same login-first pattern as startMyPaperPage: the intent is built first and logincallback
     * starts it after a successful login.
     */
    private void startShakepage(HashMap map) {
		shakeIntent = initShakeIntent(map);
		if (!LoginModel.hasValidSession()) {
			LoginManager.getInstance(LocalMainActivity.getInstance())
					.loginWithCallback(true, logincallback, 3);
		} else {
			mContext.startActivity(shakeIntent);
		}
	}

	private Intent initShakeIntent(HashMap map) {
		shakeIntent = new Intent(mContext, ResultDialog.class);
		shakeIntent.putExtra("URL", (String) map.get("URL"));
		return shakeIntent;
	}

	private void closeShakeResultDialog() {
		// Only a ResultDialog host closes itself; other hosts ignore this action.
		if ((Activity) mContext instanceof ResultDialog) {
			((Activity) mContext).finish();
		}
	}

	protected void refreshView() {

	}

	/**
	 * Example: contentType "7" builds the bundle but starts no download; any other number starts
	 * one. A null or non-numeric contentType throws NumberFormatException before any download
	 * starts.
	 */
	private void startDownloadContent(HashMap map, int type) {
		ArrayList resultArrayList = new ArrayList();
		resultArrayList.add(DownloadContentController.createContent(map, type));
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("datas", resultArrayList);
		mBundle.putInt("DownloadType", type);
		mBundle.putString("imageUrl", (String) map.get("bigLogo"));

		int contentType = Integer.parseInt((String) map.get("contentType"));
		mBundle.putString("contentType", (String) map.get("contentType"));
		switch (contentType) {
		case 7:
			break;
		default:
			DownloadContentController.getInstance(mContext).startDownload(mBundle);
			break;
		}
	}

	private void startBindPaymentNumber() {

		Intent intent = new Intent(mContext, BindPaymentNumber.class);
		intent.putExtra("CONTINUE_SHARE_TAG", "JSWebViewActivity");
		mContext.startActivity(intent);

	}

	/**
	 * addContact turns the name and number list into JSON and hands it to the page's addContact
	 * function together with the session token.
	 */
	public void submitToServer(BPlusCWebView.Actions action, ArrayList arrayList) {
		switch (action) {
		case addContact:
			String result = generateContact(arrayList);
			String quotedResult = JSONObject.quote(result).replace("%", "\\u0025")
					.replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
			loadUrl("javascript:addContact('" + AppConfig.getSessionToken()
					+ "'," + quotedResult + ")");
			break;
		default:
			break;
		}
	}

	/**
	 * Returns url unchanged when there is no session token. Example with token NEW:
	 * "h/p?tokenid=OLD&x=1" becomes "h/p?tokenid=NEW&x=1", "h/p" becomes "h/p?tokenid=NEW", and
	 * "h/p?" becomes "h/p?tokenid=NEW".
	 */
	private String updateURLWithToken(String url) {
		if (null == AppConfig.getSessionToken()
				|| AppConfig.getSessionToken().equalsIgnoreCase(""))
			return url;

		if (url.contains("tokenid=")) {
			int begin = url.indexOf("tokenid=");
			int end = url.indexOf("&", begin);
			String timeout = "";
			// With no '&' after the key, the old value runs to the end of the URL, and nothing is
			// re-appended after the new value.
			if (end == -1)
				timeout = url.substring(begin + "tokenid=".length());
			else
				timeout = url.substring(begin + "tokenid=".length(), end);

			if (!timeout
					.equalsIgnoreCase(AppConfig
							.getSessionToken()))
				url = url.substring(0, begin + "tokenid=".length())
						+ AppConfig.getSessionToken()
						+ (end == -1 ? "" : url.substring(end));
		} else {
			if (!url.contains("?"))
				url = url + "?";
			else if (!url.endsWith("?"))
				url = url + "&";

			url = url
					+ "tokenid="
					+ AppConfig
							.getSessionToken();
		}

		return url;
	}

	/**
	 * Works like updateURLWithToken with the device id under "cm=". Example with id D: "h/p?a=1"
	 * becomes "h/p?a=1&cm=D", and "h/p?cm=X" becomes "h/p?cm=D".
	 */
	private String updateURLWithCm(String url) {
		if (null == HttpUtils.getDeviceId()
				|| HttpUtils.getDeviceId().equalsIgnoreCase(""))
			return url;

		if (url.contains("cm=")) {
			int begin = url.indexOf("cm=");
			int end = url.indexOf("&", begin);

			String cm = "";
			if (end == -1)
				cm = url.substring(begin + "cm=".length());
			else
				cm = url.substring(begin + "cm=".length(), end);

			if (!cm.equalsIgnoreCase(HttpUtils.getDeviceId()))
				url = url.substring(0, begin + "cm=".length())
						+ HttpUtils.getDeviceId()
						+ (end == -1 ? "" : url.substring(end));
		} else {
			if (!url.contains("?"))
				url = url + "?";
			else if (!url.endsWith("?"))
				url = url + "&";

			url = url + "cm=" + HttpUtils.getDeviceId();
		}

		return url;
	}

	/**
	 * Content fields are stored on the view so mAddtoBookshelfAgent can use them once login
	 * completes. A book already downloaded or already on the shelf stops with a toast, before the
	 * network check.
	 */
	private void addToBookShelf(HashMap map) {
		Logger.info(TAG, "JSWebView: addToBookShelf, ");
		mContentType = (String) map.get("contentType");
		mContentID = (String) map.get("contentID");
		mContentName = (String) map.get("contentName");
		mBigLogo = (String) map.get("bigLogo");
		mChapterID = (String) map.get("chapterID");
		mChapterName = (String) map.get("chapterName");
		Logger.info(TAG, "JSWebView: mContentType:" + mContentType
				+ ", mContentID: " + mContentID + ", chapterid: " + mChapterID
				+ ", mContentName: " + mContentName + ", mChapterName: "
				+ mChapterName + ", mBigLogo: " + mBigLogo);
		if (isDownloadBook() || BookshelfDao.getInstance().isBookInShelf(mContentID)) {
			Logger.info(TAG, "JSWebView: has added to bookshelf, do nothing ");
			Toast.makeText(
					mContext,
					mContext.getString(R.string.abstract_addshelfbookmark_has_exist),
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (!NetworkManager.getInstance().isNetworkAvailable()) {
			Toast.makeText(mContext,
					mContext.getString(R.string.network_error_hint),
					Toast.LENGTH_LONG).show();
			return;
		} else {
			// The loading dialog is shown before login. It is dismissed only through the
			// ShelfDialog callback set in updateBookShelfData.
			showDialog();
			LoginHelper.checkLogin(mContext, mAddtoBookshelfAgent);
		}
	}

	/**
	 * Content fields shared between addToBookShelf and the later updateBookShelfData call. A
	 * second addToBookShelf before login finishes overwrites them.
	 */
	private String mContentType;

	private String mContentID;

	private String mChapterID;

	private String mContentName;

	private String mChapterName;

	private BookDatabase mDownloadDao;

	/**
	 * True when the download table already holds a record for mContentID, so it must run after
	 * addToBookShelf has set that field.
	 */
	private boolean isDownloadBook() {
		boolean result = false;
		if (BookDatabase.getInstance().findDownloadData(mContentID) != null) {
			result = true;
			Logger.info(TAG, " is downloaded book");
		}
		return result;

	}

	/**
	 * Runs after login succeeds: it records the bookmark and shelf entry, then makes sure the
	 * cover image is cached locally.
	 */
	private LoginCallback2 mAddtoBookshelfAgent = new LoginCallback2() {

		@Override
		public void execute() {
			updateBookShelfData(false);
			checkImage(mBigLogo);
		}
	};

	/**
	 * Login-gated share step. It checks the network again, since time may have passed during
	 * login, then fetches the cover.
	 */
	private LoginCallback2 mShareBookAgent = new LoginCallback2() {

		@Override
		public void execute() {
			if (!NetworkManager.getInstance().isNetworkAvailable()) {
				Toast.makeText(mContext,
						mContext.getResources().getString(R.string.network_error_hint), Toast.LENGTH_LONG).show();
				return;
			} 
			checkImage(mBigLogo);
		}
	};

	/**
	 * Created on the thread that builds the view, so its messages run there. goBack finishes
	 * External hosts, together with any RechargeWebPage, and BSView hosts outright. Other hosts go
	 * back in history, or finish unless they are a SuperAbstractActivity.
	 */
	Handler mWebOperationHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == Actions.goBack.ordinal()) {
				if ((Activity) mContext instanceof ExternalWebPage) {
					((Activity) mContext).finish();
					if (RechargeWebPage.getInstance() != null) {
						((Activity) RechargeWebPage.getInstance()).finish();
					}
				} else if ((Activity) mContext instanceof BSView) {
					((Activity) mContext).finish();
				} else {
					if (canGoBack()) {
						goBack();
					} else if (!((Activity) mContext instanceof SuperAbstractActivity)) {
						((Activity) mContext).finish();
					}
				}
			} else if (msg.what == Actions.viewRefresh.ordinal()) {
				// The reload is posted once more, so it runs on a later pass. It goes through
				// loadUrl, so the current token and cm are applied again to mCurrentURL.
				mWebOperationHandler.post(new Runnable() {

					@Override
					public void run() {
						if (null != mCurrentURL) {
							loadUrl(mCurrentURL);
						}
					}
				});
			}

		}
	};

	private Dialog mProgressDialog;

	/**
	 * Any message counts as login success. It clears sessionOut and reloads mCurrentURL so the
	 * page is fetched again with the new token.
	 */
	private Handler mWebAutoLoginSuccessHandler = new Handler() {

		public void handleMessage(Message msg) {
			// 登录成功
			mLoginB = true;
			sessionOut = false;
			if (null != mCurrentURL) {
				loadUrl(mCurrentURL);
			}
		};
	};

	Intent shakeIntent;

	/**
	 * Time of the last accepted startChapterList call, in milliseconds. 0 means none yet.
	 */
	public long mLastClickTime;

	/**
	 * Created only when null by showDialog. It is set back to null only in the ShelfDialog
	 * callback for SuperAbstractActivity hosts; on other hosts it stays set and later showDialog
	 * calls show nothing new.
	 */
	LoadingDialog mDialog;

	public void showDialog() {
		if (mDialog == null) {
			mDialog = new LoadingDialog(mContext, false);
			mDialog.setMessage(mContext
					.getString(R.string.boutique_reserve_progress_info));
			mDialog.setCancelable(false);
			mDialog.show();
		}
	}

	final void updateBookShelfData(boolean isBookmarkUpdate) {
		// The server-side bookmark is added only with both network and a valid session. The local
		// shelf record below is written in every case.
		if (NetworkManager.getInstance().isNetworkAvailable() && LoginModel.hasValidSession()) {
			ShelfBookmarkManager sbm = new ShelfBookmarkManager(
					mContext.getApplicationContext());
			sbm.addBookmark(mContext, null, mContentID, 0,
					mChapterID, isBookmarkUpdate);
			sbm.setDialog(new com.obletec.bplusc.bookshelf.ShelfDialog() {
				@Override
				public void dismissDialog() {
					if ((Activity) mContext instanceof SuperAbstractActivity) {
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss2();
							mDialog = null;
						}
					}
				}

			});
		}

		// 将书的记录添加到本地书架中
		String time = mChapterName;
		// mContentType must be a numeric string, or Integer.valueOf throws. For type "1" the
		// progress field holds the chapter name; for any other type it becomes "0.0%".
		int addType = Integer.valueOf(mContentType);
		if (!mContentType.equalsIgnoreCase("1")) {
			time = "0.0%";
		}
		BookshelfDao.getInstance().addBook(mContentID, mContentName, addType,
				mChapterID, mChapterName, null, mBigLogo, 0,
				time, null, 0);

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// a touch while the popup is showing only dismisses the popup
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
			return true;
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}

	/**
	 * The list alternates name and number. For [n0, p0, n1, p1], entries are built at odd i from
	 * items i-1 and i, giving two objects. An odd-length list drops its last name, and a
	 * JSONException returns "".
	 */
	private String generateContact(ArrayList arrayList) {
		JSONArray ja = new JSONArray();
        JSONObject jj = null;
		try {
			for (int i = 0; i < arrayList.size(); i++) {
				if (i % 2 == 0) {
					continue;
				} else {
					jj = new JSONObject();
					jj.put("name", arrayList.get(i - 1));
					jj.put("phoneNumber", arrayList.get(i));
					ja.put(jj);
				}
			}

			Logger.debug(TAG, "contact" + ja.toString());
			return ja.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";

	}

	private void authenticate(HashMap map) {
		// successAction is kept in mSuccessUrl for later reading through getSuccessUrl.
		boolean isBackground = false;
		// optional
		if (null != map.get("successAction")
				&& ((String) map.get("successAction")).length() > 0) {
			mSuccessUrl = (String) map.get("successAction");
		} else {
			mSuccessUrl = "";
		}

		// optional
		if (null != map.get("background")
				&& ((String) map.get("background")).length() > 0) {
			if (((String) map.get("background")).equalsIgnoreCase("true")) {
				isBackground = true;
			}
		}

		boolean loginState = false;

		// Login type 4 opens the login page, and after login the view goes back in history. Any
		// other type starts an auto login that reports to mWebAutoLoginSuccessHandler, which
		// reloads the current page.
		if (LoginModel.getInstance(mContext).getLoginType() == 4) {
			loginState = true;
		}

		if (!loginState) {
			// 自动登陆
			sessionOut = true;
			LoginModel.getInstance(mContext).autoLogin2(true,
					mWebAutoLoginSuccessHandler);
		} else {
            LoginHelper.startLogin(mContext, LoginHelper.getLoginPageInfo(), new LoginCallback2() {
                @Override
                public void execute() {
                    JSWebView.this.goBackHistory();
                }
            });
		}
	}

	/**
	 * Goes back in history if possible. Otherwise it finishes the host, unless it is a
	 * SuperAbstractActivity. Exceptions, such as a non-Activity context, are printed and ignored.
	 */
	final void goBackHistory() {
		try {
			if (canGoBack())
				goBack();
			else if (!((Activity) mContext instanceof SuperAbstractActivity))
				((Activity) mContext).finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The toast is shown only for non-empty responseInfo. closeSelf is compared without regard to
	 * case, so "TRUE" also closes.
	 */
	private void notifyResultToast(HashMap map) {
		if (null != map.get("responseInfo")
				&& ((String) map.get("responseInfo")).length() > 0) {
			String message = (String) map.get("responseInfo");
			Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
		}

		if (null != map.get("closeSelf")
				&& ((String) map.get("closeSelf")).length() > 0
				&& ((String) map.get("closeSelf")).equalsIgnoreCase("true")) {
			if (canGoBack()) {
				goBack();
			} else if (!((Activity) mContext instanceof SuperAbstractActivity)) {
				((Activity) mContext).finish();
			}
		}
	}

	private void notifyPopup(HashMap map) {
		String msg = "";
		if (null != map.get("responseInfo")
				&& ((String) map.get("responseInfo")).length() > 0) {
			msg = (String) map.get("responseInfo");
		}
		LayoutInflater layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layoutView = layoutInflater.inflate(
				R.layout.newspaper_popup_layout, null);
		TextView pop_content = (TextView) layoutView
				.findViewById(R.id.pop_content);
		pop_content.setText(msg);
		// Fixed 300 by 200 pixel popup, not focusable, centred on this view. When closeSelf is
		// "true", the view may go back right after it appears.
		mPopupWindow = new PopupWindow(layoutView, 300, 200, false);
		mPopupWindow.showAtLocation(JSWebView.this, Gravity.CENTER, 0, 0);
		mPopupWindow.setOutsideTouchable(true);

		if (null != map.get("closeSelf")
				&& ((String) map.get("closeSelf")).length() > 0
				&& ((String) map.get("closeSelf")).equalsIgnoreCase("true")) {
			if (canGoBack()) {
				goBack();
			} else if (!((Activity) mContext instanceof SuperAbstractActivity)) {
				((Activity) mContext).finish();
			}
		}
	}

	/**
	 * The alert is shown only when buttonText is given; without it the dialog is built but never
	 * shown. closeSelf is handled either way.
	 */
	private void notifyAlert(HashMap map) {
		ReaderDialog dialog = new ReaderDialog(mContext,
				0, 1);
		if (null != map.get("responseInfo")
				&& ((String) map.get("responseInfo")).length() > 0) {
			String message = (String) map.get("responseInfo");
			dialog.setTitle(message);
		}
		if (null != map.get("buttonText")
				&& ((String) map.get("buttonText")).length() > 0) {
			String buttionText = (String) map.get("buttonText");
			dialog.setOkButton(buttionText,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					}).show();
		}
		if (null != map.get("closeSelf")
				&& ((String) map.get("closeSelf")).length() > 0
				&& ((String) map.get("closeSelf")).equalsIgnoreCase("true")) {
			if (canGoBack()) {
				goBack();
			} else if (!((Activity) mContext instanceof SuperAbstractActivity)) {
				((Activity) mContext).finish();
			}
		}

	}

	private void notifyConfirm(HashMap map) {
		ReaderDialog dialog = new ReaderDialog(mContext,
				0, 2);
		// optional
		if (null != map.get("responseInfo")
				&& ((String) map.get("responseInfo")).length() > 0) {
			String message = (String) map.get("responseInfo");
			dialog.setMessage(message);
		}

		// optional
		String positiveText = null;
		if (null != map.get("positiveText")
				&& ((String) map.get("positiveText")).length() > 0) {
			positiveText = (String) map.get("positiveText");
		}
		
		// positiveText may still be null here. Confirming sends the page's flag to mJsObserver as
		// confirmCallBack; cancelling only closes the dialog.
		dialog.setOkButton(positiveText,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if (mJsObserver != null) {
							Bundle bundle = new Bundle();
							String flag = (String) map.get("flag");
							bundle.putString("flag", flag);
							mJsObserver.handleJSCallback(
									Actions.confirmCallBack, bundle);
						}
					}
				});

		// optional
		String nagativeText = null;
		if (null != map.get("nagativeText")
				&& ((String) map.get("nagativeText")).length() > 0) {
			nagativeText = (String) map.get("nagativeText");
		}
		dialog.setCancelButton(nagativeText,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

		dialog.show();
	}

	/**
	 * touchstart and touchend from the page become the two main-screen intercept broadcasts. Any
	 * other gesture value, or none, sends nothing.
	 */
	private void notifyFromPage(HashMap map) {
		String msg = (String) map.get("gesture");
		if (msg != null) {

			if (msg.equalsIgnoreCase("touchstart")) {
				mContext.sendBroadcast(new Intent(
						"MAIN_SCREEN_ABANDON_INTERCEPT_ACTIONcom.norvovik.client"));
			} else if (msg.equalsIgnoreCase("touchend")) {
				mContext.sendBroadcast(new Intent(
						"MAIN_SCREEN_RECOVER_INTERCEPT_ACTIONcom.norvovik.client"));
			}
		}
	}

	/**
	 * Answers cityRefresh with an app-wide broadcast and does not reload this view.
	 */
	private void refresh() {

		mContext.sendBroadcast(new Intent(
				"CHANGE_CITY_REFRESH_ACTIONcom.norvovik.client"));

	}

	/**
	 * Finishes the host unless it is a SuperAbstractActivity, which this action never closes.
	 */
	private void closePage() {
		if (!(((Activity) mContext instanceof SuperAbstractActivity))) {
			((Activity) mContext).finish();
		}
	}

	/**
	 * Only a non-empty token replaces the stored one. Every later loadUrl puts it in the tokenid
	 * parameter through updateURLWithToken.
	 */
	private void setToken(HashMap map) {
		if (null != map.get("token")
				&& ((String) map.get("token")).length() > 0) {
			AppConfig.setSessionToken((String) map.get("token"));
		}
	}

	private void goBack(HashMap map) {
		// The pending timeout from loadUrl is always cancelled. Navigation happens only when close
		// equals exactly "true" (case-sensitive), so any other answer leaves the page where it is.
		mGoBackTimeoutHandler.removeMessages(0);
		if ("true".equals(map.get("close"))) {
			mWebOperationHandler.sendEmptyMessage(Actions.goBack.ordinal());
		}
	}

	/**
	 * Fires GO_BACK_TIMEOUT ms after the go-back script is injected, unless goBack(map) removed
	 * the message first.
	 */
	private Handler mGoBackTimeoutHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			mWebOperationHandler.sendEmptyMessage(Actions.goBack.ordinal());
		};
	};

	/**
	 * 清除HTTP的缓存：缓存目录超过 MAX_CACHE_SIZE 时删除其中的文件
	 */
	public static void clearHTTPCache() {
		// Cache folder chosen by API level: 15–18 use webviewCacheChromium under the cache dir, 19
		// and above use app_webview/Cache under the data dir, and older levels use webviewCache.
		// Without an app context it returns at once.
		Context context = AppConfig.getContext();
		if (context == null)
			return;
		String appCachePath = null;
		if (Build.VERSION.SDK_INT >= 15 && Build.VERSION.SDK_INT < 19) {
			appCachePath = context.getCacheDir() + "/webviewCacheChromium";
		} else if (Build.VERSION.SDK_INT >= 19) {
			appCachePath = "/data/data/" + context.getPackageName()
					+ "/app_webview/Cache";
		} else {
			appCachePath = context.getCacheDir() + "/webviewCache";
		}
		try {
			File file = new File(appCachePath);
			long dirSize = dirSize(file);
			// Example: a 60 MB tree is at or over the 50 MB limit, so the folder's direct children
			// are deleted. A 40 MB tree is left alone. Subfolders that still contain files are not
			// removed by File.delete.
			if (Long.valueOf(dirSize) >= MAX_CACHE_SIZE && file != null
					&& file.exists() && file.isDirectory()) {
				for (File item : file.listFiles()) {
					item.delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * to get the cache size, use recursive function to get the size
	 * 
	 * @param file
	 */
	private static long dirSize(File file) {
		// listFiles returns null for a missing path or a plain file, which counts as 0 bytes.
		// Subfolders are added recursively.
		File[] str = file.listFiles();
		if (str == null)
			return 0;
		long size = 0;
		for (int i = 0; i < str.length; i++) {
			if (str[i].isDirectory()) {
				size += dirSize(str[i]);
			} else {
				size += str[i].length();
			}
		}
		return size;
	}

	private void startSetSecurity() {
		Intent intent = new Intent(mContext,
				MySpaceSetSecurityQuestionActivity.class);
		mContext.startActivity(intent);
	}

	private void startChangePassword() {
		Intent intent = new Intent(mContext, WlanModifyPassword.class);
		// The login phone number is passed as "name" so the password screen can show it.
		intent.putExtra("name", LoginModel.getLoginMsisdn());
		mContext.startActivity(intent);
	}

	public void clearCookies(Context context) {
		CookieManager cookieManager = CookieManager.getInstance();
		// Removes every WebView cookie in the app. The next setCookies then sees no cookie and
		// copies the AppConfig cookies again.
		cookieManager.removeAllCookie();
	}

	private void startLoginPage() {
        LoginHelper.startLogin(mContext, LoginHelper.getLoginPageInfo(), null);
	}

	private void startChapterList(HashMap map) {
		long currentTime = new Date().getTime();
		// Debounce: calls within 2000 ms of the last accepted one are dropped, even when their
		// contentID differs.
		if (0 == mLastClickTime || (currentTime - mLastClickTime) >= 2000) {
			mLastClickTime = currentTime;
		} else {
			return;
		}
		if (null != map.get("contentID")
				&& ((String) map.get("contentID")).length() > 0) {
			Intent intent = null;
			// Any open chapter list is finished first, so only one stays open. For contentType "1"
			// the ChapterListActivity list is used instead of BookChapterList.
			if(BookChapterList.getInstance() != null){
					BookChapterList.getInstance().finish();
				}
			if (null != map.get("contentType")
					&& ((String) map.get("contentType"))
							.equalsIgnoreCase("1")) {
				if(ChapterListActivity.getInstance() != null){
					ChapterListActivity.getInstance().finish();
				}
				intent = new Intent(mContext, ChapterListActivity.class);
			} else {
				intent = new Intent(mContext, BookChapterList.class);
			}
			if (null != map.get("contentID")
					&& ((String) map.get("contentID")).length() > 0) {
				intent.putExtra("CONTENT_ID_TAG",
						(String) map.get("contentID"));
			}
			if (null != map.get("contentType")
					&& ((String) map.get("contentType")).length() > 0) {
				intent.putExtra("CONTENT_TYPE_TAG",
						(String) map.get("contentType"));

			}
			if (null != map.get("contentName")
					&& ((String) map.get("contentName")).length() > 0) {
				intent.putExtra("BOOK_NAME_TAG",
						(String) map.get("contentName"));
			}

			if (null != map.get("chargeMode")
					&& ((String) map.get("chargeMode")).length() > 0) {
				intent.putExtra("CHARGE_MODE_TAG",
						(String) map.get("chargeMode"));
			}
			if (null != map.get("bigLogo")
					&& ((String) map.get("bigLogo")).length() > 0) {
				intent.putExtra("BIG_LOGO_TAG",
						(String) map.get("bigLogo"));
			}

			if (null != map.get("authorName")
					&& ((String) map.get("authorName")).length() > 0) {
				intent.putExtra("authorName",
						(String) map.get("authorName"));
			}

			if (null != map.get("speakerName")
					&& ((String) map.get("speakerName")).length() > 0) {
				intent.putExtra("speakerName",
						(String) map.get("speakerName"));
			}

			if (null != map.get("description")
					&& ((String) map.get("description")).length() > 0) {
				intent.putExtra("description",
						(String) map.get("description"));
			}

			// NEW_TASK is added so the start also works from a non-Activity context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			mContext.startActivity(intent);
		}

	}

	public String getmUpdateCount() {
		return mUpdateCount;
	}

	public void setmUpdateCount(String mUpdateCount) {
		this.mUpdateCount = mUpdateCount;
	}

	/**
	 * Static value set by startVideoPlayer. It is null until the plugin dialog has been shown
	 * once.
	 */
	public static String getmClickUrl() {
		return mClickURL;
	}

	public String getSuccessUrl() {
		return mSuccessUrl;
	}

	/**
	 * Reads a whole asset into a String with the default charset, using available() as the size in
	 * a single read. A missing asset returns "".
	 */
	public String getJavaScript(String filename) {
		Logger.debug(TAG, "JSWebView.getJavaScript(), file: " + filename);
		String Result = "";
		AssetManager am = mContext.getAssets();
		try {
			InputStream is = am.open(filename);
			int lenght = is.available();
			byte[] buffer = new byte[lenght];
			is.read(buffer);
			Result = new String(buffer);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return Result;
	}

	/**
	 * 如果url是一个带有标题链接的则获取链接中的标题
	 * 
	 * @param url
	 * @return
	 */
	public static String getTitleInUrl(String url) {
		// Example: "a?ftl_title=My%20Book&x=1" gives "My Book". It returns null when the tag is
		// absent or url is null. On a decoding error the raw, undecoded value is returned.
		String title = null;
		if (null != url) {
			int begin = url.indexOf(TITLE_TAG);
			if (-1 != begin) {
				int end = url.indexOf("&", begin);
				if (end != -1) {
					title = url.substring(begin + TITLE_TAG.length(), end);
				} else {
					title = url.substring(begin + TITLE_TAG.length());
				}

				try {
					title = URLDecoder.decode(title, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		return title;
	}

	/**
	 * Broadcasts the member-only cover URL. An empty or missing URL sends nothing.
	 */
	private void setMemberOnlyCover(HashMap map) {
		if (null != map.get("URL")
				&& ((String) map.get("URL")).length() > 0) {
			Intent intent = new Intent(
					"action_memberZoneImage_updatecom.norvovik.client");
			intent.putExtra("URL", (String) map.get("URL"));
			mContext.sendBroadcast(intent);
		}
	}

	/**
	 * Both receiver and content are required. With the SIM ready, "200" is reported to the
	 * recharge page before sending; otherwise "-2" is reported. With SEND_SMS granted (0 is
	 * PERMISSION_GRANTED) it sends directly, and without it the SMS composer opens.
	 */
	private void sendSMSForChargeAck(HashMap map) {
		String phone = (String) map.get("receiver");
		String content = (String) map.get("content");
		if (null == phone) {
			return;
		}
		if (null == content) {
			return;
		}

		if (PhoneState.getInstance().isSimReady()) {

			if (null != RechargeWebPage.getInstance())
				RechargeWebPage.getInstance().SmsSendResultsToWap("200");
			if (mContext.checkCallingOrSelfPermission("android.permission.SEND_SMS") == 0) {
				PhoneState.getInstance().sendShortSms(phone, content, mContext);

			} else {
				SendSMS(phone, content);
			}
		} else {
			if (null != RechargeWebPage.getInstance())
				RechargeWebPage.getInstance().SmsSendResultsToWap("-2");
		}

	}

    /**
     * Same flow as sendSMSForChargeAck, but the direct send goes through sendSmsWithFallback.
     */
    private void sendSMSForUNICOM(HashMap map) {
        String phone = (String) map.get("receiver");
        String content = (String) map.get("content");
        if (null == phone) {
            return;
        }
        if (null == content) {
            return;
        }

        if (PhoneState.getInstance().isSimReady()) {

            if (null != RechargeWebPage.getInstance())
                RechargeWebPage.getInstance().SmsSendResultsToWap("200");
            if (mContext.checkCallingOrSelfPermission("android.permission.SEND_SMS") == 0) {
                PhoneState.getInstance().sendSmsWithFallback(phone, content, mContext);

            } else {
                SendSMS(phone, content);
            }
        } else {
            if (null != RechargeWebPage.getInstance())
                RechargeWebPage.getInstance().SmsSendResultsToWap("-2");
        }
    }

	/**
	 * Opens the system composer with the number and body filled in. The user still has to press
	 * send.
	 */
	private void SendSMS(String smsno, String body) {

		Intent smsIntent = new Intent("android.intent.action.SENDTO", Uri
				.parse("smsto:" + smsno));
		smsIntent.putExtra("sms_body", body);
		mContext.startActivity(smsIntent);
	}

	/**
	 * A registered observer takes precedence. Without one, an ExternalWebPage host returns result
	 * 3 and closes.
	 */
	private void continueTasksAfterCharge() {
		if (null != mJsObserver) {
			mJsObserver.handleJSCallback(Actions.continueTasksAfterCharge,
					null);
		} else if (mContext instanceof ExternalWebPage) {
			((ExternalWebPage) mContext).setResult(3);
			((ExternalWebPage) mContext).finish();
		}
	}

	/**
	 * Hands the URL to whatever app handles ACTION_VIEW. With no such app, startActivity throws,
	 * unlike the String overload below.
	 */
	private void startIEForDownload(HashMap map) {

		if (null != map.get("URL")
				&& ((String) map.get("URL")).length() > 0) {
			String url = (String) map.get("URL");

			Uri uri = Uri.parse(url);

			Intent it = new Intent(Intent.ACTION_VIEW, uri);

			mContext.startActivity(it);

		}

	}

	/**
	 * Same as the map version, but any failure, such as no app handling the URL, is printed and
	 * swallowed.
	 */
	private void startIEForDownload(String url) {
		Uri uri;
		try {
			uri = Uri.parse(url);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			mContext.startActivity(it);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void startUserNotes() {
		Intent notesIntent = new Intent(mContext, NoteBookActivity.class);

		mContext.startActivity(notesIntent);
	}

	/************************* 解除绑定相关business ******************************/

	/**
	 * send unbing pay number request
	 * 
	 */
	private void sendUnBindPayRequest() {
		// 显示loading界面
		Intent intent = new Intent("PERSONAL_PAGE_BIND_BROADCASTcom.norvovik.client");
		// The loading hint is broadcast before UnbindController starts, so the personal page shows
		// progress while the request runs.
		intent.putExtra("showLoadingHint", true);
		mContext.sendBroadcast(intent);
		UnbindController unbindController = new UnbindController(mContext);
		unbindController.startUnbind();

	}

	private void startShareContentEx(HashMap map) {
	}

	private void startShareApp(HashMap map) {
	}

	private void startMMClient(HashMap map) {
		String url = (String) map.get("URL");
		String callerId = (String) map.get("callerid");
		String phone = (String) map.get("phone");
		String token = (String) map.get("token");
		// Caller extras are added only when the cached mMMState says installed. If no activity
		// handles the URL, the state is queried again and the download dialog appears only if it
		// is still not installed.
		if (url != null) {
			Uri uri = Uri.parse(url);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);

			if (mMMState == MM_INSTALLED) {
				it.putExtra("callerid", callerId);
				it.putExtra("appname", mContext.getResources().getString(
						R.string.app_name));
				it.putExtra("phone", phone);

				it.putExtra("token", token);
			}

			try {
				mContext.startActivity(it);
			} catch (ActivityNotFoundException e) {

				if (getMMState(mContext) != MM_INSTALLED) {
					showMMDownloadDialog();
				}

				e.printStackTrace();
			}
		}
	}

	/**
	 * Two-button dialog. OK opens AppConfig's download URL through the browser intent; cancel just
	 * closes.
	 */
	private void showMMDownloadDialog() {
		ReaderDialog dialog = new ReaderDialog(mContext,
				0, 2);

		dialog.setTitle(R.string.book_reader_exit_remind);
		dialog.setMessageWithHeight(
				mContext.getString( R.string.mm_download_alert),
				(int) mContext.getResources().getDimension(
						R.dimen.end_dialog_content_height));
		dialog.setOkButton(R.string.setting_alert_ok,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startIEForDownload(AppConfig.getMMDownloadUrl());
						dialog.dismiss();
					}
				})
				.setCancelButton(R.string.setting_alert_cancel,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
		dialog.show();
	}

	/**
	 * A single observer, replaced on each call. null turns off the observer-based branches.
	 */
	public void setJsObserver(JsObserver callback) {
		mJsObserver = callback;
	}

	/**
	 * Forwarded only from ChapterProductRichInfo or FascicleList hosts, and only with both an
	 * observer and a btn_id.
	 */
	private void chapterProductInfoClicked(HashMap map) {

		if (mContext instanceof ChapterProductRichInfo
				|| mContext instanceof FascicleList) {
			if (null != mJsObserver && null != map
					&& null != map.get("btn_id")) {
				Bundle b = new Bundle();
				b.putString("btn_id",
						(String) map.get("btn_id"));
				mJsObserver.handleJSCallback(
						Actions.chapterProductInfoClicked, b);
			}
		}

	}
	
	/**
	 * 下载封面（本地没有缓存时）
	 * 
	 * @param imageUrl
	 */
	final void checkImage(String imageUrl) {
		Logger.info(TAG, "cover path: " + imageUrl);
		if (imageUrl != null && imageUrl.startsWith("http://")) {
			Bundle bundle = new Bundle();
			String coverName = StorageUtil.getImageFileName(imageUrl);
			if (coverName != null) {
				mBigLogo = StorageUtil.getImagePath() + coverName;
				if (!FileUtil.exists(mBigLogo) && NetworkManager.getInstance().isNetworkAvailable()) {
					Logger.info(TAG, "to download book cover");
					AbsPresenter presenter = new DownloadContentPresenter(
							mContext, mResultHandler,
							RequestType.DOWNLOAD_IMAGE_HTTP);
					bundle.putString("url", imageUrl);
					presenter.sendRequestWithBundle(bundle);
				} else {
					processGetResourcesResult(String.valueOf(0), 0, null);
				}
			}
		} else {
			processGetResourcesResult(String.valueOf(0), 0, null);
		}
	}

	/**
	 * Public path for results that arrive outside mResultHandler. obj must be a ResponseData or
	 * null.
	 */
	public void handleResult(String status, int code, Object obj) {
		ResponseData responseData = (ResponseData) obj;
		processGetResourcesResult(status, code, responseData);
	}

	private void processGetResourcesResult(String status, int code,
			ResponseData obj) {
		// Only logs a non-zero status; nothing is retried or shown.
		if (StringUtils.toInt(status) != 0) {
			Logger.info(TAG, "cover download failed");
		}
		return;
	}

	private Handler mResultHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// arg2 carries the status and what carries the code. Messages without a ResponseData
			// are ignored.
			if (msg.obj instanceof ResponseData) {
				ResponseData responseData = (ResponseData) msg.obj;
				processGetResourcesResult(String.valueOf(msg.arg2), msg.what,
						responseData);
			}
			return;
		}

	};

	@Override
	public void getNewsContentCallback(String text) {
	}

	/**
	 * Takes effect on the next header-sending loadUrl. The mmisInstall key is rewritten when the
	 * install state changes.
	 */
	public void setHeader(String key, String value) {
		mExtraHeaderMap.put(key, value);
	}

	/**
	 * check the package com.aspire.mm is installed or not
	 * 
	 * @return
	 */
	protected int getMMState(Context ctx) {
		// Example: versionCode 34 gives MM_LOW_VERSION (-2), and 35 or higher gives MM_INSTALLED
		// (0). NameNotFoundException lands in the catch and gives MM_UNINSTALLED (-1).
		int result;
		try {

			PackageManager pmanager = ctx.getPackageManager();
			PackageInfo pInfo = pmanager
					.getPackageInfo(MM_PACKAGE_NAME, 0);
			if (pInfo != null) {
				if (pInfo.versionCode < MM_MINIMUM_VERSIONCODE)
					result = MM_LOW_VERSION;
				else
					result = MM_INSTALLED;
			} else {
				result = MM_UNINSTALLED;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = MM_UNINSTALLED;
		}
		return result;
	}
	/**
	 * Time of the last accepted startOfferWall tap, in milliseconds, used for its 2000 ms
	 * debounce.
	 */
	private long mOfferWallLastClickTime = 0;

    /**
     * Paths without the service domain get the http scheme and domain in front, so "/a/b" becomes
     * the host followed by "/a/b". mUrl keeps the raw value. Missing values are passed as "".
     */
    private void startGoldRainPage(HashMap map) {
        String URL = "";
        String refreshURL = "";
        if(map != null)
        {
            if (null != map.get("URL") && ((String) map.get("URL")).length() > 0)
            {
                mUrl = (String) map.get("URL");
                if(mUrl != null ){
                    if(!mUrl.contains("wap.bookclient.example")){
                        URL = "http://wap.bookclient.example"+mUrl;
                    }else{
                        URL = mUrl;
                    }
                }
            }

            if (null != map.get("refreshURL") && ((String) map.get("refreshURL")).length() > 0)
            {
                refreshURL = (String) map.get("refreshURL");
                if(refreshURL != null ){
                    if(!refreshURL.contains("wap.bookclient.example")){
                        refreshURL = "http://wap.bookclient.example"+refreshURL;
                    }
                }
            }
        }

        LoginManager.getInstance(CMActivity.getCurrentActivity()).showWebLoading(this, URL, refreshURL, true);
    }

    private void showProgressDialog() {
        // Built once and reused. Cancelling it dismisses it and finishes the host activity if that
        // activity is not already finishing.
        if (mProgressDialog == null) {
            mProgressDialog = new WaitingDialog(mContext);
            ((WaitingDialog) mProgressDialog).setCancelHandler(new WaitingDialog.CancelHandler() {
                @Override
                public void onCancel() {
                    // 由CancelHandler来处理关闭事件。
                    if ((Activity) mContext instanceof Activity) {
                        Activity activity = (Activity) mContext;
                        if (!activity.isFinishing()) {
                            mProgressDialog.dismiss();
                            activity.finish();
                        }
                    }

                }
            });
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * The reference is cleared after dismissal, so the next showProgressDialog builds a new
     * WaitingDialog.
     */
    final void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
    }

    public void loadUrl(String url, boolean mCleanCache) {
        if (this == null) {
            return;
        }
        // mUrl changes only for URLs that FilterWebView accepts; the load happens either way.
        if (FilterWebView.isUrlValide(url)) {
            mUrl = url;
        }
        // Forced refresh: the page's session storage is cleared through JavaScript, then caching
        // is turned off for the load. goBack turns the cache-first mode back on.
        if (mCleanCache) {
            loadUrl("javascript:clearSessionStorage()");
            this.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        } else {
            this.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        loadUrl(url);
    }

}
