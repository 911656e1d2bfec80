/*
 * Shows a login page in a WebView and closes itself when the page navigates to about:blank or the
 * user backs out. The URL comes from the launching intent, and every load, including links the
 * page follows, goes through loadUrl, which decides per host whether to attach visitor cookies,
 * extra headers and the JavaScript bridge. A loading hint covers the page, and a 45-second timer
 * runs until a page resource or the page finish arrives, or until an error replaces the content
 * with a bundled error page. mHasCanceled ties these together: it is true before the first load
 * and after an error, so onResume loads mUrl again and callbacks from the error page are ignored.
 */
package com.obletec.bplusc.web;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.httpservice.network.PhoneState;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtils;
import com.obletec.bplusc.view.LogionLoadingHintView;
import com.obletec.bplusc.web.controls.ProgressBarImplBlock;
import com.norvovik.client.R;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

/**
 * 三方登录
 */
public class TheThirdPartLoginWebPage extends CMActivity {

	private final String TAG = "TheThirdPartLoginWebPage";

	// 登录结果
	public static final int TP_LOGIN_RESULT_OK = 20;
	/**
	 * Passed to setResult by onBackClickListener; the hardware back key finishes without setting
	 * any result.
	 */
	public static final int TP_LOGIN_RESULT_CANCEL = -20;

	WebView mWebView;
	ProgressBarImplBlock mProgressBar;

	// 页面的内容区域
	private FrameLayout mPageContentLayout;

	/**
	 * One-shot delay in milliseconds, scheduled once per timer by startTimeoutTimer.
	 */
	private final int TIME_OUT_DELAY = 45 * 1000; // web超时的时间设置为45S
	private Timer mTimer;
	private TimeoutTask mTimeoutTask;
	Handler mTimeoutHandler = new TimeoutHandler(this);
	private String mTitleText;
	private String mUrl;
	// Host of the page this screen was opened with; the page's own links keep the bridge.
	private String mStartHost;

	/**
	 * One bridge instance, attached to or removed from the WebView on every load by loadUrl.
	 */
	private AbsClientCallback mCallBack;

	private String mLoginType = "1";// 账号登录类型

	private boolean mIsKeyDown = false;

	/**
	 * Starts true, so the first onResume, which follows onCreate, performs the initial load.
	 */
	boolean mHasCanceled = true;

	private LogionLoadingHintView mLogionLoadingHintView;

	/**
	 * Taken from the intent's private_tag extra; it picks the title text and whether the title
	 * bar's book store button shows.
	 */
	private boolean mPrivateTag = false; // 是否来自私密设置页的标识
	// 需要加入header的参数
	private Map mExtraHeaderMap = new HashMap();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because window features cannot be requested once content
		// has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 去掉系统标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_simple_page_layout);

		initData();
		initView();
	}

	private void initData() {
		Intent intent = this.getIntent();

		// A missing or empty URL extra closes the screen. finish() only schedules the close, so
		// initView still runs afterwards.
		if (null != intent.getStringExtra("URL")
				&& intent.getStringExtra("URL").length() > 0) {
			mUrl = intent.getStringExtra("URL");
			// Recorded once, so links inside the opening page keep the bridge even when
			// isTrustedHost rejects their host.
			mStartHost = Uri.parse(mUrl).getHost();
			mLoginType = intent.getStringExtra("login_type");
			mPrivateTag = intent.getBooleanExtra("private_tag", false);
			Logger.log(TAG, "initData()" + "get URL:" + mUrl);
		} else {
			this.finish();
		}

		// 来自私密设置页时显示标题栏书城按钮
		if (mPrivateTag) {
			setTitleBarBookStoreVisibility(View.VISIBLE);
			mTitleText = this.getResources().getString(
					R.string.private_setting_title);
		} else {
			setTitleBarBookStoreVisibility(View.GONE);
			mTitleText = this.getResources().getString(
					R.string.the_third_login_title);
		}
	}

	private void initView() {

		setTitleBarText(mTitleText);
		mPageContentLayout = (FrameLayout) this
				.findViewById(R.id.simple_page_content_frameLayout);

		// The bridge added here only covers the WebView until the first loadUrl, which then
		// re-decides it for each URL.
		mWebView = new JSWebView(TheThirdPartLoginWebPage.this);

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// The login type is read here, so it must already be set by initData.
		webSettings.setUserAgentString(getWebUserAgent());
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用webview的缓存

		mCallBack = new AbsClientCallback(TheThirdPartLoginWebPage.this);
		mWebView.addJavascriptInterface(mCallBack, "obletec");
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		mWebView.setLayoutParams(lp);

		mWebView.setWebViewClient(mWebViewClient);

		// 隐藏水平滚动条
		mWebView.setScrollbarFadingEnabled(true);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(true);

		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		FrameLayout frameLayout = new FrameLayout(TheThirdPartLoginWebPage.this);
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		frameLayout.setLayoutParams(flp);

		// adjust progress bar
		mProgressBar = new ProgressBarImplBlock(TheThirdPartLoginWebPage.this, mWebView);

		frameLayout.addView(mWebView);
		// Added after the WebView, so FrameLayout draws the progress bar on top of the page.
		frameLayout.addView(mProgressBar.getProgressBar());
		mPageContentLayout.addView(frameLayout);

		// Added to the content layout after the page frame, so the hint covers the WebView until
		// hideLogionLoadingHintView removes it.
		showLogionLoadingHintView();
	}

	private String getWebUserAgent() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		String version = Build.VERSION.RELEASE;
		String resolution = HttpUtils.getScreenResolution();
		String appVersion = AppConfig.getClientVersion();

		// With resolution R and app version V the result is
		// CMREADBC_Android_R_V(R;maker;model;AndroidX;login_type:1;cn;);, where X is the OS
		// release.
		return "CMREADBC_Android_" + resolution + "_" + appVersion + "("
				+ resolution + ";" + manufacturer + ";" + model + ";Android"
				+ version + ";" + "login_type:" + mLoginType + ";cn;);";
	}

	public void refreshView() {
		loadUrl(mUrl, true);
	}

	@Override
	public void onBackClickListener() {
		this.setResult(TP_LOGIN_RESULT_CANCEL);
		finish();
	}

	/**
	 * Every navigation passes through here. The header map is rebuilt from scratch, so a page
	 * outside isTrustedHost never receives the previous page's headers or cookies.
	 */
	final void loadUrl(String url, boolean isCallJs) {
		if (mWebView != null) {
			// Starts a timer only if none is running; if one is already pending, the existing
			// deadline is kept.
			startTimeoutTimer();
			mHasCanceled = false;

			mUrl = url;
			mExtraHeaderMap.clear();
			boolean trusted = false;
			String hostName = null;
			if (mUrl != null) {
				Uri uri = Uri.parse(mUrl);
				hostName = uri.getHost();
				trusted = isTrustedHost(hostName);
				if (trusted) {
					setCookies(mUrl);
					mExtraHeaderMap.put("login_type", mLoginType);
					mExtraHeaderMap.put("terminalUniqueId",
							PhoneState.getInstance().getCachedStoredId());
				}
			}
			// The bridge is attached for hosts passing isTrustedHost and for the starting host,
			// matched case-insensitively. It is removed for every other host before that page
			// loads.
			if (trusted || (hostName != null && hostName.equalsIgnoreCase(mStartHost))) {
				mWebView.addJavascriptInterface(mCallBack, "obletec");
			} else {
				mWebView.removeJavascriptInterface("obletec");
			}
			mWebView.loadUrl(mUrl, mExtraHeaderMap);
		}
	}

	private boolean isTrustedHost(String hostName) {
		// Accepts the exact domain or any subdomain of it. A host that only ends with the same
		// letters, without the dot before them, fails.
		return hostName != null
				&& (hostName.equals("obletec.com") || hostName
						.endsWith(".obletec.com"));
	}

	/**
	 * 显示loading提示信息
	 */
	private void showLogionLoadingHintView() {
		if (null == mLogionLoadingHintView) {
			LayoutInflater mInflater = LayoutInflater.from(this);
			mLogionLoadingHintView = (LogionLoadingHintView) mInflater.inflate(
					R.layout.logion_loading_data_hint, null);
		}

		// addView throws if the hint already has a parent, so a second call leaves the single
		// existing hint in place.
		try {
			mPageContentLayout.addView(mLogionLoadingHintView);
		} catch (Exception e) {
			// 如果已经添加过了，不做任何事情
		}

	}

	/**
	 * 隐藏loading提示信息
	 */
	final void hideLogionLoadingHintView() {
		if (mLogionLoadingHintView != null) {
			mLogionLoadingHintView.stopLoading();
			mPageContentLayout.removeView(mLogionLoadingHintView);
		}
	}

	/**
	 * Cancelled timers are set to null by stopTimeoutTimer, which lets the next load schedule a
	 * fresh deadline.
	 */
	final void startTimeoutTimer() {
		if (mTimer == null) {
			mTimer = new Timer();
			this.mTimeoutTask = new TimeoutTask(this);
			mTimer.schedule(mTimeoutTask, TIME_OUT_DELAY);
		}
	}

	final synchronized void stopTimeoutTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		mWebView.onResume();
		// Also true after onReceivedError or onReceivedSslError, so returning to the screen
		// retries mUrl instead of leaving the error page shown.
		if (mHasCanceled == true) {
			loadUrl(mUrl, false);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		mWebView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Logger.log(TAG, "onDestroy()");

		// Cancelled first, so the timeout cannot fire against views that are torn down below.
		stopTimeoutTimer();

		mExtraHeaderMap.clear();
		mExtraHeaderMap = null;

		if (null != mPageContentLayout) {
			mPageContentLayout.removeAllViews();
			mPageContentLayout = null;
		}

		mWebView.clearHistory();
		mWebView.clearFormData();
		mWebView.clearDisappearingChildren();
		mWebView.clearMatches();
		mWebView.clearView();
		mWebView.stopLoading();
		// destroy() comes after the WebView has been detached through removeAllViews on the
		// content layout.
		mWebView.destroy();
		mWebView = null;
		if (null != mLogionLoadingHintView) {
			mLogionLoadingHintView.removeAllViews();
			mLogionLoadingHintView = null;
		}
	}

	WebViewClient mWebViewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Returning true stops the WebView from loading the URL itself. loadUrl then reloads
			// it with the headers, cookies and bridge decided for its host.
			loadUrl(url, false);

			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			mProgressBar.startLoad();
			// Reaching about:blank is treated as the end of the login flow and closes the screen.
			if (url.contains("about:blank")) {
				finish();
			} else {
				startTimeoutTimer();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Set by the error handlers, so the error page's own finish callback cannot change the
			// hint or the timer.
			if (mHasCanceled) {
				return;
			}
			hideLogionLoadingHintView();
			stopTimeoutTimer();
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {

			// 证书校验失败时不继续加载，显示错误页
			handler.cancel();

			// Marks the load as failed, so later callbacks are ignored and onResume will retry.
			mHasCanceled = true;

			String errorHtml = AppConfig.readAssetFile(
					TheThirdPartLoginWebPage.this, "error.html");
			view.loadDataWithBaseURL("file:///android_asset/error.html",
					errorHtml, "text/html", "utf-8", null);
			view.setBackgroundColor(getResources().getColor(
					R.color.background_color_oct));

			hideLogionLoadingHintView();
			stopTimeoutTimer();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			mHasCanceled = true;

			String errorHtml = AppConfig.readAssetFile(
					TheThirdPartLoginWebPage.this, "error.html");
			view.loadDataWithBaseURL("file:///android_asset/error.html",
					errorHtml, "text/html", "utf-8", null);
			view.setBackgroundColor(getResources().getColor(
					R.color.background_color_oct));

			hideLogionLoadingHintView();
			stopTimeoutTimer();
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			if (mHasCanceled) {
				return;
			}

			// The first resource that StringUtils.isPageResource accepts counts as the page
			// showing; the hint is hidden and the timer stopped before onPageFinished.
			if ((StringUtils.isPageResource(url))) {
				hideLogionLoadingHintView();
				stopTimeoutTimer();
			}

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The key-down is consumed and only remembered; closing happens on key-up.
			mIsKeyDown = true;
			break;
		case KeyEvent.KEYCODE_MENU:
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Requiring a matching key-down means a back press that began on another screen does
			// not close this one on release.
			if (mIsKeyDown) {
				mIsKeyDown = false;
				finish();
			}
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	/**
	 * 向cookie中添加匿名ID设置用户的匿名访问
	 * 
	 * @param url
	 */
	private void setCookies(String url) {
		// Runs only when a visitor ID exists. The ID cookie, expiry and path are written as three
		// separate setCookie calls on the same URL, then flushed with sync().
		if (!"".equals(AppSettings.getVisitorId())) {
			CookieSyncManager.createInstance(this);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			String cookie = "userVistorId=" + AppSettings.getVisitorId();
			cookieManager.setCookie(url, cookie);
			// 设置cookie的有效期
			String cookieTime = "Expires=Sun, 15-Nov-2082 09:22:46 GMT";// 该字符串格式：Expires=date
			cookieManager.setCookie(url, cookieTime);
			// 设置cookie的路径
			cookieManager.setCookie(url, "Path=/"); // 表示域名下的所有链接都可以访问该cookie
			CookieSyncManager.getInstance().sync();
		}
	}
}
