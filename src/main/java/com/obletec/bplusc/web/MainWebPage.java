/*
 * Hosts one web tab of the main screen: a FilterWebView with a progress bar and a loading hint
 * above it, wrapped in a pull-to-refresh layout, plus a bottom menu panel added to the window
 * manager. Every load goes through loadUrl, which arms a 45-second timeout, clears the canceled
 * and refresh flags and picks the cache mode. The WebViewClient callbacks then either mark the
 * page complete and stop the timer, or show the bundled error page and set mHasCanceled. That flag
 * and mNeedRefresh decide what onResume reloads, and updatePageVariables and savePageVariables
 * keep a copy of both for each navigation mapping. Broadcasts registered in the constructor
 * trigger reloads, voice search and loading-hint changes, and clear unregisters them and frees
 * every view, timer and dialog.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.obletec.bplusc.bookshelf.GuideManager;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.bookshelf.LoginManager;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.httpservice.network.NetworkType;
import com.obletec.bplusc.layout.ErrorDialogManager;
import com.obletec.bplusc.layout.UnloginMyPageView;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.presenter.AboutPresenter;
import com.obletec.bplusc.presenter.model.Register_ClientInfo;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.reader.settings.ReaderSettings;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.reader.ui.mainscreen.BaseMainScreenView;
import com.obletec.bplusc.reader.ui.mainscreen.FocusTabHolder;
import com.obletec.bplusc.reader.ui.mainscreen.MainScreenCallback;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshLayout;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshListener;
import com.obletec.bplusc.reader.ui.mainscreen.SuperAbstractActivity;
import com.obletec.bplusc.upgrade.UpgradeDialog;
import com.obletec.bplusc.util.AnalyticsTracker;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtils;
import com.obletec.bplusc.view.CenterMenuView;
import com.obletec.bplusc.view.LoadingDialog;
import com.obletec.bplusc.view.LogionLoadingHintView;
import com.obletec.bplusc.view.ScreenUtil;
import com.obletec.bplusc.view.ToolbarMenuConfig;
import com.obletec.bplusc.web.controls.ProgressBarImplBlock;
import com.norvovik.client.R;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MainWebPage extends BaseMainScreenView implements FocusTabHolder, PullRefreshListener {
    private final String TAG = "MainWebPage";
    /**
     * Key names for the per-mapping state stored in mTabVariablesMap; the same three keys are
     * written by savePageVariables and read back by updatePageVariables.
     */
    private final String VARIABLE_TAG_HAS_CANCELED = "VARIABLE_TAG_HAS_CANCELED";

    private final String VARIABLE_TAG_NEED_REFRESH = "VARIABLE_TAG_NEED_REFRESH";

    private final String VARIABLE_TAG_URL = "VARIABLE_TAG_URL";

    /**
     * Milliseconds, so 45 seconds. startTimeoutTimer does nothing while a timer already exists, so
     * the countdown runs from the load that armed it, not from the most recent loadUrl call.
     */
    private final int TIME_OUT_DELAY = 45000;

    /**
     * Maps a navigation mapping (the HashMap passed to updatePageVariables) to a HashMap of saved
     * flags and URL. HashMap keys compare by content, so two mappings with equal entries share one
     * saved entry.
     */
    private HashMap mTabVariablesMap = new HashMap();

    /**
     * Assigned only in setCenterMenuPanel, right before the panel is shown, and paired with lp
     * further down; both stay null until the menu has been built once.
     */
    private WindowManager wm;

    private FrameLayout mContentLayout;

    /**
     * Set through setOnNavigateListener; setTopTitle calls it and swallows the
     * NullPointerException if it has not been set yet.
     */
    private MainScreenCallback mNaviListener;

    /**
     * Wraps mContentLayout and forwards pull gestures to pullRefreshStart; every load path ends by
     * calling pullRefreshFinish on it.
     */
    private PullRefreshLayout mPullRefreshView;

    private String mTitleText;

    /**
     * 判断另一个Tab的请求是否被Cancel
     */
    boolean mHasCanceled = true;

    /**
     * 判断是否需要刷新页面
     */
    boolean mNeedRefresh = false;

    /** 是否页面数据加载完成 */
    boolean mCompleteData = false;

    /**
     * 报摘使用的特殊标记
     */
    boolean mIsNewsPaperChannel = false;

    /**
     * 听书使用的特殊标记
     */
    boolean mIsListeningChannel = false;

    /**
     * 是否需要执行clearView
     */
    boolean mNeedClearView = true;

    /** 真正的URL */
    String mUrl;

    /** 升级信息的URL */
    String sendURL;

    /**
     * Set by a back-key ACTION_DOWN and read on ACTION_UP, so a lone UP with no earlier DOWN does
     * not switch to the bookshelf.
     */
    private boolean isKeyDown;

    /**
     * Holds the last analytics event name that startEventForClickMenu recorded.
     */
    private String event;

    /**
     * Read from the "BOTTOM_NAVIGATION_VIEW" entry in updatePageVariables; "5" marks the listening
     * channel, and the value is the key for LoginManager config lookups of the newspaper URL.
     */
    String mBottomNavigationTabTag;

    private boolean cmTrackRefresh = false;

    /** 是否首次加载 */
    private boolean mIsFirstLoad;

    /** 是否是从本地的MainActivity启动webView */
    private boolean mIsFromLocalMainActivity;

    private String prevUrl;
    
    // 判断是否来自登录与会员页面
    boolean mIsFromPersonalPage;
    
    /** 导航数据 */
    private HashMap mDataMap;

    /**
     * Always created in initView; its chrome client reports load progress unless hideProgressBar
     * swaps in the listening bar.
     */
    ProgressBarImplBlock mProgressBar;

    /**
     * Only created when the page is opened from the local main activity and null otherwise, so
     * onPageStarted's listening branch, showProgressBar and hideProgressBar need that case.
     */
    ProgressBarImplBlock mListenProgressBar;

    public static final String C_SHARE_PAGE = "http://wap.books.example/rbc/p/CsharePage.jsp?vt=3";

    public static final String MY_PERSON_SPACE = "http://wap.books.example/hbc/p/MyPHomepage.jsp?vt=3";

    public static final String MY_PERSON_SPACE_MINI = "MyPHomepage.jsp";

    /**
     * 超时计时器
     */
    private Timer mTimer;

    /**
     * 超时任务
     */
    private TimeoutTask mTimeoutTask;

    /**
     * Non-cancelable spinner shown while an update check runs; showProgressDialog replaces it on
     * every call and dismissDialog hides it.
     */
    private LoadingDialog mProgressAlertDialog;

    /**
     * A new presenter is created for each update check; its result reaches mCheckUpdateHandler.
     */
    AboutPresenter mCheckUpdatePresenter;

    /**
     * Rebuilt from scratch by setCenterMenuPanel each time the menu is opened, and added to the
     * window with wm and lp.
     */
    CenterMenuView mCenterMenuPanel;

    /**
     * Supplies the icon, title and action ids that the CenterMenuView is built from.
     */
    private ToolbarMenuConfig mCenterMenuItem;

    /** 显示错误页的WebView */
    WebView mView;

    /**
     * Set only by setUnloginView; while the session is not valid on the personal page,
     * dispatchKeyEvent forwards menu-key events to it.
     */
    private UnloginMyPageView mUnLoginView;

    /**
     * Null after clear, so the methods that use it without a null check must not run after
     * destruction.
     */
    FilterWebView mWebView;

    /** 加载中的提示View */
    LogionLoadingHintView mLogionLoadingHintView;

    /**
     * The flags are stored before initView because initView reads mIsFromLocalMainActivity and
     * mIsFromPersonalPage to decide which progress bar and hint view to create and add.
     */
    public MainWebPage(SuperAbstractActivity parent, String url, boolean isFromLocalMainActivity, boolean isFromPersonalPage) {
        super(parent, parent);
        this.mParent = parent;
        this.mUrl = url;
        this.mIsFromLocalMainActivity = isFromLocalMainActivity;
        this.mIsFromPersonalPage = isFromPersonalPage;
        initData();
        initView();
        // setLayerType only exists from API 11, so older platforms skip software rendering.
        if (Build.VERSION.SDK_INT >= 11) {
            applyLayerType(this, 1);
        }
        try {
            // The flag is looked up by name through reflection, so nothing refers to it at compile
            // time. Where it is missing or cannot be read, the exceptions are ignored and the
            // window keeps its flags.
            Field field = WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY");

            mParent.getWindow().addFlags(field.getInt(null));
    
        } catch (NoSuchFieldException e) {
            // The flag does not exist on this platform version.
        } catch (IllegalAccessException e) {
            // The flag cannot be read on this platform version.
        }
    }

    /** Sets the layer type of the view; 1 is software rendering. */
    private void applyLayerType(View view, int layerType) {
        view.setLayerType(layerType, null);
    }

    private void initData() {
        // Registered once per instance from the constructor; clear must run to unregister it, and
        // it nulls the field so that a second clear does not unregister again.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("WEB_VIEW_REFRESH_ACTIONcom.norvovik.client");
        intentFilter.addAction("NEWSPAPER_TAB_URL_AVAILABLEcom.norvovik.client");
        intentFilter.addAction("PERSONAL_PAGE_BIND_BROADCASTcom.norvovik.client");
        intentFilter.addAction("VOICESEARCH");
        mParent.registerReceiver(mBroadcastReceiver, intentFilter);
    }

    private void initView() {
        // The anonymous subclass gives the web view its own back handling: with history it goes
        // back and consumes the key, otherwise the default handling runs.
        mWebView = new FilterWebView(mParent) {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
                // 有历史记录时返回上一页
                if (keyCode == KeyEvent.KEYCODE_BACK && canGoBack()) {
                    goBack();
                    return true;
                }
                return super.onKeyDown(keyCode, keyEvent);
            }
        };
        mWebView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mWebView.setBackgroundColor(ColorUtil.getColor(R.color.background_color_oct));
        // The client is set before any load, so every navigation passes through
        // shouldOverrideUrlLoading and the timeout and error callbacks below.
        mWebView.setWebViewClient(mWebViewClient);
        mContentLayout = new FrameLayout(mParent);
        mContentLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        mProgressBar = new ProgressBarImplBlock(mParent, mWebView);

        if (mIsFromLocalMainActivity) {
        	mListenProgressBar = new ProgressBarImplBlock(mParent, mWebView);
		}
        
        LayoutInflater inflater = (LayoutInflater) mParent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLogionLoadingHintView = (LogionLoadingHintView)inflater.inflate(R.layout.logion_loading_data_hint, null);
        // Adding order sets the z-order: the web view at the bottom, the progress bar above it,
        // and the loading hint (when added) on top covering both.
        mContentLayout.addView(mWebView);
        mContentLayout.addView(mProgressBar.getProgressBar());
        // 只有在不是从本地主页面和个人中心启动的WebView才需要加载提示View
        if (!mIsFromLocalMainActivity && !mIsFromPersonalPage) {
            mContentLayout.addView(mLogionLoadingHintView);
        }
        // The pull layout becomes the only direct child of this view; setUnloginView and
        // setPersonalView later swap it out and back.
        mPullRefreshView = new PullRefreshLayout(mParent, mContentLayout, mWebView, this);
        addView(mPullRefreshView);
    }

    /**
     *  @Description 首次加载URL
     *  @param isFirstLoad 是否首次进入页面
     */
    public void loadUrlFirst(boolean isFirstLoad) {
        mIsFirstLoad = isFirstLoad;
		// 如果首次显示的界面,则显示登录中的提示框,显示一个圈圈一直转,否则显示进度条
		if (mIsFirstLoad) {
		    // The progress bar is hidden on a first load so that only the spinning hint shows;
		    // refresh makes it visible again later.
		    mProgressBar.getProgressBar().setVisibility(View.INVISIBLE);
		    if (mLogionLoadingHintView != null) {
				mLogionLoadingHintView.startLoading();
				mLogionLoadingHintView.setVisibility(View.VISIBLE);
			}
		} else {
		    mProgressBar.getProgressBar().setVisibility(View.VISIBLE);
		    if (mLogionLoadingHintView != null) {
			    mLogionLoadingHintView.setVisibility(View.INVISIBLE);
			}
		}
        if (mWebView != null) {
            Logger.debug("Lee", "loadURl First" + this.mUrl);
            hideCancelView();
            // Loads with the cache-first mode because isClear is false, and goes through loadUrl
            // so the timeout timer is armed.
            loadUrl(this.mUrl, false);
        }
    }

    final void setTopTitle(String titlestr) {
        try {
            mTitleText = titlestr;
            // The listener is called with a null argument; the new title is only available through
            // getTopTitle, which is why mTitleText is set first.
            mNaviListener.onNavigate(null);
        } catch (Exception exception) {
        }
    }

    public String getTopTitle() {
        return mTitleText;
    }

    public String GetBottomNaviTag() {
        // Needs mDataMap from updatePageVariables; before that call, or after clear, this throws
        // NullPointerException.
        return (String) mDataMap.get("BOTTOM_NAVIGATION_VIEW");
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("WEB_VIEW_REFRESH_ACTIONcom.norvovik.client".equals(action)) {
                // A pending mLoginB swallows exactly one refresh broadcast and resets the flag, so
                // the next broadcast reloads normally.
                if (mWebView.mLoginB) { 
                    mWebView.mLoginB = false;
                } else if (mWebView.sessionOut) {
                    // loadUrl resets mNeedRefresh to false, so the flag stays true only when there
                    // is no success URL, and the next onResume then reloads mUrl with the cache
                    // bypassed.
                    mNeedRefresh = true;
                    mWebView.sessionOut = false;
                    if (mWebView.getSuccessUrl() != null && !mWebView.getSuccessUrl().equalsIgnoreCase("")) {
                        loadUrl(mWebView.getSuccessUrl(), true);
                    }
                } else {
                    mNeedRefresh = true;
                    // On the personal page nothing loads now; mNeedRefresh stays true and the
                    // reload is left to onResume.
                    if(!mIsFromPersonalPage){
                        loadUrl(mUrl, true);
                    }
                }
            } else if ("NEWSPAPER_TAB_URL_AVAILABLEcom.norvovik.client".equals(action)) {
                // Fills in the URL only while the newspaper tab has none, and loads it at once
                // only if the tab's last load was not canceled; otherwise onResume, which sees
                // mHasCanceled, will load it.
                if (mIsNewsPaperChannel && (mUrl == null || mUrl.equalsIgnoreCase(""))) {
                    setUrl(LoginManager.getInstance(mParent).getConfig(mBottomNavigationTabTag));
                    if (!mHasCanceled) {
                        loadUrl(mUrl,false); 
                    }
                }
            } else if ("PERSONAL_PAGE_BIND_BROADCASTcom.norvovik.client".equals(action)) {
    			handleUnbindPayMsisn(intent);
            } else if ("VOICESEARCH".equals(action)) {
    			String keyWord = intent.getStringExtra("KEYWORD");// 搜索关键字
    			String url = intent.getStringExtra("URL");// 加载的URL
    			if (isWebUrl(url) && FilterWebView.isPageHostUrl(url, null)) {
    				mWebView.loadUrl(url+"&kw="+Uri.encode(keyWord)); 
    			}
    		}
        }
    	private boolean isWebUrl(String url) {
    		if (TextUtils.isEmpty(url)) {
    			return false;
    		}
    		String scheme = Uri.parse(url).getScheme();
    		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    	}
    	// A showLoadingHint extra of true only shows the hint; otherwise the hint is hidden and
    	// the page is refreshed only when UNBIND_SUCCESS is also true.
    	private void handleUnbindPayMsisn(Intent intent) {
    		boolean isOpenLoading = intent.getBooleanExtra("showLoadingHint", false); 
    		if (isOpenLoading) {
    			showLoadingHint(); 
    		} else {
    			hideLoadingHint();
    			if (intent.getBooleanExtra("UNBIND_SUCCESS", false)) {
    				refresh(); 
    			}
    		}
    	}
    };

    final void listenNotice() {
        // On Wi-Fi the notice is marked shown without a toast, so it can only ever appear if the
        // first listening visit is on another network; save persists the flag across launches.
        if (NetworkManager.getInstance().getProxyType() == NetworkType.WIFI) {
            AppSettings.setListenNoticeShown(true);
            AppSettings.save();
        } else {
            if (!AppSettings.isListenNoticeShown()) {
                Toast.makeText(mParent, R.string.toast_first_in_listenbook_channel, Toast.LENGTH_LONG).show();
                AppSettings.setListenNoticeShown(true);
                AppSettings.save();
            }
        }
    }

    /**
     * Main entry for loads that the code starts itself; onResume, refresh, the broadcast receiver
     * and in-tab link clicks all go through here.
     */
    public void loadUrl(String str, boolean isClear) {
		if (mWebView != null) {
			startTimeoutTimer();
			// Clearing mHasCanceled lets onPageFinished and onLoadResource treat this load as
			// live; the error callbacks set it back to true.
			mHasCanceled = false;
			mNeedRefresh = false;
			// setUrl ignores empty or invalid URLs and leaves mUrl unchanged, but str is still
			// loaded below, so mUrl can differ from what is shown.
			setUrl(str);
			if (isClear) {
				// The script runs in the document that is loaded now, before the new URL replaces
				// it. The cache mode set on the shared settings stays in effect for later loads,
				// including history navigation, until the next loadUrl call changes it.
				mWebView.loadUrl("javascript:clearSessionStorage()"); 
				WebSettings webSettings = mWebView.getSettings();
				webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			} else {
			    WebSettings webSettings = mWebView.getSettings();
			    webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			}
			mWebView.loadUrl(str);
		}
    }

    final boolean isTabUrl(String url) {
        // Plain substring test anywhere in the URL: "a.jsp?ftl_isTab=1" matches, and so does
        // "ftl_isTab=10".
        return url.contains("ftl_isTab=1"); 
    }
    final void startTimeoutTimer() {
        // Arms only when no timer exists. The timer fires once; stopTimeoutTimer nulls it on
        // completion or error so that the next load can arm a fresh one.
        if (mTimer == null) {
            mTimer = new Timer();
            mTimeoutTask = new TimeoutTask();
            mTimer.schedule(mTimeoutTask, TIME_OUT_DELAY);
        }
    }

    /**
     * A cancelled java.util.Timer cannot schedule again, so the field is nulled and
     * startTimeoutTimer creates a new one; purge drops the cancelled task from its queue.
     */
    final synchronized void stopTimeoutTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }

    /**
     * Runs on the Timer's background thread, where the WebView must not be touched, so it only
     * posts message 1 to mTimeoutHandler.
     */
    private class TimeoutTask extends TimerTask {
        @Override
        public void run() {
            mTimeoutHandler.sendEmptyMessage(1);
        }
    }

    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String uri) {
            // Matches "sms:" anywhere in the URL and rewrites the rest as a smsto: URI, so
            // "sms:123" opens a compose screen for "smsto:123"; if no app handles it, the link is
            // ignored.
            if (uri.indexOf("sms:") != -1) {
                Uri smssto = Uri.parse("smsto:" + uri.substring(uri.indexOf("sms:") + 4));
                Intent it = new Intent(Intent.ACTION_SENDTO, smssto);
                try {
                    mParent.startActivity(it);
                } catch (android.content.ActivityNotFoundException e) {
                }
            } else if (uri.contains("tel:") || uri.contains("about:blank")) {
            } else if (uri.contains("http://m.portal.example")) { 
                // The error page is shown in the same view. mNeedClearView false keeps mView
                // pointing at it when that page's onPageFinished runs; refresh sets the flag back.
                mNeedClearView = false;
                mView = view;
                view.loadDataWithBaseURL("file:///android_asset/error.html",
                        AppConfig.readAssetFile(mParent, "error.html"), "text/html", "utf-8", null);
            }
            else if (mIsNewsPaperChannel || isTabUrl(uri)
                    || (mUrl != null && uri.contains(mUrl))
                    || !FilterWebView.isUrlValide(uri)) { 
                // These links stay inside this tab and go through loadUrl, which gives them the
                // timeout and the cache-first mode.
                MainWebPage.this.loadUrl(uri,false); 
            } else {
                // All other links open a new CommonWebPage activity instead of navigating this
                // tab; only the personal-page case adds the isFromMyspace extra.
                if (mIsFromPersonalPage) {
                    Intent intent = new Intent(mParent, CommonWebPage.class);
                    intent.putExtra("URL", uri);
                    intent.putExtra("isFromMyspace", true);
                    intent.putExtra("right_icon", CommonWebPage.TOP_TITLE_ID_BOOKSTORE);
                    mParent.startActivity(intent);
                } else {
                    // A guide overlay that is still showing is dismissed before leaving the page.
                    if (null != GuideManager.instance) {
                        if (GuideManager.isShowing()) {
                            GuideManager.instance.dismiss();
                        }
                    }
       
                    Intent intent = new Intent(mParent, CommonWebPage.class);
                    intent.putExtra("URL", uri);
                    intent.putExtra("right_icon", CommonWebPage.TOP_TITLE_ID_BOOKSTORE);
                    mParent.startActivity(intent);
                }
            }
            // Always returns true, so the WebView never navigates by itself; each branch above
            // either loads explicitly, hands off to another activity, or drops the link.
            return true;
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.info("Kim", "mainwebpage start");
            // The listening bar is used only while mIsListeningChannel is set, which requires
            // mListenProgressBar to exist.
            if (mIsListeningChannel) {
                mListenProgressBar.startLoad();
            } else {
                mProgressBar.startLoad();
            }
            if (mLogionLoadingHintView != null
					&& mLogionLoadingHintView.getVisibility() == View.VISIBLE) {
				mLogionLoadingHintView.startLoading();
			}
            Logger.info(TAG, "onPageStarted URL=" + url);
            if (mIsListeningChannel) {
                // Cleared after the first page start, so the notice check runs once per entry into
                // the listening tab, and later starts use the normal bar.
                mIsListeningChannel = false;
				listenNotice();
			}
            // Also arms the timeout for loads that did not come through loadUrl, such as history
            // navigation or the voice-search load.
            startTimeoutTimer();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.info(TAG, "onPageFinished URL=" + url);
            Logger.info(TAG, "noTokenUrl URL=" + getUrlNoToken(url));
            hideLogionLoadingHintView();
            hideLoadingHintView();
            // Cookies are read back for matching hosts and stored in AppConfig, where the app's
            // own requests can use them.
            if (url.contains("books.example")) {
                String cookie = CookieManager.getInstance().getCookie(url);
                Logger.info("Kim", "mainwebpage Cookies = " + cookie); 
                AppConfig.setCookies(cookie);
            }
            // After an error, the error page's own onPageFinished also arrives here with
            // mHasCanceled true, so the app-name title and mView from the error path are kept.
            if (mHasCanceled == false) {
                mCompleteData = true;
                pullRefreshFinish(true);
                String title = view.getTitle();
                if (title != null && !title.equals("") && !title.equals("about:blank")) {
                    setTopTitle(title);
                }
                stopTimeoutTimer();
                if (mNeedClearView) {
                    mView = null;
                }
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Marks the load as canceled so onResume will retry it, and ends the pull gesture as
            // failed.
            mHasCanceled = true;
            mCompleteData = true;
            pullRefreshFinish(false);
            // cancel refuses the certificate, so the page is never shown; the bundled error page
            // is loaded in its place in software layer mode.
            handler.cancel();
            mView = view;
            if (Build.VERSION.SDK_INT >= 11) {
                applyLayerType(mView, 1);
            }
            view.loadDataWithBaseURL("file:///android_asset/error.html", AppConfig.readAssetFile(mParent, "error.html"), "text/html",
                    "utf-8", null);
            view.setBackgroundColor(mParent.getResources().getColor(R.color.background_color_oct)); 
            hideLogionLoadingHintView();
            hideLoadingHintView();
            stopTimeoutTimer();
            setTopTitle(AppConfig.getContext().getString(R.string.app_name));  
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            mHasCanceled = true;
            mCompleteData = true;
            pullRefreshFinish(false);
            mView = view;
            if (Build.VERSION.SDK_INT >= 11) {
                applyLayerType(mView, 1);
            }
            view.loadDataWithBaseURL("file:///android_asset/error.html", AppConfig.readAssetFile(mParent, "error.html"),
                    "text/html", "utf-8", null);
            view.setBackgroundColor(mParent.getResources().getColor(R.color.background_color_oct)); 
            hideLogionLoadingHintView();
            hideLoadingHintView();
            stopTimeoutTimer();
            setTopTitle(AppConfig.getContext().getString(R.string.app_name)); 
        };

        @Override
        public void onLoadResource(WebView view, String url) {
            Logger.info(TAG, "onLoadResource URL=" + url);
            // Lets a load count as complete before onPageFinished as soon as
            // StringUtils.isPageResource accepts a loaded resource; it also clears mView without
            // checking mNeedClearView.
            if (mHasCanceled == false) {
                if (StringUtils.isPageResource(url)) { 
                    mCompleteData = true;
                    pullRefreshFinish(true);
                    hideLogionLoadingHintView();
                    hideLoadingHintView();
                    stopTimeoutTimer();
                    mView = null;
                }
            }
        };

    };

    /**
     *  @Description 获取不包含token的url，如果url没有token则返回本身
     *  @param strUrl
     *  @return
     */
    final String getUrlNoToken(String strUrl) {
        // Null or empty input returns null. The URL is cut at the first "&tokenid=", which also
        // drops every later parameter: "p.jsp?a=1&tokenid=x&b=2" becomes "p.jsp?a=1", and a URL
        // without it is returned unchanged.
        if (strUrl == null || strUrl.equalsIgnoreCase("")) { 
            return null;
        }
        // A token given as the first parameter ("?tokenid=") does not match this key and is left
        // in place.
        String strKey = "&tokenid="; 
        int nIndex = strUrl.indexOf(strKey);
        if (nIndex != -1) {
            strUrl = strUrl.substring(0, nIndex);
        }
        return strUrl;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this view, so
     * stopLoading runs on that thread rather than on the Timer thread.
     */
    Handler mTimeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 加载超时，停止加载并显示错误页
            if (msg.what == 1) {
                stopLoading();
            }
        }
    };

    @Override
    public void refresh() {
        // Lets the next completed load clear mView again, and shows the progress bar that a first
        // load had hidden, before reloading with the cache bypassed.
        mNeedClearView = true;
        if (mProgressBar != null && mProgressBar.getProgressBar().getVisibility() == View.INVISIBLE) {
            mProgressBar.getProgressBar().setVisibility(View.VISIBLE);
        }
        loadUrl(mUrl, true);
    }

    @Override
    public void onResume() {
        // The WebView is paused and resumed together with this view, so timers and scripts inside
        // the page follow the screen.
        super.onResume();
        mWebView.onResume();
        hideCancelView();
        // Until some load has completed or failed, the loading hint stays visible.
        if (mCompleteData) {
            hideLogionLoadingHintView();
        } else {
            showLogionLoadingHintView();
        }
        if (mNeedRefresh) {
            // mNeedRefresh wins and bypasses the cache; otherwise a canceled or failed load is
            // retried cache-first; when both are false the page is left as it is.
            loadUrl(mUrl, true);
        } else if (mHasCanceled) { 
            loadUrl(mUrl, false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    public void onDestroy() {
        clear();
    }

    @Override
    public void onStop() {
    }

    public void sendRequest() {
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // 主界面的Tab不可用时不响应菜单键
                if (((LocalMainActivity.getInstance() != null) && !LocalMainActivity.getInstance().isTabEnabled())) {
                    return true;
                } else if (!LoginModel.hasValidSession() && mIsFromPersonalPage && mUnLoginView != null) { 
                    mUnLoginView.dispatchKeyEvent(event);
                    return true;
                } else {
                    // setCenterMenuPanel must run first because it creates wm and lp; the panel is
                    // added only when it is not already attached.
                    setCenterMenuPanel();
                    if (mCenterMenuPanel.getParent() == null) {
                        wm.addView(mCenterMenuPanel, lp);
                    }
                    return true;
                }
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Both back-key actions are consumed here, so the back key does not reach
            // super.dispatchKeyEvent.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                isKeyDown = true;
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                if (isKeyDown) {
                    // Switches only when the matching DOWN was seen on this view.
                    LocalMainActivity.getInstance().switchToBookShelf();
                }
                isKeyDown = false;
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private final String BOOK_RECOMMEND_BOUTIQUE_URL_MINI = "zonghesy.jsp"; 

    private final String BOOK_RECOMMEND_PUBLISH_URL = "http://wap.books.example/rbc/p/t_pwpd.jsp";

    private final String BOOK_MEMBER_URL_MINI = "huiyuan.jsp"; 

    private final String BOOK_CLASSIFY_URL = "http://wap.books.example/rbc/p/tsfl.jsp"; 

    private final String BOOK_RANK_URL = "http://wap.books.example/rbc/p/sort.jsp"; 

    private final String BOOK_SALE_URL = "http://wap.books.example/rbc/p/tejia.jsp";

    private void startEventForClickMenu(String tag) {
        // Non-numeric tags parse to -1 and fall to default, so no event is recorded for them.
        switch (StringUtils.parseInt(tag, -1)) { 
       
        case 5:
            event = "booktown_lis_cMenu";
            startTrackOnEvent(event, ""); 
            break;
        case 7:
            event = "booktown_mnp_cMenu";
            startTrackOnEvent(event, ""); 
            break;
        default:
            break;
        }
    }

    public void stopLoading() {
        try {
            if (mWebView != null) {
                // Stops the current load, then runs the client's error path directly so the
                // timeout ends in the same state as a network error: error page, mHasCanceled set
                // and timer stopped.
                mWebView.stopLoading();
                if (null != mWebViewClient) {
                    mWebViewClient.onReceivedError(mWebView, 0, null, null);
                }
            }
            hideLogionLoadingHintView();
        } catch (Exception e) {
        }
    }

    private void setCenterMenuPanel() {
        // Any existing panel is dismissed and dropped, so the null check below always passes and a
        // fresh panel is built each time.
        if (null != mCenterMenuPanel) {
            mCenterMenuPanel.dismiss();
            mCenterMenuPanel = null;
        }
        // Menu id passed to ToolbarMenuConfig.loadMenu. It stays 75 except: OPTION_LOGIN in night
        // mode gives 79, and OPTION_LOGOUT gives 80 at night or 76 by day.
        int menuType = 75;
        if (null == mCenterMenuPanel) {
            switch (LoginHelper.getLoginOption()) { 
            case OPTION_LOGIN:
                if (AppSettings.isNightMode()) {
                    menuType = 79;
                }
                break;
            case OPTION_LOGOUT:
                if (AppSettings.isNightMode()) {
                    menuType = 80;
                } else {
                    menuType = 76;
                }
                break;
            default:
                break;
            }
            mCenterMenuItem = new ToolbarMenuConfig();
            mCenterMenuItem.loadMenu(menuType);
            mCenterMenuPanel = new CenterMenuView(mParent, mCenterMenuItem.getIconIds(), mCenterMenuItem.getTitleIds(), mCenterMenuItem.getActionIds());
            mCenterMenuPanel.setVisibility(View.VISIBLE);
            switch (LoginHelper.getLoginOption()) { 
            case OPTION_LOGIN:
                mCenterMenuPanel.resetItem(1); 
                break;
            case OPTION_LOGOUT:
                mCenterMenuPanel.resetItem(1); 
                break;
            default:
                break;
            }
            // wm must be set before show and before the caller's wm.addView.
            wm = mParent.getWindowManager();
            mCenterMenuPanel.show(wm);
            // Full screen width, content height, pinned to the bottom center with a transparent
            // format; callers add the panel to the window with these params.
            lp = new WindowManager.LayoutParams(ScreenUtil.getScreenWidth(mParent), WindowManager.LayoutParams.WRAP_CONTENT, 0, 0,
                    WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_DITHER, PixelFormat.TRANSPARENT);
            lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            mCenterMenuPanel.setItemClickListener(mPopupMenuClickListener);
        }
    }
    
    protected View.OnClickListener mPopupMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Item tags must be numeric strings; otherwise parseInt throws NumberFormatException.
            int id = Integer.parseInt(v.getTag().toString());
            switch (id) {
            case 0:
                mCenterMenuPanel.dismiss();
                refresh();
                break;
            case 32:
            case 33:
                // A guide still showing on tab 1 is dismissed before the login screen opens;
                // mRefreshAgent reloads the page once login succeeds.
                if (LocalMainActivity.getInstance().getCurrentTab() == 1 && GuideManager.isShowing()) {
                    GuideManager.instance.dismiss();
                }
                mCenterMenuPanel.dismiss();
                LoginHelper.login(mParent, LoginHelper.getLoginOption(), mRefreshAgent);
                break;
            case 46:
                // The current setting is read before dismissing, then reader and app settings are
                // both switched to the opposite mode.
                boolean isNightModeOpen = AppSettings.isNightMode();
                mCenterMenuPanel.dismiss();
                if (!isNightModeOpen) {
                    ReaderSettings.getInstance().applyNightMode();
                    AppSettings.setNightMode(true);
                } else {
                    ReaderSettings.getInstance().applyDayMode();
                    AppSettings.setNightMode(false);
                }
                break;
            case 85:
                mCenterMenuPanel.dismiss();
                // Without a network only a toast is shown, so the waiting dialog is never opened
                // for a check that cannot run.
                if (!NetworkManager.getInstance().isNetworkAvailable()) {
                    Toast.makeText(mParent, mParent.getString(R.string.network_error_hint), Toast.LENGTH_LONG)
                            .show();
        
                } else {
                    // 显示检查应用升级时的等待框
                    showProgressDialog();
                    // Send checkUpdate request to server.
                    mCheckUpdatePresenter = new AboutPresenter(mParent, mCheckUpdateHandler);
                    mCheckUpdatePresenter.sendRequest((Bundle) null);

                }
                break;
            default:
                break;
            }
        }
    };

    LoginCallback2 mRefreshAgent = new LoginCallback2() {
        @Override
        public void onLoginResult(String statusCode, Handler callbackHandler) {
            // 登录成功后刷新页面
            if ("0".equals(statusCode)) {
                refresh();
            }
        }
    };

    Handler mCheckUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The result code arrives in arg1 and is compared as a string against the server codes
            // below.
            String retcode = String.valueOf(msg.arg1);
            if (null == retcode) {
                return;
            }
            // For these codes the waiting dialog is closed and a session-error dialog opens unless
            // dismissDialogsIfNeeded reports that open dialogs were closed; a later successful
            // retry refreshes the page.
            if (retcode.equalsIgnoreCase("-1") || retcode.equalsIgnoreCase("7071")) {
                dismissDialog();
                if (!ErrorDialogManager.dismissDialogsIfNeeded(mParent)) {
                    new ErrorDialogManager(mParent).handleSessionError(true,
                            retcode, new LoginCallback() {
                        @Override
                        public void resendRequest(boolean loginSuccess) {
                            refresh();
                        }
                    });
                }
            } else if (retcode.equals("-2")) { 
                // The toast text comes from AppConfig's message for this code.
                dismissDialog();
                String failureMsg = AppConfig.getServerResponseMessage(retcode);
                Toast.makeText(mParent, failureMsg, Toast.LENGTH_SHORT).show();
            } else if (retcode.equalsIgnoreCase("7016")) { // 检查应用升级完成，没有可用的升级
                dismissDialog();
                Toast.makeText(mParent, getResources().getString(R.string.help_abort_not_have_update), Toast.LENGTH_SHORT).show();
            } else if (retcode.equalsIgnoreCase("0")) { // 检查应用升级完成，有可用的升级
                // A success code with no response data closes the dialog and stops.
                ResponseData responseData = (ResponseData) msg.obj;
                if (responseData == null) {
                    dismissDialog();
                    return;
                }
                // 解析应答数据，在此仅检查版本信息链接URL
                Register_ClientInfo cltinfo = HttpUtils.parseCheckUpdateResponse(responseData);
                // sendURL is kept in a field because startUpgradeView reads it; a null URL ends
                // the check with no dialog.
                sendURL = cltinfo.getUpdateUrl();
                // 版本信息链接URL无效
                if (null == sendURL) {
                    dismissDialog();
                    return;
                }
                dismissDialog();
                if (cltinfo.isForceUpdate()) { // 强制更新
                    // Dialog type 1 is used for forced updates and 3 for normal ones, passed
                    // through as the UpgradeDialog extra.
                    startUpgradeView(1);
                } else { // 普通更新
                    startUpgradeView(3);
                }
            }
        }
    };

    final void startUpgradeView(int dialogType) {
        Intent intent = new Intent(mParent, UpgradeDialog.class);
        intent.putExtra(UpgradeDialog.EXTRA_DIALOG_TYPE, dialogType);
        intent.putExtra("update_url", sendURL);
        mParent.startActivity(intent);
    }

    final void dismissDialog() {
        // dismiss2 is called only while the dialog is showing, so repeated calls are harmless.
        if (mProgressAlertDialog != null && mProgressAlertDialog.isShowing()) {
            mProgressAlertDialog.dismiss2();
        }
    }

    final void showProgressDialog() {
        mProgressAlertDialog = new LoadingDialog(mParent, false);
        mProgressAlertDialog.setCancelable(false);
        mProgressAlertDialog.show();
    }

    public boolean isMenuShown() {
        // Reads the panel's showing field, so it is false before the first menu build and after
        // clear.
        if ((mCenterMenuPanel != null) && (mCenterMenuPanel.showing)) {
            return true;
        } else {
            return false;
        }
    }

    public void hideMenu() {
        if ((mCenterMenuPanel != null) && (mCenterMenuPanel.showing)) {
            mCenterMenuPanel.dismiss();
        }
    }

    public void showMenu() {
        // Same sequence as the menu-key path: rebuild the panel, then attach it with lp if it has
        // no parent.
        setCenterMenuPanel();
        if (mCenterMenuPanel.getParent() == null) {
            wm.addView(mCenterMenuPanel, lp);
        }
    }

    /**
     * Window params built in setCenterMenuPanel and used for wm.addView; null until the first
     * build and after clear.
     */
    private WindowManager.LayoutParams lp;

    @Override
    public void pullRefreshStart() {
        // A pull gesture is a full refresh with the cache bypassed; the gesture ends in
        // pullRefreshFinish from a load or error callback.
        refresh();
    }

    public void pullRefreshFinish(boolean success) {
        // Null after clear, so late callbacks from a load that is still running do nothing.
        if (mPullRefreshView != null) {
            mPullRefreshView.finishRefresh(success);
        }
    }

    @Override
    public void updatePageVariables(HashMap mappingData) {
        super.updatePageVariables(mappingData);
        if (mParent != null) {
            mDataMap = mappingData;
            mBottomNavigationTabTag = (String) mDataMap.get("BOTTOM_NAVIGATION_VIEW");
        	// Tag "5" marks the listening channel, which makes onPageStarted use the listening
        	// progress bar and show the network notice.
        	mIsListeningChannel = "5"
                    .equals(mBottomNavigationTabTag);
            HashMap variables = (HashMap) mTabVariablesMap.get(mDataMap);
            // A mapping seen for the first time gets defaults: canceled true, so onResume loads
            // it, no forced refresh, and a URL from LoginManager config or the
            // "TOP_NAVIGATION_VIEW" entry.
            if (variables == null) {
                variables = new HashMap();
                variables.put(VARIABLE_TAG_HAS_CANCELED, true);
                variables.put(VARIABLE_TAG_NEED_REFRESH, false);
                if (mIsNewsPaperChannel) { 
                    variables.put(VARIABLE_TAG_URL,
                            LoginManager.getInstance(mParent).getConfig(
                                    mBottomNavigationTabTag));
                } else {
                    variables.put(VARIABLE_TAG_URL,
                            mDataMap.get("TOP_NAVIGATION_VIEW"));
                }
            }
            // Unboxing is safe here because both places that fill this map store Boolean values
            // for these keys.
            mHasCanceled = (Boolean) variables.get(VARIABLE_TAG_HAS_CANCELED);
            mNeedRefresh = (Boolean) variables.get(VARIABLE_TAG_NEED_REFRESH);

            // setUrl ignores an empty or invalid saved URL and keeps the previous mUrl.
            setUrl((String) variables.get(VARIABLE_TAG_URL));
            if ("".equalsIgnoreCase(mUrl) && mIsNewsPaperChannel) { 
                setUrl(LoginManager.getInstance(mParent).getConfig(
                        mBottomNavigationTabTag));
            }
        }
    }

    @Override
    public void savePageVariables() {
        super.savePageVariables();
        // The canceled flag is always stored as true, so a restored tab is always reloaded by
        // onResume: with the cache bypassed if mNeedRefresh was saved as true, cache-first
        // otherwise.
        HashMap variables = new HashMap();
        variables.put(VARIABLE_TAG_HAS_CANCELED, true);
        variables.put(VARIABLE_TAG_NEED_REFRESH, mNeedRefresh);
        if (mIsNewsPaperChannel) { 
            variables
                    .put(VARIABLE_TAG_URL, LoginManager.getInstance(mParent).getConfig(mBottomNavigationTabTag));
        } else {
            // Needs mDataMap from updatePageVariables; before that call this throws
            // NullPointerException.
            variables.put(VARIABLE_TAG_URL, mDataMap.get("TOP_NAVIGATION_VIEW"));
        }
        // Keyed by the current mapping, so the next updatePageVariables with an equal mapping
        // finds this entry.
        mTabVariablesMap.put(mDataMap, variables);
    }

    /**
     *  @Description 埋点事件统计
     *  @param pageId
     *  @param eventId
     */
    private void startTrackOnEvent(final String pageId, final String eventId) {
        // Records one analytics event, with the page id and the event id in that order.
        AnalyticsTracker.getInstance().trackEvent(mParent, pageId,
                eventId);
    }

    private void onKVEventEnd(String pageid, String eventid) {
        AnalyticsTracker.getInstance().onKVEventEnd(mParent, pageid, eventid);
    }

    private void onKVEventStart(String pageid, String eventid) {
        // The current network state is attached as the "netState" value of the event start.
        String netState = NetworkManager.getNetState();
        Logger.info("Ray", netState);
        Map<String, String> map = new HashMap<String, String>();
        map.put("netState", netState); 
        AnalyticsTracker.getInstance().onKVEventStart(mParent, pageid, eventid,
                map);
    }

    @Override
    public void clear() {
        // The timer is cancelled first so that a pending timeout cannot call stopLoading during or
        // after teardown.
        stopTimeoutTimer();
        if (mTimeoutTask != null) {
            mTimeoutTask.cancel();
            mTimeoutTask = null;
        }
        if (mBroadcastReceiver != null) {
            // Unregistering a receiver that is not registered throws IllegalArgumentException;
            // nulling the field makes a second clear skip this.
            mParent.unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
        if (mWebView != null) {
            if (mContentLayout != null) {
                // The web view is detached from its parent before destroy, and loading stops
                // before the WebView is destroyed.
                mContentLayout.removeView(mWebView);
            }
            mWebView.removeAllViews();
            mWebView.stopLoading();
            mWebView.destroy();
            mWebView = null;
        }
        if (mDataMap != null) {
            mDataMap.clear();
            mDataMap = null;
        }

        if (mTabVariablesMap != null) {
            mTabVariablesMap.clear();
            mTabVariablesMap = null;
        }
        if (mProgressBar != null) {
			mProgressBar.clear();
		}
        if (mListenProgressBar != null) {
            mListenProgressBar.clear();
        }
        if (mPullRefreshView != null) {
            mPullRefreshView.release();
            mPullRefreshView.setBackgroundDrawable(null);
            mPullRefreshView = null;
        }
        if (mContentLayout != null) {
            mContentLayout.removeAllViews();
            mContentLayout.setBackgroundDrawable(null);
            mContentLayout = null;
        }
        mUrl = null;
        mBottomNavigationTabTag = null;
        event = null;
        sendURL = null;
        if (null != mCenterMenuPanel) {
            mCenterMenuPanel.clearMenu();
            mCenterMenuPanel = null;
        }
        wm = null;
        lp = null;
        if (mCenterMenuItem != null) {
            mCenterMenuItem.clearMenuItems();
            mCenterMenuItem = null;
        }
        if (mProgressAlertDialog != null) {
            mProgressAlertDialog.release();
            mProgressAlertDialog = null;
        }
        if (null != mCheckUpdatePresenter) {
            mCheckUpdatePresenter.destroy();
            mCheckUpdatePresenter = null;
        }

        mNaviListener = null;
        prevUrl = null;
        mTitleText = null;
        if (mView != null) {
            // The view that showed the last error page may be the same object as mWebView, which
            // is already destroyed above.
            mView.destroy();
            mView = null;
        }
        if (mLogionLoadingHintView != null) {
			mLogionLoadingHintView.release();
			mLogionLoadingHintView = null;
		}
        
        // The superclass cleanup runs last, after every field of this class has been released.
        super.clear();
    }

    @Override
    public String getFocusTab() {
        return null;
    }

    public void setFocusedTab(String tag) {
    }

    public void updateTabs(String currentTab, String flag, String is_tab) {
    }

    public void setOnNavigateListener(MainScreenCallback listener) {
        mNaviListener = listener;
    }

    public void showProgressBar() {
        // Needs mListenProgressBar, which exists only for pages opened from the local main
        // activity. Swapping the chrome client sends progress updates to whichever bar is visible.
        this.mProgressBar.getProgressBar().setVisibility(VISIBLE);
        this.mListenProgressBar.getProgressBar().setVisibility(GONE);
        mWebView.setWebChromeClient(this.mProgressBar.getWebChromeClient());
    }

    public void hideProgressBar() {
        this.mProgressBar.getProgressBar().setVisibility(GONE);
        this.mListenProgressBar.getProgressBar().setVisibility(VISIBLE);
        mWebView.setWebChromeClient(this.mListenProgressBar.getWebChromeClient());
    }

    public ProgressBarImplBlock getProgressView() {
        return mListenProgressBar;
    }

    public WebView getWebView() {
        return mWebView;
    }

    /**
     * 设置mUrl
     * @param url
     */
    public void setUrl(String url) {
        // Empty or invalid URLs are ignored, so mUrl keeps its previous value; for example
        // setUrl("") never clears it.
        if (!TextUtils.isEmpty(url) && FilterWebView.isUrlValide(url)) {
            mUrl = url;
        }
    }

    /**
     * 构建未登录状态下的View
     *
     */
    public void setUnloginView() {
        mUnLoginView = new UnloginMyPageView(mParent, mParent);
        // The pull-refresh view is removed but kept, so setPersonalView can put it back after
        // login.
        removeAllViews();
        addView(mUnLoginView);
    }

    /**
     * 用于用户登录成功后，在个人中心界面刷新可用界面显示
     *
     */
    public void setPersonalView() {
        removeAllViews();
        // Restores the web content hidden by setUnloginView and gives it focus; touch focus is
        // enabled after requestFocus.
        addView(mPullRefreshView);
        mPullRefreshView.requestFocus();
        mPullRefreshView.setFocusableInTouchMode(true);
    }

    /**
     * 隐藏登录中的提示框. 从本地主页面或个人中心启动的页面没有这个提示,直接跳过
     *
     */
   final void hideLoadingHintView() {
        // The same condition as in initView: the hint view was only added for pages not opened
        // from the local main activity or the personal page, so nothing is done for those pages.
        if (!mIsFromLocalMainActivity && !mIsFromPersonalPage) {
            if (null != mLogionLoadingHintView) {
                mLogionLoadingHintView.stopLoading();
                mLogionLoadingHintView.setVisibility(View.GONE);
            }
        }
    }

}
