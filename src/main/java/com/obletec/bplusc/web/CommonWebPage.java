/*
 * Shows one web page in a full-screen activity and keeps only the newest instance alive through a
 * static reference. onCreate reads the URL and flags from the launching intent, registers a
 * broadcast receiver, and builds the views: a FilterWebView with a progress bar inside a
 * PullRefreshLayout, and a loading hint on top until content appears. Every load goes through
 * loadUrl, which arms a timeout timer. The WebViewClient callbacks then either mark success, which
 * shows the page, removes the hint and stops the timer, or flag a cancel and show the bundled
 * error.html. The flags mHasCanceled, mNeedRefresh and mHasEverSucceeded are shared by the
 * callbacks, onResume, the receiver and the back key, and decide whether the page reloads, retries
 * from cache or closes.
 */
package com.obletec.bplusc.web;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.gexin.GexinItem;
import com.obletec.bplusc.gexin.GexinManager;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshLayout;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshListener;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtils;
import com.obletec.bplusc.view.CenterMenuView;
import com.obletec.bplusc.view.LogionLoadingHintView;
import com.obletec.bplusc.view.ScreenUtil;
import com.obletec.bplusc.view.ToolbarMenuConfig;
import com.obletec.bplusc.web.controls.ProgressBarImplBlock;
import com.norvovik.client.R;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A pull gesture on mPullRefreshView calls back into pullRefreshStart, which reloads the current
 * URL with the cache bypassed.
 */
public class CommonWebPage extends CMActivity implements PullRefreshListener
{
	@SuppressLint("NewApi")
	public static final String SHOW_BACK_MM_BAR = "SHOW_BACK_MM_BAR";
	/**
	 * onCreate finishes any other instance it finds here, so at most one page stays open; clear()
	 * nulls it only if it still points at this page.
	 */
	private static CommonWebPage mInstance;
	FilterWebView mWebView;

	/**
	 * initView compares the "right_icon" intent extra with these values: "1" shows the setting
	 * button, while any other value or a missing extra shows the bookstore button.
	 */
	public static String TOP_TITLE_ID_BOOKSTORE = "0";
	
	public static String TOP_TITLE_ID_SETTING = "1";

	String mUrl;

	String mTitleText;

	GexinItem mGexinItemData;

	ProgressBarImplBlock mProgressBar;

	CenterMenuView mCenterMenuPanel;

	FrameLayout mContentLayout;
	/**
	 * Being static, it holds the flag of the last page created, and clear() does not reset it;
	 * getBackToMMStatus reads it.
	 */
	private static boolean mShowBackMMBar = false;

	public CommonWebPage()
	{
		super();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before any content is set, so this runs ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// 动态关闭前一个activity
		if (mInstance != null && mInstance != this)
		{
			mInstance.finish();
			mInstance = null;
		}
		mInstance = this;

		setContentView(R.layout.common_simple_page_layout);

		// initData must come first, because initView reads mShowBackMMBar, which getIntentData
		// sets.
		initData();
		initView();
		
        try {
            // The flag is looked up by name so the code still runs where the constant does not
            // exist; in that case the exception is ignored and the window flags stay unchanged.
            Field field = WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY");
            getWindow().addFlags(field.getInt(null));
        } catch (NoSuchFieldException e) {
            // not available on this platform
        } catch (IllegalAccessException e) {
        }
	}

	public static CommonWebPage getInstance()
	{
		return mInstance;
	}

	private void initData()
	{
		getIntentData();

		// All four actions go to mBroadcastReceiver, which clear() unregisters.
		IntentFilter filter = new IntentFilter("WEB_VIEW_REFRESH_ACTIONcom.norvovik.client");
		filter.addAction("CHANGE_CITY_REFRESH_ACTIONcom.norvovik.client");
		filter.addAction("FINISH_COMMON_WEB_PAGEcom.norvovik.client");
		filter.addAction("VOICESEARCH");
		registerReceiver(this.mBroadcastReceiver, filter);
	}

	private void getIntentData()
	{
		Intent intent = getIntent();

		// A missing, empty or invalid URL closes the page, but finish() only schedules the close:
		// setup still runs to the end with mUrl left null.
		if (intent.getStringExtra("URL") != null && intent.getStringExtra("URL").length() > 0)
		{
			String url = intent.getStringExtra("URL");
			if (FilterWebView.isUrlValide(url))
			{
				mUrl = url;
			}
			else
			{
				finish();
			}
		}
		else
		{
			finish();
		}

		// 是否是从推送进入详情页面
		mIsFromNotice = intent.getBooleanExtra("isFromNotice", false);
		// 是否从个人中心点击我的书架过来的
		isFromMyspace = intent.getBooleanExtra("isFromMyspace", false);
		
		if (mIsFromNotice)
		{
			// Kept only for pushed pages; onPageFinished hands it to GexinManager once.
			mGexinItemData = (GexinItem)intent.getSerializableExtra("GexinItemData");
		}

		mShowBackMMBar = intent.getBooleanExtra("SHOW_BACK_MM_BAR", false);
		//聚合页面合作方类型
		mContentType=intent.getStringExtra("contentType");
	}
	
	private LogionLoadingHintView mLogionLoadingHintView;

	private void initView()
	{
		mBackMMView = findViewById(R.id.common_secondary_mm_bar);
		mBackMMView.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		if (mShowBackMMBar)
		{
			mBackMMView.setVisibility(View.VISIBLE);
		}
		mPageContentLayout = (FrameLayout)this.findViewById(R.id.simple_page_content_frameLayout);
		
		Intent intent = getIntent();
		// A null extra selects the bookstore button, "1" selects the setting button, and anything
		// else falls back to bookstore.
		String right_icon = intent.getStringExtra("right_icon");
		if (intent == null || right_icon == null)
		{
			setTitleBarBookStoreVisibility(View.VISIBLE);
		}
		else if (right_icon.equals(CommonWebPage.TOP_TITLE_ID_SETTING))
		{
			this.setTitleBarSettingVisibility(View.VISIBLE);
		}
		else
		{
			this.setTitleBarBookStoreVisibility(View.VISIBLE);
		}
		
		mWebView = new FilterWebView(this)
		{
		};
		mWebView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		int backgroundColor = ColorUtil.getColor(R.color.background_color_oct);
		mWebView.setBackgroundColor(backgroundColor);
		mWebView.setWebViewClient(mWebViewClient);
		// Snapshot of the web view's state; onResume compares it with the current value and forces
		// a reload when it has changed.
		mMMStatus = mWebView.getMMState(this);

		mContentLayout = new FrameLayout(this);
		mContentLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The progress bar is added after the web view, so it draws on top of it in
		// mContentLayout.
		mProgressBar = new ProgressBarImplBlock(this, mWebView);
		mContentLayout.addView(mWebView);
		mContentLayout.addView(mProgressBar.getProgressBar());

		mPullRefreshView = new PullRefreshLayout(this, mContentLayout, mWebView, this);

		// Added after the pull layout, so it covers the page until hideLogionLoadingHintView
		// removes it.
		mLogionLoadingHintView = (LogionLoadingHintView)LayoutInflater.from(this).inflate(R.layout.logion_loading_data_hint, null);

		mPageContentLayout.addView(mPullRefreshView);

		// The web view stays hidden until the first success, error or timeout path makes it
		// visible.
		mWebView.setVisibility(View.INVISIBLE);
		mPageContentLayout.addView(mLogionLoadingHintView);

	}

	/**
	 * The page closes when the network is down, when the current URL is the personal home page, or
	 * when no load has succeeded yet. finish() does not return, so the steps below still run. The
	 * final javascript: load runs c2b_pressGoBack.js, which leaves in-page back navigation to the
	 * script.
	 */
	@Override
	public void onBackClickListener()
	{
		if (!(NetworkManager.getInstance().isNetworkAvailable())
				|| (mUrl != null && mUrl.contains("http://wap.reader.example/hbc/p/MyPHomepage.jsp?vt=3"))
				|| !mHasEverSucceeded ){
			this.finish();
		}
		
		if (isFromMyspace)
		{
			LocalMainActivity.getInstance().loadPersonalPage();
		}
		
		String js = mWebView.getJavaScript("c2b_pressGoBack.js");
		mWebView.loadUrl("javascript:" + js);
	}

	/**
	 * Central load path, and every navigation passes through it. The timer is armed, or left
	 * running if one is pending, and the cancel and refresh flags are cleared. mUrl is updated
	 * only for a valid URL, but the URL is loaded either way. Pages opened from the personal space
	 * always bypass the cache. Other pages bypass it only when clearCache is true and otherwise
	 * use cache first. For example, refresh() passes true, so the page runs clearSessionStorage()
	 * and then reloads with LOAD_NO_CACHE. The cache mode stays on the WebSettings for later loads
	 * too.
	 */
	final void loadUrl(String url, boolean clearCache)
	{
		if (mWebView != null)
		{
			startTimeoutTimer();
			mHasCanceled = false;
			mNeedRefresh = false;
			if (FilterWebView.isUrlValide(url))
			{
				this.mUrl = url;
			}

			if (isFromMyspace)
			{
				if (clearCache) {
					mWebView.loadUrl("javascript:clearSessionStorage()");
				} else {
					// The back bar is hidden on a plain navigation only after at least one load
					// has succeeded.
					if (mHasEverSucceeded) {
						hideBackToMMBar();
					}
				}
				mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			} 
			else
			{
				if (clearCache)
				{
					mWebView.loadUrl("javascript:clearSessionStorage()");
					mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				} else {
					if (mHasEverSucceeded) {
						hideBackToMMBar();
					}
					mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
				}
			}
			
			mWebView.loadUrl(url);
		}
	}

	final void refresh()
	{
		loadUrl(mUrl, true);
	}

	public void loadUrlFirst()
	{
		if (mWebView != null)
		{
			loadUrl(mUrl, true);
		}
	}

	/**
	 * The field is not nulled, so later calls repeat stopLoading and removeView on a view that is
	 * already detached.
	 */
	final void hideLogionLoadingHintView()
	{
		if (mLogionLoadingHintView != null)
		{
			mLogionLoadingHintView.stopLoading();
			mPageContentLayout.removeView(mLogionLoadingHintView);
		}
	}

	/**
	 * Only one timer is armed at a time, so a new load shares the pending deadline and does not
	 * restart it. For example, a load at 0 s and another at 30 s still time out at 45 s.
	 */
	final void startTimeoutTimer()
	{
		if (mTimer == null)
		{
			mTimer = new Timer();
			mTimeoutTask = new TimeoutTask();
			mTimer.schedule(mTimeoutTask, TIME_OUT_DELAY);
		}
	}

	/**
	 * Nulling mTimer lets the next startTimeoutTimer create a fresh Timer, because a cancelled
	 * Timer cannot schedule again.
	 */
	final synchronized void stopTimeoutTimer()
	{
		if (mTimer != null)
		{
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mWebView.onResume();
		// A changed state forces a full reload with the cache bypassed.
		if ((mMMStatus != mWebView.getMMState(this)))
		{
			mNeedRefresh = true;
			mMMStatus = mWebView.getMMState(this);
		}
		if (mNeedRefresh)
		{
			loadUrl(mUrl, true);
		}
		else if (mHasCanceled)
		{
			loadUrl(mUrl, false);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		mWebView.onPause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// clear() releases the views, the timer and the receiver after the activity is destroyed.
		clear();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		boolean retValue = true;

		// 按下menu键时显示菜单
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			try
			{
				this.startTrackOnEvent("my_click_menu", "");
				setCenterMenuPanel();

				if (mCenterMenuPanel.getParent() == null)
				{
					wm.addView(mCenterMenuPanel, lp);
				}

			}
			catch (Exception e)
			{
				Logger.debug("xr", "[CommonWebPage] dispatchKeyEvent() e = " + e);
			}
		}
		else
		{
			retValue = super.dispatchKeyEvent(event);
		}

		return retValue;
	}

	private WindowManager wm;
	private ToolbarMenuConfig mCenterMenuItem;
	private WindowManager.LayoutParams lp;

	/**
	 * Any existing panel is dismissed and the panel is rebuilt, so it picks up the current
	 * night-mode setting; day and night load different menu configurations.
	 */
	private void setCenterMenuPanel()
	{
		if (mCenterMenuPanel != null)
		{
			mCenterMenuPanel.dismiss();
			mCenterMenuPanel = null;
		}
		// 页面的menu项
		if (mCenterMenuPanel == null)
		{
			mCenterMenuItem = new ToolbarMenuConfig();
            if (!AppSettings.isNightMode()) {
                mCenterMenuItem.loadMenu(77);
            } else {
                mCenterMenuItem.loadMenu(91);
            }

			mCenterMenuPanel = new CenterMenuView(this, mCenterMenuItem.getIconIds(),
					mCenterMenuItem.getTitleIds(), mCenterMenuItem.getActionIds());
			mCenterMenuPanel.setVisibility(View.VISIBLE);

			wm = this.getWindowManager();
			mCenterMenuPanel.show(wm);

			// A full-width panel that wraps its content and is anchored bottom-centre with a
			// transparent format.
			lp = new WindowManager.LayoutParams(ScreenUtil.getScreenWidth(this), WindowManager.LayoutParams.WRAP_CONTENT, 0, 0,
					WindowManager.LayoutParams.TYPE_APPLICATION_PANEL, WindowManager.LayoutParams.FLAG_DITHER
						| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
						PixelFormat.TRANSPARENT);
			lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			mCenterMenuPanel.setItemClickListener(mPopupMenuClickListener);
		}
	}

	/**
	 * Any item click detaches the panel from the window at once.
	 */
	protected View.OnClickListener mPopupMenuClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			if (mCenterMenuPanel != null && mCenterMenuPanel.getParent() != null)
			{
				wm.removeViewImmediate(mCenterMenuPanel);
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = true;
		switch (keyCode)
		{
		// The back key-down is only recorded; the action runs on key-up.
		case KeyEvent.KEYCODE_BACK:
			mIsKeyDown = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean retValue = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			// The key-up acts only if this activity saw the matching key-down, so a release whose
			// press began elsewhere is ignored.
			if (mIsKeyDown)
			{
				mIsKeyDown = false;
				onBackClickListener();
			}
		}
		else
		{
			retValue = super.onKeyUp(keyCode, event);
		}
		return retValue;
	}

	WebViewClient mWebViewClient = new WebViewClient()
	{
		// It always returns true, so the web view never navigates by itself. Each link is handed
		// to another app, dropped (tel:), replaced by the error page, or loaded again through
		// loadUrl, which arms the timer and sets the cache mode.
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			if (url.indexOf("sms:") != -1)
			{
				// Everything after "sms:" becomes the recipient, e.g. "x?sms:123" gives
				// "smsto:123".
				Uri smsToUri = Uri.parse("smsto:" + url.substring(url.indexOf("sms:") + 4));
				Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
				try
				{
					startActivity(intent);
				}
				catch (ActivityNotFoundException e)
				{
					Logger.debug(TAG, "no activity for sms: " + e);
				}
			}
			else if (url.contains("tel:"))
			{

			}
			else if (url.contains("http://m.site.example"))
			{
				// Links to the blocked site show the bundled error page instead.
				view.loadDataWithBaseURL("file:///android_asset/error.html", AppConfig.readAssetFile(CommonWebPage.this, "error.html"), "text/html", "utf-8", null);
				mIsErrorPage = true; 
			}
			else
			{
				loadUrl(url, false);
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			if (mProgressBar != null)
			{
				mProgressBar.startLoad();
			}

			Logger.debug(TAG, "onPageStarted URL=" + url);

			// about:blank closes the page, whether it arrives as a start or as a finish.
			if (url.contains("about:blank"))
			{
				CommonWebPage.this.finish();
			}
			else {
				// The login/redirect path "/l/s.jsp" is not recorded, so refresh and retry go back
				// to the last real page.
				if (url.contains("http") && !url.contains("/l/s.jsp")) {
					if (FilterWebView.isUrlValide(url))
					{
						mUrl = url;
					}
				}

				// Loading the error page does not arm the timer again.
				if (!mIsErrorPage)
				{
					startTimeoutTimer();
				}
			}
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{

			Logger.debug(TAG, "onPageFinished URL=" + url);

			// A null or empty URL closes the page.
			if (null != url && !url.equals(""))
			{
				if (url.contains("about:blank") && !mIsErrorPage) {
					CommonWebPage.this.finish();
				}
				else
				{
					// A load that was cancelled by an error or a timeout must not be reported as a
					// success.
					if (!mHasCanceled)
					{
						mHasEverSucceeded = true;
						pullRefreshFinish(true);
						
						mTitleText = view.getTitle();
						if (mTitleText != null && !mTitleText.equals("") && !mTitleText.equals("about:blank"))
						{
							setTitleBarText(mTitleText);
						}

						if (mWebView != null)
						{
							mWebView.setVisibility(View.VISIBLE);
						}
						hideLogionLoadingHintView();
						stopTimeoutTimer();
						mIsErrorPage = false;
					}

					// 由推送进入到详情页之后，应该产生进入事件
					if (mIsFromNotice)
					{
						GexinManager.getInstance(CommonWebPage.this).setListener(mGexinItemData);
						mIsFromNotice = false;
					}
				}
			}
			else
			{
				finish();
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
		{
			// 证书错误时取消加载并显示错误页
			handler.cancel();
			mHasCanceled = true;
			mHasEverSucceeded = false;

			pullRefreshFinish(false);
			
			if (mWebView != null)
			{
				mWebView.setVisibility(View.VISIBLE);
			}

			view.loadDataWithBaseURL("file:///android_asset/error.html", AppConfig.readAssetFile(CommonWebPage.this, "error.html"), "text/html", "utf-8", null);
			mIsErrorPage = true; 
			view.setBackgroundColor(getResources().getColor(R.color.background_color_oct));
			hideLogionLoadingHintView();
			stopTimeoutTimer();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			// Marking the load as cancelled makes the next onResume retry it from cache, and makes
			// back close the page.
			mHasCanceled = true;
			mHasEverSucceeded = false;
			
			pullRefreshFinish(false);
			
			if (mWebView != null)
			{
				mWebView.setVisibility(View.VISIBLE);
			}

			view.loadDataWithBaseURL("file:///android_asset/error.html", AppConfig.readAssetFile(CommonWebPage.this, "error.html"), "text/html", "utf-8", null);
			view.setBackgroundColor(getResources().getColor(R.color.background_color_oct));
			mIsErrorPage = true; 
			hideLogionLoadingHintView();
			stopTimeoutTimer();
		}

		@Override
		public void onLoadResource(WebView view, String url)
		{
			Logger.debug(TAG, "onLoadResource URL=" + url);
			// Success is taken as soon as a page resource loads, so content can appear before
			// onPageFinished.
			if (!mHasCanceled && StringUtils.isPageResource(url))
			{
				mHasEverSucceeded = true;
				pullRefreshFinish(true);
				
				if (mWebView != null)
				{
					mWebView.setVisibility(View.VISIBLE);
				}
				hideLogionLoadingHintView();
				stopTimeoutTimer();
			}
		}

	};

	/**
	 * TimeoutTask posts message 1 from the Timer thread, and this handler runs it on the thread
	 * that created it, so the web view is touched there.
	 */
	Handler mTimeoutHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				mHasCanceled = true;
				mWebView.stopLoading();

				// 联网接口返回超时后，网络可能仍然不佳，清理WebView的缓存记录，使得返回菜单页面时候可重新加载
				mWebView.clearCache(true);
				mWebView.clearHistory();

				pullRefreshFinish(false);

				if (mWebView != null)
				{
					mWebView.setVisibility(View.VISIBLE);
				}

				// The error-page handling in onReceivedError is reused, with code -1.
				mWebViewClient.onReceivedError(mWebView, -1, "loading timeout", mUrl);
				hideLogionLoadingHintView();
				stopTimeoutTimer();
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void pullRefreshStart()
	{
		refresh();
	}

	/**
	 * It is null-guarded because clear() nulls the pull view while callbacks may still arrive.
	 */
	public void pullRefreshFinish(boolean isSuccess)
	{
		if (mPullRefreshView != null)
		{
			mPullRefreshView.finishRefresh(isSuccess);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only result code 2 triggers a refresh; all other results are ignored.
		if (resultCode == 2)
		{
			refresh();
		}
	}

	/**
	 * Cuts everything from "&tokenid=" onward, including any later parameters. For example,
	 * "a?x=1&tokenid=9&y=2" becomes "a?x=1". A null or empty input returns null.
	 */
	private String getUrlNoToken(String urlString)
	{
		if (urlString == null || urlString.equalsIgnoreCase(""))
		{
			return null;
		}

		int tokenIndex = urlString.indexOf("&tokenid=");
		if (tokenIndex != -1)
		{
			urlString = urlString.substring(0, tokenIndex);
		}
		return urlString;
	}
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("WEB_VIEW_REFRESH_ACTIONcom.norvovik.client".equals(action))
			{
				// The personal home page always reloads from cache on this broadcast.
				if (mUrl.contains("http://wap.reader.example/hbc/p/MyPHomepage.jsp?vt=3"))
				{
					loadUrl(mUrl, false);
				}
				else if (mWebView.mLoginB)
				{
					mWebView.mLoginB = false;
				}
				else if (mWebView.sessionOut)
				{
					mWebView.sessionOut = false;
					// If there is no success URL, mNeedRefresh stays set and onResume reloads. If
					// there is one, loadUrl clears mNeedRefresh again after clearing the cookies.
					mNeedRefresh = true;

					if (mWebView.getSuccessUrl() != null &&!mWebView.getSuccessUrl().equalsIgnoreCase(""))
					{
						mWebView.clearCookies(CommonWebPage.this);
						loadUrl(mWebView.getSuccessUrl(), true);
					}
				}
				else
				{
					mNeedRefresh = false;
				}
			}
			else if ("CHANGE_CITY_REFRESH_ACTIONcom.norvovik.client".equals(action))
			{
				refresh();
			}
			else if ("VOICESEARCH".equals(action))
			{
				String keyWord = intent.getStringExtra("KEYWORD");
				String url = intent.getStringExtra("URL");
				// Only URLs on the current page's host are taken. The keyword is encoded and
				// appended, e.g. "a b" becomes "&kw=a%20b". The load bypasses loadUrl, so no timer
				// is armed and the cache mode is unchanged.
				if (FilterWebView.isPageHostUrl(url, mUrl))
				{
					mWebView.loadUrl(url + "&kw=" + Uri.encode(keyWord));
				}
			}
			else if ("FINISH_COMMON_WEB_PAGEcom.norvovik.client".equalsIgnoreCase(action))
			{
				finish();
			}
		}
	};

	private final String TAG = "CommonWebPage";
	
	/**
	 * Timeout delay in milliseconds: 45 s.
	 */
	private final int TIME_OUT_DELAY = 45000;

	private class TimeoutTask extends TimerTask
	{
		@Override
		public void run()
		{
			// It runs on the Timer's own thread, so it only posts message 1 and leaves the work to
			// mTimeoutHandler.
			mTimeoutHandler.sendEmptyMessage(1);
		}
	}
	
	private boolean mIsKeyDown = false;

	private TimeoutTask mTimeoutTask;

	private Timer mTimer;

	/**
	 * It starts true so that the first onResume performs the initial load; errors, SSL failures
	 * and timeouts set it again.
	 */
	boolean mHasCanceled = true;

	boolean mNeedRefresh = false;

	/**
	 * It gates closing on back and hiding the back bar; errors reset it to false.
	 */
	boolean mHasEverSucceeded = false;

	private FrameLayout mPageContentLayout;

	private int mMMStatus;

	private PullRefreshLayout mPullRefreshView;
	
	boolean mIsFromNotice = false;
	// 是否从个人中心点击我的书架过来的
	private boolean isFromMyspace = false;
	//错误页面标识
	boolean mIsErrorPage = false;
	
	private View mBackMMView;
	//聚合页面合作方类型
	private String mContentType = null;

	@Override
	public void clear()
	{
		super.clear();

		if (mTimeoutTask != null)
		{
			mTimeoutTask.cancel();
			mTimeoutTask = null;
		}

		// The receiver is unregistered before the web view is destroyed, because its actions call
		// loadUrl.
		unregisterReceiver(mBroadcastReceiver);
		mBroadcastReceiver = null;

		stopTimeoutTimer();

		if (mCenterMenuPanel != null)
		{
			mCenterMenuPanel.clearMenu();
			mCenterMenuPanel = null;
		}

		JSWebView.clearHTTPCache();
		
		// The web view is detached from its parent before destroy().
		if (mWebView != null)
		{
			if (mContentLayout != null)
			{
                mContentLayout.removeView(mWebView);
			}
			mWebView.removeAllViews();
			mWebView.stopLoading();
			mWebView.destroy();
			mWebView = null;
		}
		
		if (mPageContentLayout != null)
		{
			mPageContentLayout.removeAllViews();
			mPageContentLayout.setBackgroundDrawable(null);
			mPageContentLayout = null;
		}
		
		if (mProgressBar != null)
		{
			mProgressBar.clear();
			mProgressBar = null;
		}
		
		if (mPullRefreshView != null)
		{
			mPullRefreshView.release();
			mPullRefreshView = null;
		}
		
		mUrl = null;
		mTitleText = null;
		mGexinItemData = null;
		
		if (mCenterMenuPanel != null)
		{
			mCenterMenuPanel.clearMenu();
			mCenterMenuPanel = null;
		}
		
		if (mCenterMenuItem != null)
		{
			mCenterMenuItem.clearMenuItems();
			mCenterMenuItem = null;
		}
		
		wm = null;
		lp = null;
		
		if (mContentLayout != null)
		{
			mContentLayout.removeAllViews();
			mContentLayout.setBackgroundDrawable(null);
			mContentLayout = null;
		}
		
		if (mLogionLoadingHintView != null)
		{
			mLogionLoadingHintView.release();
			mLogionLoadingHintView = null;
		}
		
		mPopupMenuClickListener = null;
		mTimeoutHandler = null;
		mWebViewClient = null;
		
		if (mBackMMView != null)
		{
			mBackMMView.setBackgroundDrawable(null);
			mBackMMView = null;
		}
		
		// Only this page's own reference is cleared, so a newer instance stays registered.
		if (mInstance == this)
		{
			mInstance = null;
		}
	}

	/**
	 * Static, so it reports the flag of the last page created, even when no page is open.
	 */
	public static boolean getBackToMMStatus()
	{
		return mShowBackMMBar;
	}
	
	public void hideBackToMMBar() {
		mBackMMView.setVisibility(View.GONE);
	}

	/** Shows the bar back to the MM store again, for a page opened from it. */
	public void showBackToMMBar() {
		// The bar only comes back on pages whose launching intent asked for it.
		if (mShowBackMMBar) {
			mBackMMView.setVisibility(View.VISIBLE);
		}
	}
}
