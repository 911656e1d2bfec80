/*
 * Shows one web page, whose address comes from the launching intent's "URL" extra, inside a
 * pull-to-refresh layout with a progress bar and a loading-hint overlay. Every load goes through
 * loadUrl, which arms a one-shot 45-second timer and clears mHasCanceled. The WebViewClient
 * callbacks and the timeout handler then set mHasCanceled and mHasEverSucceeded, stop the timer,
 * remove the hint and end the pull gesture. On an SSL error, load error or timeout they show the
 * bundled error.html instead. Because mHasCanceled starts true, the first load happens in
 * onResume, not onCreate. Back presses and pulls use the same state, and the menu key opens a
 * center menu panel placed on the window manager.
 */
package com.obletec.bplusc.web;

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

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 应用推荐,WebPage 应用推荐官网.
 */
public class AppRecommendWebPage extends CMActivity implements PullRefreshListener
{
    /**
     * 超时定时器延迟45秒,45000ms.
     */
	private final int TIME_OUT_DELAY = 45000;

    /**
     * Created in initView and set to null in onDestroy, so loadUrl does nothing once the activity
     * is destroyed.
     */
    JSWebView mWebView;

    ProgressBarImplBlock mProgressBar;

    /**
     * 返回键按下的标志.
     */
    private boolean mIsKeyDown = false;

    /**
     * 是否主动停止页面加载，true:放弃加载，false:正常加载完毕.
     */
    boolean mHasCanceled = true;

    /**
     * 页面加载超时定时器.
     */
    private Timer mTimer;

    /**
     * Replaced together with each new Timer; only mTimer is checked to tell whether a timeout is
     * pending.
     */
    private TimeoutTask mTimeoutTask;

    /**
     * 下拉/网络加载等待/刷新页面布局.
     */
    private PullRefreshLayout mPullRefreshView;
    
    private LogionLoadingHintView mLogionLoadingHintView;
    
    private FrameLayout mPageContentLayout;

    String mUrl;

    String mTitleText;
    
    // 记录下网络刷新的标志
    private boolean mNeedRefresh = false;
    
    /**
     * Set when a non-canceled load finishes or reports a page resource, and cleared on error or
     * timeout; back handling uses it to choose between finishing and running the page's go-back
     * script.
     */
    boolean mHasEverSucceeded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before content is set, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_simple_page_layout);
        
        initData();
        initView();
        
        // The menu-key flag is read by reflection; if the field is missing or cannot be read, the
        // exception is ignored and the window keeps its flags.
        try {
			Field localField = WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY");
			getWindow().addFlags(localField.getInt(null));
        } catch (NoSuchFieldException nsf) {
        } catch (IllegalAccessException illegalAccess) {
        }
    }
    
    private void initData()
    {
        getIntentData();
    }
    
    /**
     * Without a non-empty "URL" extra the activity is finished and mUrl stays null; onCreate still
     * goes on to build the views.
     */
    private void getIntentData()
    {
        Intent intent = getIntent();
        if (intent.getStringExtra("URL") != null && intent.getStringExtra("URL").length() > 0)
        {
            mUrl = intent.getStringExtra("URL");
            
        } else {
        	finish();
        }
    }
    
    private void initView()
    {
    	mPageContentLayout = (FrameLayout)findViewById(R.id.simple_page_content_frameLayout);
		mWebView = new JSWebView(this) {
		};

		mWebView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mWebView.setBackgroundColor(ColorUtil.getColor(R.color.background_color_oct));
		mWebView.setWebViewClient(mWebViewClient);

		FrameLayout webPageContentRoot = new FrameLayout(this);

		webPageContentRoot.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// The progress bar is tied to the web view, and its view is added after the web view in
		// the same frame so it draws on top.
		mProgressBar = new ProgressBarImplBlock(this, mWebView);

		AnalyticsTracker.init();
		if (AnalyticsTracker.enabled) {
		}
		webPageContentRoot.addView(mWebView);
		webPageContentRoot.addView(mProgressBar.getProgressBar());
        // The pull layout wraps the whole frame and gets this activity as listener, so a pull
        // calls pullRefreshStart.
        mPullRefreshView = new PullRefreshLayout(this, webPageContentRoot, mWebView, this);
        mLogionLoadingHintView = (LogionLoadingHintView) LayoutInflater.from(this).inflate(R.layout.logion_loading_data_hint, null);
        mPageContentLayout.addView(mPullRefreshView);
        // Added after the pull layout so it covers the page until hideLogionLoadingHintView
        // removes it.
        mPageContentLayout.addView(mLogionLoadingHintView);
    }
    
    WebViewClient mWebViewClient = new WebViewClient()
    {
        
        // Always returns true, so the WebView never navigates by itself. For "sms:" URLs, the text
        // after "sms:" becomes an smsto URI ("sms:123" gives "smsto:123"), and a missing SMS app
        // is ignored. "tel:" URLs are dropped, URLs holding the portal prefix get the error page,
        // and all others go through loadUrl with the cache kept.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            //拦截电话应用跳转 
            if (url.indexOf("sms:") != -1) {
                Uri myUri = Uri.parse("smsto:"
                              + url.substring(url.indexOf("sms:")+4));
                Intent mIntent = new Intent(Intent.ACTION_SENDTO, myUri);
                try {
                    AppRecommendWebPage.this.startActivity(mIntent);
                } catch (android.content.ActivityNotFoundException e) {
                }
            } else if (!url.contains("tel:")) {
                if (url.contains("http://m.portal.example")) {
                    view.loadDataWithBaseURL("file:///android_asset/error.html", AppConfig.readAssetFile(AppRecommendWebPage.this, "error.html"), "text/html", "utf-8", null);
                } else {
                    //执行访问网页  
                    loadUrl(url, false);
                }
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            // about:blank closes the activity. http URLs are stored in mUrl so refresh reloads the
            // current page. The timer is only started here if none is running.
            mProgressBar.startLoad();
            if (url.contains("about:blank"))
            {
                AppRecommendWebPage.this.finish();
                return;
            }
            if (url.contains("http")){
            	mUrl = url;
            }
            
            startTimeoutTimer();
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            // After an error or timeout mHasCanceled is true, so the finish of the error page
            // itself is not counted as success.
            if (mHasCanceled)
            {
                return;
            }
            else
            {
            	mHasEverSucceeded = true;
            	pullRefreshFinish(true);
                mTitleText = view.getTitle();
                // The title bar is changed only for a real title, not for an empty one or
                // "about:blank".
                if (mTitleText != null && !mTitleText.equals("") && !mTitleText.equals("about:blank"))
                {
                    setTitleBarText(mTitleText);
                }
                
                hideLogionLoadingHintView();
                stopTimeoutTimer();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
        {
            // Refuses the certificate; the rest matches onReceivedError.
            handler.cancel();
            mHasCanceled = true;
            mHasEverSucceeded = false;
            pullRefreshFinish(false);
            view.loadDataWithBaseURL("file:///android_asset/error.html", AppConfig.readAssetFile(AppRecommendWebPage.this, "error.html"), "text/html", "utf-8", null);
            view.setBackgroundColor(getResources().getColor(R.color.background_color_oct));
            hideLogionLoadingHintView();
            stopTimeoutTimer();
        }

		@Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            // Marked canceled before the error page loads, so that page's onPageFinished and
            // onLoadResource calls are ignored.
            mHasCanceled = true;
            mHasEverSucceeded = false;
            pullRefreshFinish(false);
            view.loadDataWithBaseURL("file:///android_asset/error.html", AppConfig.readAssetFile(AppRecommendWebPage.this, "error.html"), "text/html", "utf-8", null);
            view.setBackgroundColor(getResources().getColor(R.color.background_color_oct));
            hideLogionLoadingHintView();
            stopTimeoutTimer();
        }
        
        @Override
        public void onLoadResource(WebView view, String url) {
	        if (mHasCanceled) {
	            return;
	        }
	        // A resource accepted by StringUtils.isPageResource counts as success before the page
	        // finishes, stopping the timer and removing the hint early.
	        if (StringUtils.isPageResource(url)) {
        		mHasEverSucceeded = true;
        		pullRefreshFinish(true);
        		hideLogionLoadingHintView();
        		stopTimeoutTimer();
	        }
        }
    };
    
	 @Override
	 public void onBackClickListener(){
    	// Same steps as the back-key path in onKeyUp: finish when offline or when nothing has
    	// loaded, and inject c2b_pressGoBack.js through a javascript: URL.
    	if(!NetworkManager.getInstance().isNetworkAvailable()){
     		finish();
     	}
     	//判断网页是否加载完成，如果网页加载完成，则执行JS返回事件，如果网页没有加载完成则直接结束Activity
     	if(!mHasEverSucceeded){
     		finish();
     	}
     	String javascript = mWebView.getJavaScript("c2b_pressGoBack.js");
		mWebView.loadUrl("javascript:" + javascript);
	 }
    
    /**
     * 加载页面.
     * @param url 页面对应的网址
     * @param clearCache 是否清除缓存
     */
    final void loadUrl(String url, boolean clearCache)
    {
        // The timer starts before the load and mHasCanceled is cleared so later callbacks count.
        // With clearCache the page's clearSessionStorage script runs and LOAD_NO_CACHE is set;
        // otherwise cached content is preferred. The mode stays on the settings until the next
        // call.
        if (mWebView != null)
        {
            startTimeoutTimer();
            mHasCanceled = false;
            mNeedRefresh = false;
            mUrl = url;
            if (clearCache)
            {
                mWebView.loadUrl("javascript:clearSessionStorage()");
                mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            }
            else
            {
                mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }

            mWebView.loadUrl(url);
        }
    }
    
    /**
     * 页面统一刷新方法
     */
    final void refresh()
    {
        // Always bypasses the cache; mUrl is the latest http page seen by onPageStarted.
        loadUrl(mUrl, true);
    }
    
    final void hideLogionLoadingHintView()
    {
    	// Every success and failure path calls this, so it may run after the hint view is already
    	// gone.
    	if (mLogionLoadingHintView != null)
        {
            mLogionLoadingHintView.stopLoading();
            mPageContentLayout.removeView(mLogionLoadingHintView);
        }
    }
    
    final void startTimeoutTimer()
    {
        // Only one timer at a time: a call while one runs keeps the first deadline. If loadUrl
        // runs at 0 s and onPageStarted at 1 s, the timeout still fires at 45 s.
        if (mTimer == null)
        {
            mTimer = new Timer();
            mTimeoutTask = new TimeoutTask();
            mTimer.schedule(mTimeoutTask, TIME_OUT_DELAY);
        }
    }
    
    /**
     * A cancelled java.util.Timer cannot be scheduled again, so the reference is nulled and
     * startTimeoutTimer builds a new one.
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
    
    /**
     * 定时器任务实现，任务执行时触发超时等待效果。
     */
    class TimeoutTask extends TimerTask
    {
        @Override
        public void run()
        {
        	// Runs on the Timer's own thread; the message hands the timeout to mTimeoutHandler,
        	// which was created on the activity's thread.
        	AppRecommendWebPage.this.mTimeoutHandler.sendEmptyMessage(0);
        }
    }
    
    Handler mTimeoutHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
        	// Timeout is treated like a load error: canceled, not succeeded, timer stopped, hint
        	// removed, pull ended, error page shown.
        	AppRecommendWebPage.this.mHasCanceled = true;
            AppRecommendWebPage.this.mHasEverSucceeded = false;
            AppRecommendWebPage.this.stopTimeoutTimer();
            AppRecommendWebPage.this.hideLogionLoadingHintView();
            AppRecommendWebPage.this.pullRefreshFinish(false);
            
            /**
             * 加载模板，超时加载默认模板
             */
            AppRecommendWebPage.this.mWebView.loadDataWithBaseURL("file:///android_asset/error.html", AppConfig.readAssetFile(AppRecommendWebPage.this, "error.html"), "text/html", "utf-8", null);
            AppRecommendWebPage.this.mWebView.setBackgroundColor(AppRecommendWebPage.this.getResources().getColor(R.color.background_color_oct));
        }
    };
    
    @Override
    protected void onResume()
    {
        super.onResume();
        mWebView.onResume();
        
        //需要刷新时不使用缓存重新加载,加载被取消时重新加载.
        if (mNeedRefresh)
        {
        	loadUrl(mUrl, true);
        }
        else
        {
        	if (mHasCanceled)
            {
            	loadUrl(mUrl, false);
            }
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

        // The timer is stopped first so a pending timeout cannot reach the destroyed web view.
        stopTimeoutTimer();
        JSWebView.clearHTTPCache();

        mWebView.stopLoading();
        mWebView.destroy();
        mWebView = null;
    }
    
    CenterMenuView mCenterMenuPanel;
    
    private ToolbarMenuConfig mCenterMenuItem;
    
    private WindowManager windowManager;
    
    private WindowManager.LayoutParams layoutParams;
    
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Each menu-key press rebuilds the panel and attaches it if it has no parent; returning
		// true consumes the key.
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			setCenterMenuPanel();
			if (mCenterMenuPanel.getParent() == null) {
				windowManager.addView(mCenterMenuPanel, layoutParams);
			}
			return true;
		}

		return super.dispatchKeyEvent(event);
	}
	
	private void setCenterMenuPanel() {
		// Any previous panel is dismissed and dropped, so the null check below always passes and a
		// fresh panel is built.
		if (mCenterMenuPanel != null) {
			mCenterMenuPanel.dismiss();
			mCenterMenuPanel = null;
		}

		if (mCenterMenuPanel == null) {
			mCenterMenuItem = new ToolbarMenuConfig();
			// The menu set is picked by night mode.
			if (!AppSettings.isNightMode()) {
				mCenterMenuItem.loadMenu(77);
			} else {
				mCenterMenuItem.loadMenu(91);
			}

			mCenterMenuPanel = new CenterMenuView(this, mCenterMenuItem
					.getIconIds(), mCenterMenuItem.getTitleIds(),
					mCenterMenuItem.getActionIds());
			mCenterMenuPanel.setVisibility(View.VISIBLE);
			windowManager = getWindowManager();

			mCenterMenuPanel.show(windowManager);
			// The panel spans the screen width and is anchored at the bottom center.
			layoutParams = new WindowManager.LayoutParams(ScreenUtil.getScreenWidth(this),
					WindowManager.LayoutParams.WRAP_CONTENT, 0, 0, 1000,
					135168,
					PixelFormat.TRANSPARENT);
			layoutParams.gravity = Gravity.CENTER_HORIZONTAL
					| Gravity.BOTTOM;

			mCenterMenuPanel.setItemClickListener(mPopupMenuClickListener);
		}
	}
	
	protected View.OnClickListener mPopupMenuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed on key down and only recorded; other keys go to the default handling.
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Key down only records the press; the key-up path below runs the back handling.
			mIsKeyDown = true;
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
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Back handling runs only when a matching key-down was recorded here, and the flag is
			// cleared so one press acts once.
			if (mIsKeyDown) {
				// 设置标志
				mIsKeyDown = false;
				//===========Java与JS交互=============
	        	if(!NetworkManager.getInstance().isNetworkAvailable()){
		      		finish();
		      	}
		      	//判断网页是否加载完成，如果网页加载完成，则执行JS返回事件，如果网页没有加载完成则直接结束Activity
		      	if(!mHasEverSucceeded){
		      		finish();
		      	}
				String javascript = mWebView.getJavaScript("c2b_pressGoBack.js");
				mWebView.loadUrl("javascript:" + javascript);
			}
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}

	/**
     * 下拉刷新开始
     */
	@Override
	public void pullRefreshStart() {
		// A pull reloads the current page without cache.
		refresh();
	}

	/**
     * 下拉刷新完成
     * 
     * @param isSuccess 是否加载成功
     */
	public void pullRefreshFinish(boolean isSuccess) {
		// Guards calls that come before initView has built the pull layout.
		if (mPullRefreshView != null) {
			mPullRefreshView.finishRefresh(isSuccess);
		}
	}
	
}
