/*
 * Shows a share page in a web view under a back/forward bar, with a progress bar laid over the
 * page. onCreate builds a form body from the intent's share extras, picks the page URL by run
 * mode, appends the session token and POSTs the body to it. A 45-second Timer starts when a load
 * begins and is stopped by a finished page, an error or a loaded page resource; if it fires, it
 * posts to a main-thread Handler that swaps in the bundled error page. A broadcast receiver,
 * registered in initData and unregistered in onDestroy, reloads the page on a refresh action. The
 * back key is handed to a script in the page instead of closing the activity.
 */
package com.obletec.bplusc.web;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.RunMode;
import com.obletec.bplusc.util.AnalyticsTracker;
import com.obletec.bplusc.util.StringUtils;
import com.obletec.bplusc.web.controls.ProgressBarImplBlock;
import com.obletec.bplusc.web.controls.WebViewBarImplBlock;
import com.norvovik.client.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.util.EncodingUtils;

public class ShareWebPage extends CMActivity {
	
	/**
	 * 45 * 1000 = 45000 milliseconds, the unit Timer.schedule expects.
	 */
	private final int TIME_OUT_DELAY = 45 * 1000;
	private String mSharePageURL;
	JSWebView mWebView;
	ProgressBarImplBlock mProgressBar;
	WebViewBarImplBlock mWebViewBar;
	private LinearLayout mPageContentLayout;
	/**
	 * Set in onCreate and cleared in onDestroy, so Instance() returns null whenever no page is
	 * alive.
	 */
	private static ShareWebPage mSelf;
	/**
	 * POST body; getIntentData appends "&key=value" pairs and initView adds "&revisable=1" before
	 * sending.
	 */
	private String data="backurl=client";
	
	
	@Override
	protected void onCreate(Bundle bundle) {
		// Window features must be requested before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(bundle);
		mSelf = this;
		// initData must run first because initView reads both mSharePageURL and data.
		initData();
		initView();
	}
	
	private void initData(){
		getIntentData();
        if(AppConfig.environment==RunMode.FORMAL){
        	mSharePageURL="http://wap.reader.example/bbc/p/share.jsp?vt=3";
        } else {
        	mSharePageURL="http://203.0.113.10/sns/wap/p/myspace/commonShare.jsp?layout=2";
        }
        
		IntentFilter filter = new IntentFilter(
				"WEB_VIEW_REFRESH_ACTIONcom.norvovik.client");
		// Must stay paired with the unregisterReceiver call in onDestroy.
		registerReceiver(mReceiver, filter);
    }
	
	/**
	 * Each extra is appended only when it is non-null and non-empty, and its value is URL-encoded,
	 * so a share URL "a b&c" becomes "&shareurl=a+b%26c" and cannot split the form.
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		if(intent.getStringExtra("SHARE_CONTENT_SHARE_URL")!=null
				&&intent.getStringExtra("SHARE_CONTENT_SHARE_URL").length()>0){
			data=data+"&shareurl="+encodeParam(intent.getStringExtra("SHARE_CONTENT_SHARE_URL"));
		}
		if(intent.getStringExtra("SHARE_CONTENT_PIC_URL")!=null
				&&intent.getStringExtra("SHARE_CONTENT_PIC_URL").length()>0){
			data=data+"&picurl="+encodeParam(intent.getStringExtra("SHARE_CONTENT_PIC_URL"));
		}
		if(intent.getStringExtra("SHARE_CONTENT_SR")!=null
				&&intent.getStringExtra("SHARE_CONTENT_SR").length()>0){
			data=data+"&sr="+encodeParam(intent.getStringExtra("SHARE_CONTENT_SR"));
		}
		if(intent.getStringExtra("SET_COMMENT_IDS")!=null
				&&intent.getStringExtra("SET_COMMENT_IDS").length()>0){
		}
	}

	/**
	 * UTF-8 is always supported on Android, so the catch, which would send the raw value, is not
	 * expected to run.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	private void initView(){
		mPageContentLayout = new LinearLayout(this);
		mPageContentLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		mPageContentLayout.setOrientation(LinearLayout.VERTICAL);
		mPageContentLayout.setBackgroundResource(R.color.BS_Page_Background);
		
		mWebView = new JSWebView(this);
		mWebView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		mWebView.setBackgroundColor(ColorUtil
				.getColor(R.color.background_color_oct));
		mWebView.setWebViewClient(mWebViewClient);
		
		mWebViewBar = new WebViewBarImplBlock(this, mWebView);
		mProgressBar = new ProgressBarImplBlock(this, mWebView);
		FrameLayout frameLayout = new FrameLayout(this);
		frameLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		frameLayout.addView(mWebView);
		frameLayout.addView(mProgressBar.getProgressBar());
		mPageContentLayout.addView(mWebViewBar.getWebViewBar());
		mPageContentLayout.addView(frameLayout);
		setContentView(mPageContentLayout);
		
		if (AnalyticsTracker.getInstance().enabled) {
		}
		
		// Both possible URLs already carry a query string, so the token is joined with "&"; it
		// travels in the URL, not in the POST body.
		mSharePageURL=mSharePageURL+ "&tokenid="
				+ AppConfig.getSessionToken();
		
		data=data+"&revisable=1";
		// postUrl sends the form body with a POST, which loadUrl cannot do.
		mWebView.postUrl(mSharePageURL,  EncodingUtils.getBytes(data, "utf-8"));
	}
	
	/**
	 * Becomes true on the first onPageFinished and never resets; back handling reads it.
	 */
	private boolean mHasEverSucceeded = false;

	WebViewClient mWebViewClient = new WebViewClient() {// 网页事件默认处理

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true below means the WebView itself never loads these links. "sms:12345"
			// becomes "smsto:12345" (the 4 skips "sms:") for an SMS app; if none exists the
			// exception is swallowed. Links containing "tel:" are neither loaded nor dispatched.
			if (url.indexOf("sms:") != -1) {
				Uri uri = Uri.parse("smsto:" + url.substring(url.indexOf("sms:") + 4));
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				try {
					startActivity(it);
				} catch (android.content.ActivityNotFoundException e) {
				}
			} else if (!url.contains("tel:")) {
				// 该站点的页面不进行跳转，直接显示错误页
				if (url.contains("http://m.portal.example")) {
					view.loadDataWithBaseURL("file:///android_asset/error.html", AppConfig
							.readAssetFile(ShareWebPage.this, "error.html"), "text/html", "utf-8", null);
				} else {
					// Goes through the activity's loadUrl so the timeout starts and cached copies
					// are preferred.
					ShareWebPage.this.loadUrl(url, false);
				}
			}
			return true;
		}

		// startTimeoutTimer does nothing while a timer is pending, so a redirect chain shares one
		// 45-second countdown from its first start.
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			mProgressBar.startLoad();
			// 跳转到空白页时退出此页面
			if(url.contains("about:blank")){
				ShareWebPage.this.finish();
			} else {
				startTimeoutTimer();
			}
		}

		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// cancel() refuses the certificate, so the insecure page is never shown; the local
			// error page replaces it.
			handler.cancel();
			view.loadDataWithBaseURL("file:///android_asset/error.html",
					AppConfig.readAssetFile(ShareWebPage.this, "error.html"), "text/html",
					"utf-8", null);
			view.setBackgroundColor(getResources().getColor(
					R.color.background_color_oct));
			stopTimeoutTimer();
		}

		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			view.loadDataWithBaseURL("file:///android_asset/error.html",
					AppConfig.readAssetFile(ShareWebPage.this, "error.html"), "text/html",
					"utf-8", null);
			view.setBackgroundColor(getResources().getColor(
					R.color.background_color_oct));
			stopTimeoutTimer();
		}

		public void onPageFinished(WebView view, String url) {
			mHasEverSucceeded = true;
			stopTimeoutTimer();

			// The bar buttons are refreshed from the history after every finished page so their
			// images and enabled state match what back/forward can do.
			if (view.canGoBack()) { //回退按钮背景改变
				mWebViewBar.getBack().setBackgroundDrawable(
						ColorUtil
								.getDrawable(R.drawable.browser_button_left_normal));
				mWebViewBar.setBackable(true);
			} else {
				mWebViewBar.getBack().setBackgroundDrawable(
						ColorUtil.getDrawable(R.drawable.browser_button_left_none));
				mWebViewBar.setBackable(false);
			}

			if (view.canGoForward()) { //前进按钮背景改变
				mWebViewBar.getForward().setBackgroundDrawable(
						ColorUtil
								.getDrawable(R.drawable.browser_button_right_normal));
				mWebViewBar.setForwardable(true);
			} else {
				mWebViewBar.getForward().setBackgroundDrawable(
						ColorUtil.getDrawable(R.drawable.browser_button_right_none));
				mWebViewBar.setForwardable(false);
			}
		}

		public void onLoadResource(WebView view, String url) {
			// Once any resource that StringUtils.isPageResource accepts has loaded, the timeout no
			// longer applies to this load.
			if (StringUtils.isPageResource(url)) {
				stopTimeoutTimer();
			}
		}
	};

	/**
	 * Built on the main thread, so handleMessage runs there; the TimerTask runs on the Timer's own
	 * thread, where the WebView must not be touched. The null check covers a timeout arriving
	 * after onDestroy.
	 */
	Handler mTimeoutHandler = new Handler() { // 时间到的处理方法

		@Override
		public void handleMessage(Message msg) {
			if (mWebView != null) {
				mWebView.stopLoading();
				mWebView.loadDataWithBaseURL(
						"file:///android_asset/error.html", 
						AppConfig.readAssetFile(ShareWebPage.this,"error.html"),
						"text/html", 
						"utf-8", 
						null);
				mWebView.setBackgroundColor(getResources().getColor(R.color.background_color_oct));
				mProgressBar.endLoad();
			}
		}
	};

	// 产生一个Timer类对象
	private Timer mTimer;
	// 用于执行任务
	private TimeoutTask mTimeoutTask;

	// 定时器任务类
	class TimeoutTask extends TimerTask {
		public void run() {
			// 向主线程中发送，让主线程中的handler处理超时页面
			Message message = new Message();
			// The handler does not look at what; any message means timeout.
			message.what = 0;
			mTimeoutHandler.sendMessage(message);
		}
	}

	// 开启定时器
	final void startTimeoutTimer() {
		// Only schedules when no timer is pending, so repeated starts never restart the countdown.
		// A cancelled Timer cannot schedule again, hence a new Timer each time.
		if (mTimer == null) {
			// 生成一个Timer对象
			mTimer = new Timer();
			// 产生一个TimeTask对象
			mTimeoutTask = new TimeoutTask();
			// 为mTimer指定执行任务，和延迟时间
			mTimer.schedule(mTimeoutTask, TIME_OUT_DELAY);
		}
	}

	// 结束定时器
	final synchronized void stopTimeoutTimer() {
		if (mTimer != null) {
			// Cancelling drops the pending task; nulling the field lets the next startTimeoutTimer
			// create a fresh Timer.
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
	}
	
	/**
	 * The cache mode set here stays on the WebView for later loads too, for example back
	 * navigation after a no-cache reload.
	 */
	final void loadUrl(String url, boolean bypassCache) {
		if (mWebView != null) {
			startTimeoutTimer();
			if (bypassCache) {
				WebSettings webSettings = mWebView.getSettings();
				webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			} else {
				mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			}
			mWebView.loadUrl(url);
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
		unregisterReceiver(mReceiver);
		// Stops a pending timeout so it cannot post to this activity after it is gone.
		stopTimeoutTimer();
		if (mWebView != null) {
			JSWebView.clearHTTPCache();
			mWebView.stopLoading();
			mWebView.destroy();
			// Cleared so the timeout handler and loadUrl skip the destroyed view.
			mWebView = null;
		}
		mSelf = null;
	}
	
	public static ShareWebPage Instance() {
		return mSelf;
	}

	private boolean mIsKeyDown = false;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and menu are consumed here, and back only records the press; the action happens on
		// key-up.
		boolean consumed = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			mIsKeyDown = true;
			break;

		case KeyEvent.KEYCODE_MENU:
			break;

		default:
			consumed = super.onKeyDown(keyCode, event);
			break;
		}
		return consumed;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean consumned;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// The flag ensures the release belongs to a press seen by this activity. The page is
			// closed when there is no network or no page has ever finished loading. Otherwise the
			// page's c2b_pressGoBack.js is run through a javascript: URL, leaving back navigation
			// to the page.
			if (mIsKeyDown) {
				mIsKeyDown = false;
				if(!NetworkManager.getInstance().isNetworkAvailable()){
					finish();
				}
				
				if(!mHasEverSucceeded){
					finish();
				}
				String js = mWebView.getJavaScript("c2b_pressGoBack.js");
				mWebView.loadUrl("javascript:"+js);
			}
			consumned = true;
		} else {
			consumned = super.onKeyUp(keyCode, event);
		}
		return consumned;
	}

	/**
	 * 监听刷新消息
	 * 
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("WEB_VIEW_REFRESH_ACTIONcom.norvovik.client".equals(action)) {
				// Three cases: after a login flag, the flag is cleared and nothing reloads; after
				// a session timeout, cookies are cleared and a non-empty success URL is loaded
				// bypassing the cache; in all other cases the current page reloads.
				if (mWebView.mLoginB) {
					mWebView.mLoginB = false;
				} else if (mWebView.sessionOut) {
					mWebView.sessionOut = false;
					if ((mWebView.getSuccessUrl() != null)
							&& !(mWebView.getSuccessUrl()
									.equalsIgnoreCase(""))) {
						mWebView.clearCookies(ShareWebPage.this);
						ShareWebPage.this.loadUrl(mWebView.getSuccessUrl(), true);
						
					}
				}else{
					mWebView.reload();
				}
			}
		}
	};
}
