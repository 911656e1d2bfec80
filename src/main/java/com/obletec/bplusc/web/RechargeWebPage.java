/*
 * Hosts a recharge web page in a JSWebView wrapped by a pull-to-refresh layout. It takes the URL
 * from the launching intent, then a cached value, then a config request, and appends an fsrc=3
 * parameter. The WebViewClient callbacks, a 45-second Timer whose task posts to mTimeoutHandler,
 * and the error handlers all update the shared flags mHasCanceled, mHasEverSucceeded and
 * mNeedRefresh. These flags decide whether onResume reloads and whether back closes the activity
 * or runs page JavaScript. A broadcast receiver handles refresh, city-change and incoming SMS
 * broadcasts, pushing a parsed verification code into the page through nzmAutoEnter.
 */
package com.obletec.bplusc.web;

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
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.httpservice.network.PhoneState;
import com.obletec.bplusc.layout.ErrorDialogManager;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.presenter.ConfigPresenter;
import com.obletec.bplusc.presenter.PresenterConst;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.parser.ParamsParser;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshLayout;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshListener;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.PullRefreshConfig;
import com.obletec.bplusc.util.SmsParser;
import com.obletec.bplusc.util.StringUtils;
import com.obletec.bplusc.view.CenterMenuView;
import com.obletec.bplusc.view.LogionLoadingHintView;
import com.obletec.bplusc.view.ScreenUtil;
import com.obletec.bplusc.view.ToolbarMenuConfig;
import com.obletec.bplusc.web.controls.ProgressBarImplBlock;
import com.norvovik.client.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 充值页面
 */
public class RechargeWebPage extends CMActivity implements PullRefreshListener, JSWebView.JsObserver
{
    /**
     * Static reference to the live instance, set in onCreate and cleared in onDestroy, so
     * getInstance returns null before creation and after destruction.
     */
    private static RechargeWebPage mSelf;
    /**
     * Timeout in milliseconds: 45 * 1000 = 45000, the delay from startTimeoutTimer until the error
     * page is shown.
     */
    private final int TIME_OUT_DELAY = 45 * 1000;

    JSWebView mWebView ;
    String mUrl;
    /**
     * True while no load is running or after a failure or timeout. It starts true so the first
     * onResume with a URL triggers a load; loadUrl sets it false, and onPageFinished and
     * onLoadResource act only while it is false.
     */
    boolean mHasCanceled = true;
    String mTitleText;

	ProgressBarImplBlock mProgressBar;
    /**
     * Set on back key down and cleared on back key up, so onKeyUp only handles back when this
     * activity saw the matching press.
     */
    private boolean mIsKeyDown = false;

    /**
     * Set by the refresh broadcast so the next onResume reloads with sessionStorage cleared;
     * loadUrl resets it.
     */
    boolean mNeedRefresh = false;
    
    /** 是否曾经成功访问并加载一次网页 */
    boolean mHasEverSucceeded = false;

    private FrameLayout mPageContentLayout;
    private LogionLoadingHintView mLogionLoadingHintView;

    /**
     * Non-null only while a timeout is pending; startTimeoutTimer uses it as the guard against
     * scheduling a second timer.
     */
    private Timer mTimer;
    private TimeoutTask mTimeoutTask;
    private PullRefreshLayout mPullRefreshView;

    /**
     * Sends navigations through loadUrl so the timeout and flags are reset, and turns each failure
     * into the bundled error.html asset.
     */
    WebViewClient mWebViewClient = new WebViewClient()
    {
        /**
         * Give the host application a chance to take over the control when a new url is about to be loaded in the current WebView. 
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // The text after the first "sms:" becomes the smsto: target for the messaging app,
            // e.g. "sms:123" becomes "smsto:123".
            if (url.indexOf("sms:") != -1)
            {
                Uri uri = Uri.parse("smsto:"
                        + url.substring(url.indexOf("sms:") + 4));
                Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                // If no app handles the intent, the exception is swallowed and the WebView stays
                // on its current page.
                try
                {
                    startActivity(it);
                }
                catch (android.content.ActivityNotFoundException e)
                {
                }
            }
            else if (url.contains("tel:"))
            {
            }
            else
            {
                // URLs containing this host are never loaded; the error page is shown in their
                // place.
                if (url.contains("http://m.portal.example"))
                {
                    view.loadDataWithBaseURL("file:///android_asset/error.html",
                            AppConfig.readAssetFile(RechargeWebPage.this, "error.html"), "text/html", "utf-8", null);
                }
                else
                {
                    // Going through loadUrl rather than default WebView handling starts a timeout
                    // and clears mHasCanceled; clearSession false keeps sessionStorage.
                    loadUrl(url, false);
                }
            }
            // Returning true means the WebView never navigates by itself here, including for tel:
            // links, which are ignored.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            mProgressBar.startLoad();

            // A navigation to about:blank closes the activity instead of starting a timeout.
            if(url.contains("about:blank")) {
                finish();
            } else {
                // Does nothing if a timer is already pending, so redirects within one load share
                // the first deadline.
                startTimeoutTimer();
            }
        }

        /**
         * WebView页面成功加载完毕
         * @param view The WebView that is initiating the callback.
         * @param url  The url of the page.
         */
        @Override
        public void onPageFinished(WebView view, String url)
        {
            // Skipped after a failure or timeout, so finishing the error page neither marks
            // success nor overwrites the title.
            if(!mHasCanceled)
            {
                mHasEverSucceeded = true;
                pullRefreshFinish(true);
                mTitleText = view.getTitle();
                // Empty and about:blank titles leave the previous title bar text in place.
                if (mTitleText != null && !mTitleText.equals("") && !mTitleText.equals("about:blank"))
                {
                    setTitleBarText(mTitleText);
                }

                if (mWebView != null)
                {
                    mWebView.setVisibility(View.VISIBLE);
                }

                hideLogionLoadingHintView();

                // Only http or https pages become the reload target; login.jsp and error.html are
                // skipped, so refresh and onResume return to the last content page. The http and
                // login.jsp checks ignore case.
                if (url != null && url.toLowerCase().startsWith("http") && !url.toLowerCase().contains("login.jsp") && !url.endsWith("error.html"))
                {
                    mUrl = url;
                }

                stopTimeoutTimer();
            }
        }

        /**
         * ssl证书验证失败
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
        {
            // The load is cancelled instead of proceeding past the certificate error, then handled
            // the same way as onReceivedError.
            handler.cancel();
            mHasCanceled = true;
            mHasEverSucceeded = false;
            pullRefreshFinish(false);

            if (mWebView != null)
            {
                mWebView.setVisibility(View.VISIBLE);
            }

            view.loadDataWithBaseURL("file:///android_asset/error.html", AppConfig.readAssetFile(RechargeWebPage.this, "error.html"), "text/html", "utf-8", null);
            view.setBackgroundColor(getResources().getColor(R.color.background_color_oct));

            hideLogionLoadingHintView();

            stopTimeoutTimer();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            // Marks the load as failed, so onResume reloads mUrl and the back key closes the page
            // instead of running page script.
            mHasCanceled = true;
            mHasEverSucceeded = false;
            pullRefreshFinish(false);

            if (mWebView != null)
            {
                mWebView.setVisibility(View.VISIBLE);
            }

            view.loadDataWithBaseURL("file:///android_asset/error.html", AppConfig.readAssetFile(RechargeWebPage.this, "error.html"), "text/html", "utf-8", null);
            view.setBackgroundColor(getResources().getColor(R.color.background_color_oct));

            hideLogionLoadingHintView();

            stopTimeoutTimer();
        }

        @Override
        public void onLoadResource(WebView view, String url)
        {
            if (!mHasCanceled)
            {
                // A resource accepted by StringUtils.isPageResource counts as success before the
                // page finishes, clearing the hint and the timeout early.
                if (StringUtils.isPageResource(url))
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
        }

    };

    /**
     * Bound to the looper of the thread that built the activity; it receives the what=1 message
     * that TimeoutTask posts from the Timer thread, so the WebView is touched only here.
     */
    Handler mTimeoutHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == 1)
            {
                // Stops the stalled load, marks it failed and shows error.html, the same outcome
                // as a received error.
                mWebView.stopLoading();
                mHasCanceled = true;
                mHasEverSucceeded = false;
                pullRefreshFinish(false);
                hideLogionLoadingHintView();

                mWebView.loadDataWithBaseURL("file:///android_asset/error.html", AppConfig.readAssetFile(RechargeWebPage.this, "error.html"), "text/html", "utf-8", null);
            }
        }

    };


    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // For the refresh broadcast, two JSWebView flags are checked in order and only the
            // first one found set is acted on.
            if ("WEB_VIEW_REFRESH_ACTIONcom.norvovik.client".equals(action))
            {
                // When mLoginB is set, it is cleared and nothing else happens.
                if(mWebView.mLoginB) {
                    mWebView.mLoginB = false; // dont refresh after login
                } else if (mWebView.sessionOut) {
                    mNeedRefresh = true;
                    mWebView.sessionOut = false; // dont login if session expired

                    // reload url with sessionStorage cleared.
                    if(mWebView.getSuccessUrl() != null && !mWebView.getSuccessUrl().equalsIgnoreCase("")) {
                        loadUrl(mWebView.getSuccessUrl(), true);
                    }
                } else {
                    // Otherwise the reload waits for the next onResume.
                    mNeedRefresh = true;
                }
            }
            else if ("CHANGE_CITY_REFRESH_ACTIONcom.norvovik.client".equals(action))
            {
                // A city change reloads the current mUrl at once with sessionStorage cleared.
                refresh();
            }
            else if("android.provider.Telephony.SMS_RECEIVED".equals(action))
            {
                Logger.debug("xr","[RechargeWebPage] receiver BroadcastConst.SMS_RECEIVED_ACTION");
                Bundle bundle = intent.getExtras();
        	    if(bundle != null)
        	    {
        		    // Without a sender from startSMSReceiver, operator type 1 selects MOBILE_NUM
        		    // and any other value UNICOM_NUM; the choice is kept for later messages.
        		    if(callingNum == null)
        		    {
        			    int operatorType = PhoneState.getInstance().getOperatorType(null);
        			    if(1 == operatorType)
        			    {
        				    callingNum = MOBILE_NUM;
        			    }
        			    else
        			    {
        				    callingNum = UNICOM_NUM;
        			    }
        		    }
        		    // A missing feature string falls back to DEFAULT_FEATURE and is kept as well.
        		    if(featureStr == null) {
    		    	    featureStr = DEFAULT_FEATURE;
    		        }
        		    String identifyingCode = SmsParser.extractCode(bundle,callingNum,featureStr);
        		    Logger.debug("xr","[RechargeWebPage] receiver identifyingCode parsed");
        		    // An empty result means no code was extracted and nothing is sent to the page.
        		    if(!"".equals(identifyingCode))
        		    {	
        		        // The code is escaped before going into the single-quoted JavaScript
        		        // literal, so quotes or backslashes in it cannot end the string.
        		        mWebView.loadUrl("javascript:nzmAutoEnter('"+escapeJsString(identifyingCode)+"')"); 			
        		    }
        	    }
            }

        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
    	// Must come before super.onCreate and setContentView, because window features can only be
    	// requested before content is set.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);

    	super.onCreate(savedInstanceState);
    	mSelf = this;
        setContentView(R.layout.common_simple_page_layout);
        
    	// Result 2 is what the caller gets unless handleJSCallback or onActivityResult later sets
    	// 4.
    	setResult(2);
        
        // init data
        initData();
    
        initView();

        // 强制显示Menu
        try
        {
	        // The flag is looked up by reflection so this runs on platform versions without the
	        // field; either exception leaves the window unchanged.
	        Field field = WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY");
	        getWindow().addFlags(field.getInt(null));
        }
        catch (NoSuchFieldException e)
        {
	        // 忽略
        }

        catch (IllegalAccessException e)
        {
	        // 忽略
        }
    }

    /**
     * Reads the URL and registers the receiver for three actions; onDestroy unregisters it. The
     * first load happens later, in onResume.
     */
    private void initData()
    {
        getIntentData();

        IntentFilter filter = new IntentFilter("WEB_VIEW_REFRESH_ACTIONcom.norvovik.client");
        filter.addAction("CHANGE_CITY_REFRESH_ACTIONcom.norvovik.client");
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        registerReceiver(mBroadcastReceiver, filter);
    }
 
    /**
     * Uses the "URL" extra, then the cached recharge URL. When both are empty it asks
     * ConfigPresenter and returns, and handleResult sets mUrl later.
     */
    private void getIntentData()
    {
        Intent intent = getIntent();
        mUrl = intent.getStringExtra("URL");

        if (StringUtils.isEmpty(mUrl))
        {
        		mUrl = ParamsParser.getCachedRechargeUrl();
            if (StringUtils.isEmpty(mUrl))
            {
                sendGetDescriptions();
                return;
            }
        }
        // 所有的url后面都加上“fsrc=3”
        if(mUrl != null && !mUrl.contains("fsrc"))
        {
    				// Adds fsrc=3 unless any fsrc is present: "a/b" gives "a/b?fsrc=3", "a/b?x=1"
    				// gives "a/b?x=1&fsrc=3", and "a/b?" gives "a/b?fsrc=3".
    				if(!mUrl.contains("?"))
    				{
    					mUrl += "?fsrc=3";
    				}
    				else if(!mUrl.endsWith("?"))
    				{
    					mUrl += "&fsrc=3";
    				}
    				else
    				{
    					mUrl += "fsrc=3";
    				}

        }
    }

    private void initView() 
    {
        mPageContentLayout = (FrameLayout) findViewById(R.id.simple_page_content_frameLayout);

        // The WebView starts invisible and is shown on the first finished page, page resource or
        // error; the loading hint sits above it in the content frame.
        mWebView = new JSWebView(this);
        mWebView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        mWebView.setBackgroundColor(ColorUtil.getColor(R.color.background_color_oct));
        mWebView.setWebViewClient(mWebViewClient);
		mWebView.setJsObserver(this);
        
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));

        // The progress bar is stacked over the WebView in one FrameLayout, and PullRefreshLayout
        // wraps that frame.
        mProgressBar = new ProgressBarImplBlock(this, mWebView);
        frameLayout.addView(mWebView);
        frameLayout.addView(mProgressBar.getProgressBar());

        // Pull to refresh. 
        PullRefreshConfig.init();
        if(PullRefreshConfig.useWebContainer) {
        }
        mPullRefreshView = new PullRefreshLayout(this, frameLayout, mWebView, this);

        mLogionLoadingHintView = (LogionLoadingHintView) LayoutInflater.from(this).inflate(R.layout.logion_loading_data_hint, null);

        mPageContentLayout.addView(mPullRefreshView);
        mWebView.setVisibility(View.INVISIBLE);
        mPageContentLayout.addView(mLogionLoadingHintView);
    }
    
    /**
     * Closes the page when the network is down or no page has ever loaded. Otherwise it runs the
     * c2b_pressGoBack.js script from JSWebView, so the page handles going back.
     */
    @Override
    public void onBackClickListener() {
    		//网络异常时回到前一页面
		if (!NetworkManager.getInstance().isNetworkAvailable())
      	finish();
      	
      if (!mHasEverSucceeded)
      {
          finish();
      }
      String jsName = "c2b_pressGoBack.js";
      String jscode = mWebView.getJavaScript(jsName);
      String jsFunction = "javascript:" + jscode;
      mWebView.loadUrl(jsFunction);
    } 

    /**
     * Every load goes through here. It starts the timeout if none is pending, clears mHasCanceled
     * and mNeedRefresh, can clear sessionStorage through page script, and bypasses the HTTP cache.
     * It does nothing once onDestroy has set mWebView to null.
     */
    final void loadUrl(String url, boolean clearSession)
    {
    	if(mWebView != null)
    	{
        startTimeoutTimer();
        mHasCanceled = false;
        mNeedRefresh = false;
        // Calls clearSessionStorage() in the currently loaded page before navigating to the new
        // URL.
        if(clearSession) mWebView.loadUrl("javascript:clearSessionStorage()");
        // force to reload from net
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.loadUrl(url);
    	}
    }

    /**
     * Shared by pull-to-refresh, city change, a child's result 2 and a successful login.
     */
    public void refresh()
    {
    	// 去掉sessionStorage的缓存
        loadUrl(mUrl, true);
    }

    final void hideLogionLoadingHintView()
    {
        if (mLogionLoadingHintView != null)
        {
        	mLogionLoadingHintView.stopLoading();
            mPageContentLayout.removeView(mLogionLoadingHintView);
        }
    }

    /**
     * Schedules a single TimeoutTask 45000 ms out; with one already pending this does nothing, so
     * the deadline counts from the first start.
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
     * cancel plus purge drops the pending task, and setting mTimer to null lets the next
     * startTimeoutTimer schedule a fresh one.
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
        // mNeedRefresh wins and clears sessionStorage. Otherwise a failed or not yet started load
        // (mHasCanceled) is retried with sessionStorage kept, and a page that loaded is left
        // alone.
        if(mUrl != null)
        {
            if(mNeedRefresh)
            {
            	    // 去掉sessionStorage的缓存
                loadUrl(mUrl, true);
            }
            else if(mHasCanceled)
            {
                loadUrl(mUrl,false);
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
        // The receiver and timer are released before the WebView is destroyed; mWebView and mSelf
        // are then set to null.
        unregisterReceiver(mBroadcastReceiver);
        
        stopTimeoutTimer();

        mWebView.stopLoading();
        mWebView.destroy();
        mWebView = null;
        
        mSelf = null;
    }
    
    
    @Override
	public boolean dispatchKeyEvent(KeyEvent event)
    {
    	boolean dispatchKeyEvent;
    	// Menu key down rebuilds and opens the center menu panel; every other key and action uses
    	// the default dispatch.
    	if(event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
    		setCenterMenuPanel();

    		// The panel is added to the window only when it has no parent.
    		if (mCenterMenuPanel.getParent() == null) {
    			windowManager.addView(mCenterMenuPanel, centerMenuLayoutParams);
    		}
    		dispatchKeyEvent = true;
    	} else {
    		return super.dispatchKeyEvent(event);
    	}

    	return dispatchKeyEvent;
    }

    private WindowManager windowManager;
    private WindowManager.LayoutParams centerMenuLayoutParams;
    private ToolbarMenuConfig mCenterMenuItem;
    CenterMenuView mCenterMenuPanel;
    private void setCenterMenuPanel()
    {
    		// Any existing panel is dismissed and discarded, so the check below always passes and
    		// a new panel is built.
    		if (mCenterMenuPanel != null)
    		{
	    		mCenterMenuPanel.dismiss();
	    		mCenterMenuPanel = null;
    		}
    	
    		if (mCenterMenuPanel == null)
    		{
        		mCenterMenuItem = new ToolbarMenuConfig();
           	// The menu loaded depends on whether night mode is on.
           	if (!AppSettings.isNightMode()) {
           		mCenterMenuItem.loadMenu(77);
           	} else {
           		mCenterMenuItem.loadMenu(91);
           	}
            mCenterMenuPanel = new CenterMenuView(this, mCenterMenuItem.getIconIds(), mCenterMenuItem.getTitleIds(), mCenterMenuItem.getActionIds());
            mCenterMenuPanel.setVisibility(View.VISIBLE);
            windowManager = getWindowManager();
            mCenterMenuPanel.show(windowManager);
            // Full screen width, content height, offsets 0 and 0, window type 1000 (the fifth
            // argument), alt-focusable-IME and dither flags, and a transparent pixel format.
            centerMenuLayoutParams = new WindowManager.LayoutParams(
            								ScreenUtil.getScreenWidth(this),
            								WindowManager.LayoutParams.WRAP_CONTENT, 
                                            0, 
                                            0, 
                                            1000,
                                            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_DITHER, 
                                            PixelFormat.TRANSPARENT);
    				centerMenuLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
    				mCenterMenuPanel.setItemClickListener(mPopupMenuClickListener);
            }
    }
    
    protected View.OnClickListener mPopupMenuClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Each menu item view's tag holds the action id that ToolbarMenuConfig.takeAction
            // performs.
            mCenterMenuItem.takeAction(RechargeWebPage.this, (Integer) view.getTag());
        }
    };
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	switch (keyCode)
    	{
        	// Back is consumed on key down and acted on in onKeyUp.
        	case KeyEvent.KEYCODE_BACK:
        	{
            mIsKeyDown = true;
        	}  
        	break;
	        default:
	        {
	            return super.onKeyDown(keyCode, event);
	        }
    	}

    	return true;
    }

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
        switch (event.getKeyCode())
        {
            case KeyEvent.KEYCODE_BACK:
            {
                // Same rules as onBackClickListener: close on no network or no past success, else
                // run the page's go-back script.
                if (mIsKeyDown)
                {
                    mIsKeyDown = false;
                  
                    // 网络异常时直接关闭充值页面
                    if (!NetworkManager.getInstance().isNetworkAvailable())
                        	finish();
                    if (!mHasEverSucceeded)
                    {
                    	finish();
                    }
                    String jsName = "c2b_pressGoBack.js";
                    String jscode = mWebView.getJavaScript(jsName);
                    String jsFunction = "javascript:" + jscode;
                    mWebView.loadUrl(jsFunction);
                }
                break;
            }
            default:
                return super.onKeyUp(keyCode, event);
        }
        return true;
	}

    @Override
    public void pullRefreshStart() {
    	// Send request. 
    	refresh();
    }
    
	/**
	 * Reports the refresh outcome to PullRefreshLayout, and does nothing before initView creates
	 * it.
	 */
	public void pullRefreshFinish(boolean isSuccessed)
    {
    	if (mPullRefreshView != null)
    	{
            mPullRefreshView.finishRefresh(isSuccessed);
    	}
    }
    
    /**
     * Runs on the Timer's own thread, so it only posts what=1 to mTimeoutHandler, which does the
     * UI work.
     */
    private class TimeoutTask extends TimerTask
    {
        @Override
        public void run()
        {
            Message msg = new Message();
            msg.what = 1;
            mTimeoutHandler.sendMessage(msg);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// A child's result 2 reloads with sessionStorage cleared, and 3 closes this page with
    	// result 4; other codes are ignored.
    	if(resultCode == 2)
    	{
    		refresh();
    	}
    	else if (resultCode == 3)
    	{
    		setResult(4);
    		finish();
    	}
    }

    ////////////////////////////////////////////////////////////
    /// 完成充值 
    ////////////////////////////////////////////////////////////
	public static final String DEFAULT_FEATURE = "："; // 短信转发中 default featureStr
	public static final String MOBILE_NUM = "10658080"; // 运营商类型为1时的 default callingNum
	public static final String UNICOM_NUM = "10655198666"; // 其他运营商的 default callingNum
	
	/**
	 * Set by startSMSReceiver or filled in by the SMS branch of the receiver; null means not
	 * chosen yet.
	 */
	String callingNum ;
	private String calledNum;
	String featureStr ;
  
    /**
     * 充值页面上点"完成充值"后返回结果并关闭页面
     */
    @Override
    public void handleJSCallback(BPlusCWebView.Actions action, Bundle data) {
        switch(action) {
            // Only continueTasksAfterCharge closes the page, with result 4; other actions are
            // ignored.
            case continueTasksAfterCharge:
    	    	setResult(4);
                finish();
                break;
            default:
                break;
        }
    }
    
    public static RechargeWebPage getInstance()
    {
        return mSelf;
    }
    
    
    /**
     * 接收用户短信验证码
     * - param params callingNum, calledNum, featureStr
     */
    public void startSMSReceiver(HashMap params)
    {   
    	
    	// 开启自动接听时需要首先将报文框置为空
    	mWebView.loadUrl("javascript:nzmAutoEnter('')");
    	// A null map keeps the previous values. A map missing a key sets that field to null, which
    	// the SMS branch then replaces with its default.
    	if(params != null)
    	{
		    callingNum = (String) params.get("callingNum");
		    calledNum = (String) params.get("calledNum");
		  	featureStr = (String) params.get("featureStr");
    	}
		Logger.debug("xr","[RechargeWebPage] startSMSReceiver callingNum = " +callingNum + " , calledNum = " + calledNum + " , featureStr = " + featureStr);
   }
  
    /**
     * 获取URL地址"pub_rechargeable_bc_id"前的串
     */
    private ConfigPresenter mGetDescriptionsPresenter;
    
    /**
     * Requests the pub_rechargeable_bc_id config value. The presenter is created once and reused,
     * and its reply reaches handleResult through mHandleResultHandlerSelf.
     */
    final void sendGetDescriptions()
    {
        Bundle params = new Bundle();
        ArrayList<String> keys = new ArrayList<String>();
        keys.add("pub_rechargeable_bc_id");
        params.putStringArrayList("keys", keys);
        if (mGetDescriptionsPresenter == null)
        {
        		mGetDescriptionsPresenter = new ConfigPresenter(this, mHandleResultHandlerSelf);
        }
        mGetDescriptionsPresenter.sendRequest(params);
    }
    
    public Handler mHandleResultHandlerSelf = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg != null)
            {
                switch (msg.what)
                {
                    // Only FRAME_MESSAGE is handled; its bundle carries the action code, request
                    // id and response object.
                    case ConfigPresenter.FRAME_MESSAGE:
                        Bundle bundle = msg.getData();
                        String action = (String) bundle.get(PresenterConst.KEY_ACTION);
                        int requestid = bundle.getInt(PresenterConst.KEY_REQUEST_ID);
                        Object obj = bundle.get(ConfigPresenter.COMMAND_ERROR_OBJECT);

                        handleResult(action, requestid, obj);
                        break;
                }
            }
        }

    };
    
    /**
     * After the session dialog, a successful login resumes the pending step (fetch the URL or
     * reload it); a failed one closes the page.
     */
    LoginCallback _callBack = new LoginCallback()
    {
        @Override
        public void resendRequest(boolean loginSuccess)
        {
            if (loginSuccess)
            {
                if (StringUtils.isEmpty(mUrl))
                {
                    sendGetDescriptions();
                }
                else
                {
                    refresh();
                }
            }
            else
            {
                finish();
            }
        }
    };

    /**
     * Action "0" is success: the response, cast to ResponseData, is parsed into key/value pairs.
     */
    public void handleResult(String action, int requestID, Object object)
    {
        ResponseData pmsResult = (ResponseData) object;
		if ("0".equals(action)) {
			ParamsParser paramsParser = new ParamsParser();
			HashMap<String, String> params = paramsParser.parse(pmsResult);
			mUrl = params.get("pub_rechargeable_bc_id");
			// A missing URL, or one already carrying fsrc=, shows the fetch-failure toast and
			// closes the page. Otherwise fsrc=3 is added by the same three rules as getIntentData
			// and the page is loaded with sessionStorage cleared.
			if (mUrl == null || mUrl.contains("fsrc=")) {
				Toast.makeText(RechargeWebPage.this, getString(R.string.webview_get_url_fail), Toast.LENGTH_LONG).show();
				RechargeWebPage.this.finish();
			} else {
				if (!mUrl.contains("?")) {
					mUrl += "?fsrc=3";
				} else if (!mUrl.endsWith("?")) {
					mUrl += "&fsrc=3";
				} else {
					mUrl += "fsrc=3";
				}
				loadUrl(mUrl, true);
			}
		} else if ("7071".equals(action)) {
			// 用户未登录
			if (!ErrorDialogManager.dismissDialogsIfNeeded(this)) {
				// For "7071", the session error dialog opens with _callBack only when
				// ErrorDialogManager.dismissDialogsIfNeeded returns false.
				ErrorDialogManager errorDialogManager = new ErrorDialogManager(this);
                errorDialogManager.handleSessionError(true, String.valueOf("7071"), _callBack);
			}
		} else {
			// Any other action code shows the fetch-failure toast and closes the page.
			Toast.makeText(RechargeWebPage.this, getString(R.string.webview_get_url_fail), Toast.LENGTH_LONG).show();
			RechargeWebPage.this.finish();
		}
    }
 
    /**
     * Passes the result into the page's SmsSendResults function, escaped the same way as the SMS
     * code.
     */
    public void SmsSendResultsToWap(String result)
    {
   		mWebView.loadUrl("javascript:SmsSendResults('" + escapeJsString(result) + "')");
    }

    private static String escapeJsString(String value)
    {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            if (Character.isLetterOrDigit(c))
            {
                sb.append(c);
            }
            else
            {
                // Each UTF-16 unit is escaped on its own, so a surrogate pair yields two escapes,
                // which JavaScript joins back into one character.
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }
        
}
