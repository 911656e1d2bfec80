/*
 * Shows a web page inside a pull-to-refresh container, with a progress bar and a loading hint
 * overlay; the URL comes from the intent's URL extra, and the activity finishes if that extra is
 * missing or empty. onCreate starts no load: onResume does an uncached reload when mNeedRefresh is
 * set, or a cached load when mHasCanceled is set, which it is at the start. Each load shares one
 * 45-second timer. Finish, page-resource, error and SSL callbacks end the pull refresh, hide the
 * hint and stop the timer. The menu key builds a centre menu panel and adds it to the window
 * manager.
 */
package com.obletec.bplusc.web;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshListener;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshLayout;
import com.obletec.bplusc.util.AnalyticsTracker;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.StringUtils;
import com.obletec.bplusc.view.CenterMenuView;
import com.obletec.bplusc.view.LogionLoadingHintView;
import com.obletec.bplusc.view.ScreenUtil;
import com.obletec.bplusc.view.ToolbarMenuConfig;
import com.obletec.bplusc.web.controls.ProgressBarImplBlock;
import com.norvovik.client.R;

import java.util.Timer;

public class NewsstandWebPage extends CMActivity implements PullRefreshListener {
	private FrameLayout mPageContentLayout;
	/**
	 * Milliseconds, so a load is stopped after 45 seconds.
	 */
	private final int TIME_OUT_DELAY = 45000;
	private Timer mTimer;
	private TimeoutTask mTimeoutTask;
	private boolean mIsKeyDown = false;
	Context mContext;
	FilterWebView mWebView;
	ProgressBarImplBlock mProgressBar;
	String mUrl;
	String mTitleText;
	/**
	 * Starts true so the first onResume does the first load. loadUrl sets it false, and errors set
	 * it true again, so the next onResume reloads.
	 */
	boolean mHasCanceled = true;
	/**
	 * Cleared by each load; when it is true, onResume forces an uncached reload.
	 */
	private boolean mNeedRefresh = false;
	private PullRefreshLayout mPullRefreshView;
	boolean mHasEverSucceeded = false;
	CenterMenuView mCenterMenuPanel;
	private ToolbarMenuConfig mCenterMenuItem;
	private LogionLoadingHintView mLogionLoadingHintView;
	/**
	 * lp and wm are built in setCenterMenuPanel and used later by dispatchKeyEvent and the click
	 * listener.
	 */
	private WindowManager.LayoutParams lp;
	private WindowManager wm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.common_simple_page_layout);

		mContext = this;

		initData();
		initView();

		// The window flag is looked up by reflection; if the field is missing or cannot be read,
		// no flag is added.
		try {
			Class<?> clazz = WindowManager.LayoutParams.class;
			int flag = clazz.getField("FLAG_NEEDS_MENU_KEY").getInt(null);

			this.getWindow().addFlags(flag);
		} catch (NoSuchFieldException e) {
		} catch (IllegalAccessException e) {
		}
	}

	private void initData() {
		getIntentData();
	}

	private void getIntentData() {
		Intent intent = getIntent();
		// With a missing or empty URL the activity finishes, though initView still runs and mUrl
		// stays null.
		if (intent.getStringExtra("URL") != null
				&& intent.getStringExtra("URL").length() > 0) {
			mUrl = intent.getStringExtra("URL");
		} else {
			finish();
		}
	}

	private void initView() {
		mPageContentLayout = (FrameLayout) findViewById(R.id.simple_page_content_frameLayout);

		mWebView = new FilterWebView(this) {
			@Override
			public void getHeaderData() {
				StringBuilder headData = new StringBuilder();

				// Sends only the login flag: login='1' when logged in, else login='0'.
				headData.append("login='"
						+ (LoginModel.isLoggedIn() ? "1" : "0")
						+ "';");

				loadUrl("javascript:" + headData.toString());
			}
		};

		mWebView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));
		mWebView.setBackgroundColor(ColorUtil
				.getColor(R.color.background_color_oct));
		mWebView.setWebViewClient(mWebViewClient);

		FrameLayout webContent = new FrameLayout(this);
		webContent.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));

		mProgressBar = new ProgressBarImplBlock(this, mWebView);

		if (AnalyticsTracker.getInstance().enabled) {
		}

		webContent.addView(mWebView);
		webContent.addView(mProgressBar.getProgressBar());

        // Wraps the web content and calls back pullRefreshStart on this activity when the user
        // pulls.
        mPullRefreshView = new PullRefreshLayout(this, webContent, mWebView,
				this);
		mLogionLoadingHintView = (LogionLoadingHintView) LayoutInflater.from(
				this).inflate(R.layout.logion_loading_data_hint, null);

		mPageContentLayout.addView(mPullRefreshView);
		// The hint sits over the pull view until hideLogionLoadingHintView removes it after the
		// first success or error.
		mPageContentLayout.addView(mLogionLoadingHintView);
	}

	@Override
	public void onBackClickListener() {
		if (NetworkManager.getInstance().isNetworkAvailable() == false) {
			this.finish();
		}
		if (mHasEverSucceeded == false) {
			this.finish();
		}
		// The activity is finished when offline or when no page has ever finished; the go-back
		// script is still loaded afterwards.
		String javascript = mWebView.getJavaScript("c2b_pressGoBack.js");
		mWebView.loadUrl("javascript:" + javascript);
	}

	final void loadUrl(String url, boolean isForceRefresh) {
		if (null != mWebView) {
			startTimeoutTimer();
			// Marks a load as in progress so that onPageFinished and onLoadResource act on it.
			mHasCanceled = false;
			mNeedRefresh = false;

			// 如果是http url就存起来
			if (FilterWebView.isUrlValide(url)) {
				this.mUrl = url;
			}
			if (isForceRefresh) {
				// A forced refresh first runs the page's clearSessionStorage function and then
				// loads without the cache.
				mWebView.loadUrl("javascript:clearSessionStorage()");
				mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			} else {
				mWebView.getSettings().setCacheMode(
						WebSettings.LOAD_CACHE_ELSE_NETWORK);
			}
			mWebView.loadUrl(url);
		}
	}

	/**
	 * Also started by pulling down, through pullRefreshStart.
	 */
	final void refresh() {
		loadUrl(mUrl, true);
	}

	final void hideLogionLoadingHintView() {
		if (mLogionLoadingHintView != null) {
			mLogionLoadingHintView.stopLoading();
			mPageContentLayout.removeView(mLogionLoadingHintView);
		}
	}

	/**
	 * Only one timer is kept, so repeated starts keep the first deadline.
	 */
	final void startTimeoutTimer() {
		if (null == mTimer) {
			mTimer = new Timer();
			mTimeoutTask = new TimeoutTask(this);
			mTimer.schedule(mTimeoutTask, TIME_OUT_DELAY);
		}
	}

	/**
	 * Cancel and purge drop the pending task, and clearing mTimer allows a new one to start.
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

		// mNeedRefresh wins over mHasCanceled. On the first resume, mNeedRefresh is false and
		// mHasCanceled is true, so loadUrl(mUrl, false) runs.
		if (mNeedRefresh) {
			loadUrl(mUrl, true);
		} else if (mHasCanceled) {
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

		stopTimeoutTimer();

		// The static HTTP cache is cleared before the web view is stopped and destroyed.
		JSWebView.clearHTTPCache();
		mWebView.stopLoading();
		mWebView.destroy();
		mWebView = null;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the menu key's down action opens the panel, and the event is consumed.
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			startTrackOnEvent("ps_click_menu", "");
			setCenterMenuPanel();
			// A panel already attached to a window is not added again.
			if (mCenterMenuPanel.getParent() == null) {
				wm.addView(mCenterMenuPanel, lp);
			}
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	private void setCenterMenuPanel() {
		// Any existing panel is dismissed and dropped, so each menu press builds a fresh one.
		if (mCenterMenuPanel != null) {
			mCenterMenuPanel.dismiss();
			mCenterMenuPanel = null;
		}
		if (mCenterMenuPanel == null) {
			mCenterMenuItem = new ToolbarMenuConfig();
			// Day and night modes load different menu configurations.
			if (!AppSettings.isNightMode()) {
				mCenterMenuItem.loadMenu(89);
			} else {
				mCenterMenuItem
						.loadMenu(90);
			}
			mCenterMenuPanel = new CenterMenuView(this,
					mCenterMenuItem.getIconIds(), mCenterMenuItem.getTitleIds(),
					mCenterMenuItem.getActionIds());
			mCenterMenuItem = null;
			// The first item is enabled only while logged in.
			if (LoginModel.isLoggedIn() ) {
				mCenterMenuPanel
						.resetItem(0);
			} else {
				mCenterMenuPanel
						.disableItem(0);
			}
			mCenterMenuPanel.setVisibility(View.VISIBLE);
			wm = this.getWindowManager();
			mCenterMenuPanel.show(wm);

			// The panel spans the screen width with wrapped height and is anchored bottom-centre.
			lp = new WindowManager.LayoutParams(ScreenUtil.getScreenWidth(mContext),
					ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 1000,
					135168,
					PixelFormat.TRANSPARENT);
			lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

			mCenterMenuPanel.setItemClickListener(mPopupMenuClickListener);
		}
	}
	
	/**
	 * 点击选项按钮后
	 */
	protected View.OnClickListener mPopupMenuClickListener = new View.OnClickListener() {
		// A click on any item removes the panel from the window manager.
		public void onClick(View courrentView) {
			if (mCenterMenuPanel != null) {
				wm.removeView(mCenterMenuPanel);
			}
		}
	};

    LoginCallback2 mFeedbackAgent = new LoginCallback2() {
        public void OperationCanceled() {
        }

        public void OperationError(String arg0, String arg1) {
        }

        public void OperationFinish() {
        }
    };

	WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.indexOf("sms:") != -1) {
				Uri uri = Uri.parse("smsto:"
						+ url.substring(url.indexOf("sms:") + 4));
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				try {
					startActivity(it);
				} catch (android.content.ActivityNotFoundException e) {
				}
			} else if (url.contains("tel:")) {

			} else if (url.contains("http://m.139site.com")) {
				view.loadDataWithBaseURL(
						"file:///android_asset/error.html",
						AppConfig.readAssetFile(NewsstandWebPage.this,"error.html"),
								"text/html", "utf-8", null);
			}
			else {
				loadUrl(url, false);
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			mProgressBar.startLoad();

			if (url.contains("about:blank")) {
				finish();
			} else {
				// Any started URL containing "http" becomes mUrl, so refresh reloads the page now
				// being shown.
				if (url.contains("http")) {
					mUrl = url;
				}
				startTimeoutTimer();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// After an error, mHasCanceled is true, so the finish of the error page is not counted
			// as a success.
			if (!mHasCanceled) {
				mHasEverSucceeded = true;
				pullRefreshFinish(true);
				mTitleText = view.getTitle();
				if (mTitleText != null && !mTitleText.equals("")
						&& !mTitleText.equals("about:blank")) {
					setTitleBarText(mTitleText);
				}
				hideLogionLoadingHintView();
				stopTimeoutTimer();
			}

		}

		@Override
		public void onReceivedSslError(WebView view,
				final SslErrorHandler handler, SslError error) {
			handler.cancel();
			// Marking the load as cancelled makes the error page's finish be ignored and lets the
			// next onResume reload. The pull refresh ends as failed.
			mHasCanceled = true;
			mHasEverSucceeded = false;
			pullRefreshFinish(false);
			view.loadDataWithBaseURL(
					"file:///android_asset/error.html",
					AppConfig.readAssetFile(NewsstandWebPage.this,"error.html"),
							"text/html", "utf-8", null);
			view.setBackgroundColor(getResources().getColor(R.color.background_color_oct));
			hideLogionLoadingHintView();
			stopTimeoutTimer();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Marks failure the same way as the SSL path, then shows the bundled error page.
			mHasCanceled = true;
			mHasEverSucceeded = false;
			pullRefreshFinish(false);
			view.loadDataWithBaseURL(
					"file:///android_asset/error.html",
					AppConfig.readAssetFile(NewsstandWebPage.this,"error.html"),
							"text/html", "utf-8", null);
			view.setBackgroundColor(getResources().getColor(R.color.background_color_oct));
			hideLogionLoadingHintView();
			stopTimeoutTimer();
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			// A qualifying page resource counts as success before onPageFinished, ending the hint
			// and the timer early.
			if (!mHasCanceled && StringUtils.isPageResource(url)) {
				mHasEverSucceeded = true;
				pullRefreshFinish(true);
				hideLogionLoadingHintView();
				stopTimeoutTimer();
			}
		}
	};

	/**
	 * Runs on the main thread where the activity was created, so stopLoading is called there and
	 * not on the Timer thread.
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

	@Override
	public void pullRefreshStart() {
		refresh();
	}

	/**
	 * Reports the result so the pull view can end its refresh indicator.
	 */
	public void pullRefreshFinish(boolean result) {
		if (mPullRefreshView != null) {
			mPullRefreshView.finishRefresh(result);
		}
	}

	// 监听系统按键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and recorded; the menu key is handled earlier, in dispatchKeyEvent.
		boolean result = false;
		switch (keyCode) {
		// 返回键
		case KeyEvent.KEYCODE_BACK:
			this.mIsKeyDown = true;
            result = true;
			break;
		
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = true;
		// A back release with no recorded press is consumed and does nothing; other keys go to
		// super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (this.mIsKeyDown) {
				this.mIsKeyDown = false;
				if (NetworkManager.getInstance().isNetworkAvailable() == false) {
					this.finish();
				}
				if (mHasEverSucceeded == false) {
					this.finish();
				}
				String javascript = mWebView
						.getJavaScript("c2b_pressGoBack.js");
				mWebView.loadUrl("javascript:" + javascript);
			}
		}
        else {
            result = super.onKeyUp(keyCode, event);
        }
		return result;
	}

	/** The page loaded too long: its timeout handler is told. */
	private static class TimeoutTask extends java.util.TimerTask {
		final NewsstandWebPage owner;

		TimeoutTask(NewsstandWebPage owner) {
			this.owner = owner;
		}

		@Override
		public void run() {
			// Runs on the Timer thread and only posts to the main-thread handler.
			owner.mTimeoutHandler.sendEmptyMessage(0);
		}
	}
}
