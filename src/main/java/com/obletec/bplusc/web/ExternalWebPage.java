/*
 * Shows one web page in a full-screen activity, loading the URL from the launching intent into a
 * web view with a progress bar drawn over it and a back/forward bar above it. Each load starts one
 * 45-second timer if none is pending. Page finish, a page resource, a load error or an SSL failure
 * cancels that timer. If it expires, a main-thread handler stops the load. A refresh broadcast
 * reloads either the web view's success URL or the current page. Back runs a page-side go-back
 * script, and it also finishes the activity when offline or when no page has ever finished.
 */
package com.obletec.bplusc.web;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.util.AnalyticsTracker;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.StringUtils;
import com.obletec.bplusc.web.controls.ProgressBarImplBlock;
import com.obletec.bplusc.web.controls.WebViewBarImplBlock;
import com.norvovik.client.R;

import java.util.Timer;

/**
 * 外部网页
 */
public class ExternalWebPage extends CMActivity {
	private FrameLayout mPageContentLayout;
	/**
	 * Set in onCreate, cleared in onDestroy and returned by Instance(), so it is null whenever no
	 * page is alive.
	 */
	private static ExternalWebPage mSelf;
	/**
	 * Milliseconds, so a load is stopped 45 seconds after the timer starts.
	 */
	private final int TIME_OUT_DELAY = 45000;
	/**
	 * Set as the result in onCreate, so the caller gets this code on finish unless another
	 * setResult replaces it.
	 */
	public final static int EXTERNAL_WEBPAGE_FINISHED = 2;
	public final static int CONTINUE_SUBSCRIBE_FROM_EXWEB = 3;
	private Timer mTimer;
	private TimeoutTask mTimeoutTask;
	/**
	 * Recorded on back key down and consumed on back key up; a back release without a recorded
	 * press goes to super.
	 */
	private boolean mIsKeyDown = false;
	private String mUrl;
	JSWebView mWebView;
	WebViewBarImplBlock mWebViewBar;
	ProgressBarImplBlock mProgressBar;
	/**
	 * Becomes true at the first onPageFinished and is never reset here; while it is false, back
	 * finishes the activity.
	 */
	boolean mHasEverSucceeded = false;
	/**
	 * True when the intent carries COME_FROM_OFFLINE; refresh() then closes the page instead of
	 * reloading it.
	 */
	private boolean mIsFromRechargeWebPage = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before any content is set, so this runs before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题

		super.onCreate(savedInstanceState);

		mSelf = this;
		// initData must come first because initView loads mUrl; the receiver registered there is
		// unregistered in onDestroy.
		initData();
		initView();
		setResult(EXTERNAL_WEBPAGE_FINISHED);
	}

	private void initData() {
		// Null when the extra is absent; the value is passed to loadUrl unchanged.
		mUrl = getIntent().getStringExtra("LOADING_URL_TAG");
		if (this.getIntent().getBooleanExtra("COME_FROM_OFFLINE", false)) {
			mIsFromRechargeWebPage = true;
		}
		// This action string must match the one compared in mReceiver.onReceive.
		IntentFilter filter = new IntentFilter("WEB_VIEW_REFRESH_ACTIONcom.norvovik.client");
		registerReceiver(mReceiver, filter);
	}

	private void initView() {

		this.setContentView(R.layout.common_simple_page_layout);

		mPageContentLayout = (FrameLayout) this
				.findViewById(R.id.simple_page_content_frameLayout);

		mWebView = new JSWebView(this) {
			@Override
			public void getHeaderData() {
				StringBuilder headData = new StringBuilder();
				headData.append("login='" + mLogined + "';");
				if (mLogined) {
					headData.append("loginType='1';");
				} else {

					headData.append("loginType='-1';");
				}
				headData.append("isSucExit='0';");

				headData.append("client='Android" + Build.VERSION.SDK_INT	+ "';");

				// appVersionCode is added only for SDK levels 3 through 9; any other level leaves
				// it out.
				switch (Build.VERSION.SDK_INT) {
					case 3:
						headData.append("appVersionCode='3';");
						break;
	
					case 4:
						headData.append("appVersionCode='4';");
						break;
	
					case 5:
						headData.append("appVersionCode='5';");
						break;
	
					case 6:
						headData.append("appVersionCode='6';");
						break;
	
					case 7:
						headData.append("appVersionCode='7';");
						break;
	
					case 8:
						headData.append("appVersionCode='8';");
						break;
	
					case 9:
						headData.append("appVersionCode='9';");
						break;
					default:
						break;
				}
				headData.append("deviceinfo='Android" + Build.VERSION.SDK_INT	+ "';");

				loadUrl("javascript:" + headData.toString());
			}

		};

		mWebView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		mWebView.setBackgroundColor(ColorUtil
				.getColor(R.color.background_color_oct));
		mWebView.setWebViewClient(mWebViewClient);

		mWebViewBar = new WebViewBarImplBlock(this, mWebView);
		mProgressBar = new ProgressBarImplBlock(this, mWebView);

		ViewGroup.LayoutParams framePaParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);

		FrameLayout webContent = new FrameLayout(this);
		webContent.setLayoutParams(framePaParams);
		webContent.addView(mWebView);
		// Added after the web view, so the progress bar is drawn on top of it.
		webContent.addView(mProgressBar.getProgressBar());

		if (AnalyticsTracker.getInstance().enabled) {
		}
		// The bar goes in first and the web content second, both into the layout's shared frame.
		mPageContentLayout.addView(mWebViewBar.getWebViewBar());
		mPageContentLayout.addView(webContent);


		// The first load is cache-first.
		loadUrl(mUrl, false);
	}

	/**
	 * Closes the activity when it was opened as offline, and otherwise reloads the original URL
	 * without the cache.
	 */
	final void refresh() {
		if (mIsFromRechargeWebPage) {
			finish();
		} else {
			loadUrl(mUrl, true);
		}
	}

	/**
	 * Only one timer exists at a time, so a repeat call keeps the first deadline: 45 s counts from
	 * the first start, not the latest.
	 */
	final void startTimeoutTimer() {
		if (null == mTimer) {
			mTimer = new Timer();
			mTimeoutTask = new TimeoutTask(this);
			mTimer.schedule(mTimeoutTask, TIME_OUT_DELAY);
		}
	}

	/**
	 * The null check skips loads after onDestroy has cleared mWebView. A forced refresh bypasses
	 * the cache; otherwise a cached copy is used if present.
	 */
	final void loadUrl(String url, boolean isForceRefresh) {
		if (null != mWebView) {
			startTimeoutTimer();
			if (isForceRefresh) {
				mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			} else {
				mWebView.getSettings().setCacheMode(
						WebSettings.LOAD_CACHE_ELSE_NETWORK);
			}
			mWebView.loadUrl(url);
		}
	}

	WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, String url) {
			// A URL containing "sms:" anywhere opens an SMS composer for the text after it, so
			// "sms:12345" becomes "smsto:12345".
			if (url.indexOf("sms:") != -1) {
				Uri uri = Uri.parse("smsto:"
						+ url.substring(url.indexOf("sms:") + 4));
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				try {
					// With no app to handle the intent, the exception is swallowed and the page
					// stays as it is.
					startActivity(it);
				} catch (android.content.ActivityNotFoundException e) {
				}
			} else if (url.contains("tel:")) {

			} else if (url.contains("http://m.139site.com")) {
				// URLs containing this host are never loaded; the bundled error page is shown in
				// their place.
				view.loadDataWithBaseURL(
						"file:///android_asset/error.html",
						AppConfig.readAssetFile(ExternalWebPage.this,"error.html"),
								"text/html", "utf-8", null);
			}
			else {
				// Other links go through this activity's loadUrl, so the timer and cache mode
				// apply to them.
				loadUrl(url, false);
			}
			
			// Returning true keeps the web view from navigating by itself; the branches above
			// decide every case.
			return true;
		}

		@Override
		public void onPageStarted(final WebView view, String url, Bitmap favicon) {
			mProgressBar.startLoad();

			// Navigating to about:blank closes the activity.
			if (url.contains("about:blank")) {
				finish();
			} else {
				startTimeoutTimer();
			}
		}

		@Override
		public void onReceivedSslError(final WebView view,
				final SslErrorHandler handler, SslError error) {
			// Cancelling drops the failed secure load. The bundled error page replaces it, and the
			// timer is stopped so the timeout does not fire later.
			handler.cancel();
			view.loadDataWithBaseURL(
					"file:///android_asset/error.html",
					AppConfig.readAssetFile(ExternalWebPage.this,"error.html"),
							"text/html", "utf-8", null);
			view.setBackgroundColor(getResources().getColor(R.color.background_color_oct));
			stopTimeoutTimer();
		}

		@Override
		public void onReceivedError(final WebView view, int errorCode,
				String description, String failingUrl) {
			view.loadDataWithBaseURL(
					"file:///android_asset/error.html",
					AppConfig.readAssetFile(ExternalWebPage.this,"error.html"),
							"text/html", "utf-8", null);
			view.setBackgroundColor(getResources().getColor(R.color.background_color_oct));
			stopTimeoutTimer();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			mHasEverSucceeded = true;
			stopTimeoutTimer();

			// 根据WebView的状态显示或隐藏前进、后退按钮
			if (view.canGoBack()) {
				// The back and forward icons and their enabled flags are kept in step with the web
				// view's history after each page.
				mWebViewBar.getBack().setBackgroundDrawable(
						ColorUtil.getDrawable(R.drawable.browser_button_left_normal));
				mWebViewBar.setBackable(true);
			} else {
				mWebViewBar.getBack().setBackgroundDrawable(
						ColorUtil.getDrawable(R.drawable.browser_button_left_none));
				mWebViewBar.setBackable(false);
			}
			if (view.canGoForward()) {
				mWebViewBar.getForward().setBackgroundDrawable(
						ColorUtil.getDrawable(R.drawable.browser_button_right_normal));
				mWebViewBar.setForwardable(true);
			} else {
				mWebViewBar.getForward().setBackgroundDrawable(
						ColorUtil.getDrawable(R.drawable.browser_button_right_none));
				mWebViewBar.setForwardable(false);
			}

			String title = view.getTitle();
			// Empty titles and about:blank are skipped, so the title bar keeps its previous text.
			if (title != null && !title.equals("")
					&& !title.equals("about:blank")) {
				setTitleBarText(title);
			}
		}
		
		@Override
		public void onLoadResource(final WebView view, String url) {
			// Only URLs that StringUtils.isPageResource accepts count as progress; other resources
			// leave the timer running.
			if (StringUtils.isPageResource(url)) {
				stopTimeoutTimer();
			}
		}
	};

	/**
	 * Created with the activity on the main thread, so handleMessage runs there even though
	 * TimeoutTask posts from the Timer thread.
	 */
	Handler mTimeoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			stopTimeoutTimer();
			if (mWebView != null) {
				mWebView.stopLoading();
			}
		}
	};

	/**
	 * Cancel and purge discard the pending task, and clearing mTimer lets the next
	 * startTimeoutTimer schedule a new one.
	 */
	final synchronized void stopTimeoutTimer() {
		if (null != mTimer) {
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mWebView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mWebView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver and timer are shut down before the web view is destroyed, so neither can
		// reach it afterwards.
		unregisterReceiver(mReceiver);
		stopTimeoutTimer();
		if (mWebView != null) {
			mWebView.stopLoading();
			mWebView.destroy();
			mWebView = null;
		}
		mSelf = null;
	}

	public static ExternalWebPage Instance() {
		return mSelf;
	}

	// 监听系统按键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and menu are consumed by returning true; every other key goes to super.
		boolean result = false;
		switch (keyCode) {
			// 返回键
			case KeyEvent.KEYCODE_BACK:
				this.mIsKeyDown = true;
                result = true;
				// 菜单键
			case KeyEvent.KEYCODE_MENU:
                result = true;
				break  ;
			default:
				result = super.onKeyDown(keyCode, event);
				break  ;
		}
		return result;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = true;
		// Acts only when the matching press was recorded in onKeyDown.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && this.mIsKeyDown) {
			this.mIsKeyDown = false;
			// The activity is finished when offline or when no page has ever finished; the go-back
			// script is loaded after these checks in every case.
			if (NetworkManager.getInstance().isNetworkAvailable() == false) {
				this.finish();
			}
			if (mHasEverSucceeded == false) {
				this.finish();
			}
			String javascript = mWebView.getJavaScript("c2b_pressGoBack.js");
			mWebView.loadUrl("javascript:" + javascript);
		}
        else{
            result =  super.onKeyUp(keyCode, event);
        }
		return result;
	}

	@Override
	public void onBackClickListener() {
		if (NetworkManager.getInstance().isNetworkAvailable() == false) {
			this.finish();
		}
		if (mHasEverSucceeded == false) {
			this.finish();
		}
		String javascript = mWebView.getJavaScript("c2b_pressGoBack.js");
		mWebView.loadUrl("javascript:" + javascript);
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
    	@Override
		public void onReceive(Context context, Intent loginInfoIntent) {
			String action = loginInfoIntent.getAction();
			// A true mLoginB absorbs one refresh and clears itself. Otherwise a session timeout
			// force-loads the non-empty success URL, and the plain case reloads the current page.
			if ("WEB_VIEW_REFRESH_ACTIONcom.norvovik.client".equals(action)) {
				if (mWebView.mLoginB == true) {
					mWebView.mLoginB = false;
				} else {
					if (mWebView.sessionOut) {
						mWebView.sessionOut = false;
						if (mWebView.getSuccessUrl() != null
								&& !mWebView.getSuccessUrl().equalsIgnoreCase(
										"")) {
							loadUrl(
									mWebView.getSuccessUrl(), true);
						}
					} else {
						mWebView.reload();
					}
				}
			}
		}
	};

	/** The page loaded too long: its timeout handler is told. */
	private static class TimeoutTask extends java.util.TimerTask {
		final ExternalWebPage owner;

		TimeoutTask(ExternalWebPage owner) {
			this.owner = owner;
		}

		@Override
		public void run() {
			// Runs on the Timer thread, so it only posts to the main-thread handler.
			owner.mTimeoutHandler.sendEmptyMessage(0);
		}
	}
}
