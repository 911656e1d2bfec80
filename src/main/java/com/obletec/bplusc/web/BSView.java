/*
 * Shows a web page whose URL either comes straight from an intent extra or is fetched from the
 * server by one of several presenters, and hosts it in a JSWebView under a navigation bar and a
 * progress bar. onCreate reads the intent extras, then either calls initView with the given URL or
 * calls sendRequest, whose presenter replies come back to mHandler, where a usable URL again leads
 * to initView. A static mSelf keeps the newest instance, finishing any earlier one, and the
 * WebViewClient reaches the bar through it. A single 45-second Timer is started around page loads
 * and posts to mTimeoutHandler, which closes the activity unless a finished page, an error or a
 * page resource stops the timer first. The back key finishes the activity only on a matched
 * down/up pair.
 */
package com.obletec.bplusc.web;

import android.content.Context;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.layout.ErrorDialogManager;
import com.obletec.bplusc.presenter.BlockLinkPresenter;
import com.obletec.bplusc.presenter.ConfigPresenter;
import com.obletec.bplusc.presenter.PersonalLinkPresenter;
import com.obletec.bplusc.presenter.WeiboListPresenter;
import com.obletec.bplusc.presenter.model.BindWeiboRsp;
import com.obletec.bplusc.presenter.model.GetPersonalLinkListRsp;
import com.obletec.bplusc.presenter.parser.BindWeiboParser;
import com.obletec.bplusc.presenter.parser.ParamsParser;
import com.obletec.bplusc.presenter.parser.PersonalLinkParser;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.util.AnalyticsTracker;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtils;
import com.obletec.bplusc.view.LoadingDialog;
import com.obletec.bplusc.web.controls.ProgressBarImplBlock;
import com.obletec.bplusc.web.controls.WebViewBarImplBlock;
import com.norvovik.client.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 网页链接处理页面：根据请求得到的链接加载网页，并可从网页跳转至阅读页。
 */
public class BSView extends CMActivity implements
		JSWebView.JsObserver
{

	// 返回结果
	public static final int RESULT_CANCEL = Activity.RESULT_FIRST_USER;

	/**
	 * Set when a recharge URL is loaded or the user presses back on a payment link. RESULT_ERROR
	 * is set when that URL cannot be obtained. Since RESULT_FIRST_USER is 1, the codes are 1, 2, 3
	 * and 4 (RESULT_CONTINUEAFTERCHARGE), so none clashes with the platform's -1 and 0.
	 */
	public static final int RESULT_OK = Activity.RESULT_FIRST_USER + 1;

	public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER + 2;

	// 分享
	public static final String FROM_SHARE_TAG = "FROM_SHARE_TAG";

	// 评论
	public static final String FROM_COMMENT_TAG = "FROM_COMMENT_TAG";

	// 推荐
	public static final String FROM_RECOMMEND_TAG = "FROM_RECOMMEND_TAG";

	/**
	 * Extra key whose value is stored in mClassName and handed to WebViewBarImplBlock.
	 */
	public static final String BIND_FROM_TAG = "BIND_FROM_TAG";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView further down, otherwise the platform rejects the window
		// feature.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Keeps at most one instance registered in mSelf: an earlier instance is finished and this
		// one replaces it, and this instance's result is preset to RESULT_CANCEL.
		if (null != mSelf && mSelf != this) {
			setResult(RESULT_CANCEL);
			if (null != mSelf)
				mSelf.finish();
			mSelf = null;
		}
		mSelf = this;
		
		// finish() only takes effect after onCreate returns, so the rest of this method still
		// runs.
		if(!NetworkManager.getInstance().isLoggedIn()){
			setResult(RESULT_CANCEL);
			finish();
		}

		// Set to 1 while the activity is alive and reset to 0 in onDestroy; other code reads it
		// through status().
		status = 1;
		// The loading dialog has to exist before sendRequest, which shows it.
		initDialog();
		// Root FrameLayout holding a vertical LinearLayout; initView later appends the bar and the
		// web container to mPageContentLayout.
		FrameLayout mainLayout = new FrameLayout(this);
		mPageContentLayout = new LinearLayout(this);
		mPageContentLayout.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		mPageContentLayout.setOrientation(LinearLayout.VERTICAL);
		mPageContentLayout.setBackgroundResource(R.color.BS_Page_Background);
		mainLayout.addView(mPageContentLayout);
		setContentView(mainLayout);

		// Must run before the branch below, because mDirectLoading and every request parameter
		// come from these extras.
		getIntentData();
		// Direct mode needs a non-empty LOADING_URL_TAG; a null or empty value shows a toast and
		// closes the page.
		if (mDirectLoading) {
			if (getIntent().getStringExtra("LOADING_URL_TAG") != null
					&& !getIntent().getStringExtra("LOADING_URL_TAG")
							.equalsIgnoreCase(""))
				initView(getIntent().getStringExtra("LOADING_URL_TAG"));
			else {
				Toast.makeText(this, getString(R.string.webview_get_url_fail),
						Toast.LENGTH_LONG).show();
				finish();
			}
		} else
			sendRequest();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels any pending TimeoutTask so it cannot post to mTimeoutHandler after destruction.
		stopTimeoutTimer();
		if (mWebView != null) {
			mWebView = null;
		}
		status = 0;

	}

	private void initDialog() {
		mProgressDialog = new LoadingDialog(this, false);
		mProgressDialog.onShow();

		// Any dismissal reported to this listener sets mIsCancel, which makes mHandler drop later
		// presenter replies until sendRequest clears the flag again.
		mProgressDialog.getDialog().setOnDismissListener(new OnDismissListener()
		{

			@Override
			public void onDismiss(DialogInterface arg0) {
				mProgressDialog.dismiss2();
				mIsCancel = true;
			}
		});
	}

	/**
	 * Missing int extras default to -1 (meaning "not requested") or 0 for style. getStringExtra
	 * returns null for an absent key, so the SHARE_SINA default of mWeiboList is replaced by null
	 * whenever WEIBO_LIST_TAG is missing.
	 */
	private void getIntentData() {
		mBlockId = getIntent().getStringExtra("blockID");
		mLinkType = getIntent().getIntExtra("LINK_TYPE", -1);
		mWeiboList = getIntent().getStringExtra("WEIBO_LIST_TAG");
		mPersonalLinkType = getIntent()
				.getStringExtra("PERSONAL_LINK_TYPE");
		mPersonalLinkDes = getIntent().getStringExtra(
				"PERSONAL_LINK_DESCRIPTION");
		mReturnBackActivity = getIntent()
				.getStringExtra("CONTINUE_SHARE_TAG");

		mContent = getIntent().getStringExtra("CONTENT_TAG");
		mContentID = getIntent().getStringExtra("CONTENT_ID_TAG");
		mBookName = getIntent().getStringExtra("BOOKNAME_TAG");
		mPaymentLinkType = getIntent().getIntExtra("PAYMENT_LINK_TYPE", -1);
		mStyle = getIntent().getIntExtra("style", 0);
		mDirectLoading = getIntent().getBooleanExtra("DIRECT_LOADING_TAG", false);
		mChannel = getIntent().getStringExtra("CHANGE_TITLE");
		mClassName = getIntent().getStringExtra(BIND_FROM_TAG);
	}

	/**
	 * The first source that is set wins, checked in this order: weibo list, personal link type,
	 * block link type, payment link type. Replies land in mHandler, where cases 26, 27 and 29
	 * handle the weibo, personal-link and recharge-config answers.
	 */
	final void sendRequest() {
		mIsCancel = false;
		mProgressDialog.show();
		if (mWeiboList != null) {
			WeiboListPresenter mWeiboListPresenter = new WeiboListPresenter(
					mSelf, mHandler);
			Bundle args = new Bundle();
			args.putString("type", mWeiboList);
			mWeiboListPresenter.sendRequest(args);
		} else if (mPersonalLinkType != null) {
			PersonalLinkPresenter mPersonalLinkPresenter = new PersonalLinkPresenter(
					mSelf, mHandler);
			mPersonalLinkPresenter.sendRequest((Bundle) null);
		} else if (mLinkType != -1) {
			BlockLinkPresenter mBlockLinkPresenter = new BlockLinkPresenter(
					mSelf, mHandler);
			Bundle params = new Bundle();
			params.putInt("type", mLinkType);
			params.putString("objectId", mBlockId);
			mBlockLinkPresenter.sendRequest(params);
		} else if (mPaymentLinkType != -1) {
			ConfigPresenter mPayLinkPresenter = new ConfigPresenter(
					mSelf, mHandler);
			// Asks for one config key; case 29 in mHandler reads the same key back from the parsed
			// map.
			ArrayList<String> keys = new ArrayList<String>();
			keys.add("pub_rechargeable_bc_id");
			Bundle args = new Bundle();
			args.putStringArrayList("keys", keys);
			mPayLinkPresenter.sendRequest(args);
		} else {
			// 错误
			dismissDialog();
			finish();
		}
	}

	/**
	 * Called once per activity: either from onCreate in direct mode, or from mHandler once a URL
	 * has been resolved.
	 */
	final void initView(final String url) {
		mWebView = new JSWebView(this);
		mWebView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		mWebView.setBackgroundColor(getResources().getColor(
				R.color.background_color_oct));
		mWebView.setJsObserver(this);

		// The bar and the progress bar both wrap the same mWebView, so they must be built after
		// it.
		mWebViewBar = new WebViewBarImplBlock(this, mWebView, mClassName);
		mProgressBar = new ProgressBarImplBlock(this, mWebView);

		AnalyticsTracker.init();
		if (AnalyticsTracker.enabled) {
		}

		// The progress bar is added after the web view inside a FrameLayout, so it is drawn on top
		// of the page.
		FrameLayout webContainer = new FrameLayout(this);
		webContainer.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		webContainer.addView(mWebView);
		webContainer.addView(mProgressBar.getProgressBar());

		mPageContentLayout.addView(mWebViewBar.getWebViewBar());
		mPageContentLayout.addView(webContainer);

		// The timer starts before the first load so that a page which never reports any progress
		// still times out.
		startTimeoutTimer();
		mWebView.loadUrl(url);
		mWebView.setWebViewClient(mWebViewClient);
	}

	/**
	 * 45000 ms, i.e. 45 seconds, from timer start until mTimeoutHandler closes the page.
	 */
	private final int TIME_OUT_DELAY = 45000;
	// 超时定时器
	private Timer mTimer;

	// 超时定时器任务
	private TimeoutTask mTimeoutTask;

	/**
	 * Does nothing while a timer is already pending, so repeated onPageStarted calls do not push
	 * the deadline back. A new 45 s window opens only after stopTimeoutTimer has cleared mTimer.
	 */
	final void startTimeoutTimer() {
		if (mTimer == null) {
			mTimer = new Timer();
			mTimeoutTask = new TimeoutTask();
			mTimer.schedule(mTimeoutTask, TIME_OUT_DELAY);
		}
	}

	/**
	 * A cancelled Timer cannot schedule again, so the field is nulled to let startTimeoutTimer
	 * create a fresh one.
	 */
	final synchronized void stopTimeoutTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
	}

	public WebViewBarImplBlock getBar() {
		return mWebViewBar;
	}

	/**
	 * Runs on the Timer's background thread, so it only posts arg1 = -2 to mTimeoutHandler, which
	 * does the UI work on the handler's thread.
	 */
	final class TimeoutTask extends TimerTask
	{
		@Override
		public void run() {
			Message timeoutMsg = new Message();
			timeoutMsg.arg1 = -2;
			mTimeoutHandler.sendMessage(timeoutMsg);
		}
	};

	/**
	 * Catches in-page navigation and ties page-load events to the timeout timer.
	 */
	WebViewClient mWebViewClient = new WebViewClient()
	{

		// 对网页中超链接按钮的响应
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Logger.d("BSView", "the url loading is -- " + url);

			// Any navigation enables the bar's back button and disables forward, working through
			// the static instance.
			if (BSView.Instance() != null
					&& BSView.Instance().getBar() != null) {
				BSView.Instance().getBar().mBack
						.setBackgroundResource(R.drawable.browser_button_left_normal);
				BSView.Instance().getBar().mBackable = true;

				BSView.Instance().getBar().mForward
						.setBackgroundResource(R.drawable.browser_button_right_none);
				BSView.Instance().getBar().mForwardable = false;
			}

				
				// 短信链接交给系统发送短信
				if (url.indexOf("sms:") != -1) {
					
					// Everything after "sms:" becomes the recipient, e.g. "sms:123" gives
					// "smsto:123", which is handed to the system messaging app.
					Uri parse = Uri.parse("smsto:"
							+ url.substring(url.indexOf("sms:") + 4));
					
					Intent intent = new Intent(
							Intent.ACTION_SENDTO,
							parse);
					// When no app can handle the intent, the exception is swallowed and the page
					// stays as it is.
					try {
						startActivity(intent);
					} catch (android.content.ActivityNotFoundException e) {
					}
	    
				
				} else if (url.contains("tel:")) 
					{
	        
				} else if (url.contains("http://m.portal.example")) {
		
				// URLs on this host are replaced by the bundled error.html asset instead of being
				// loaded.
				view.loadDataWithBaseURL("file:///android_asset/error.html",
						AppConfig.readAssetFile(BSView.this, "error.html"),
						"text/html", "utf-8", null);
		
			} else if (url.contains("wml/l/readbook.jsp")) {
			
				// Reader links open BookReader with ids taken from the query, e.g.
				// "readbook.jsp?bid=12&cid=5" gives content "12", catalog "" and chapter "5". The
				// activity then finishes.
				mContentID = getKeywordString(url, "bid=");
				mCatalogID = getKeywordString(url, "nid=");
				mChapterID = getKeywordString(url, "cid=");
				Intent intent = new Intent(mSelf, BookReader.class);
				intent.putExtra("CONTENT_ID_TAG", mContentID);
				intent.putExtra("CATALOG_ID_FLAG", mCatalogID);
				intent.putExtra("CHAPTER_ID_TAG", mChapterID);
				intent.putExtra("CHAPTER_NUM_TAG", offset);
				intent.putExtra("BSVIEW_FLAG", true);
				intent.putExtra("PAGE_ID_TAG", mPageId);
				intent.putExtra("BLOCK_ID_TAG", mBlockId);
				startActivity(intent);
				finish();
			} else {
				// Any other URL loads in the same view. Returning true below tells the WebView
				// that the navigation has already been handled here.
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Loading about:blank closes the activity; any other page (re)starts the timeout,
			// which does nothing if a timer is already pending.
			mProgressBar.startLoad();
			if (url.contains("about:blank")) {
				finish();
			} else {
				startTimeoutTimer();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			stopTimeoutTimer();
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// SSL errors cancel the load instead of proceeding, and the timer is stopped so the
			// page does not also time out.
			handler.cancel();
			stopTimeoutTimer();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Shows the bundled error page in place of the failed page and resets the background
			// colour.
			view.loadDataWithBaseURL("file:///android_asset/error.html",
					AppConfig.readAssetFile(BSView.this, "error.html"),
					"text/html", "utf-8", null);
			view.setBackgroundColor(getResources().getColor(
					R.color.background_color_oct));
			stopTimeoutTimer();
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			// A resource that StringUtils.isPageResource accepts counts as progress and stops the
			// timeout.
			if (StringUtils.isPageResource(url)) {
				stopTimeoutTimer();
			}
		}
	};

	// 网页超时动作
	Handler mTimeoutHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Acts only on arg1 -2, the code TimeoutTask posts: it stops loading, ends the
			// progress bar, shows network error -2 and finishes.
			if (msg != null) {
				String errorCode = String.valueOf(msg.arg1);
				if (errorCode != null && errorCode.equals("-2")) {
					if (mWebView != null) {
						mWebView.stopLoading();
					}
					if (mProgressBar != null) {
						mProgressBar.endLoad();
					}
					stopTimeoutTimer();
					dismissDialog();
					AppConfig.showNetWorkError(BSView.this, -2);
					finish();
				}
			}
		}

	};

	/**
	 * dismiss2 is called only when the dialog is showing, so this is safe to call repeatedly.
	 */
	final void dismissDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss2();
		}
	}

	/**
	 * Receives presenter replies: arg1 carries the result code (turned into a string, so it is
	 * never null), what carries the request kind, and obj carries a ResponseData. Replies are
	 * ignored once the loading dialog has been dismissed.
	 */
	public Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String errorCode = String.valueOf(msg.arg1);
			if (mIsCancel)
				return;
			if (errorCode == null)
				return;

			if (errorCode.equalsIgnoreCase("-1")
					|| errorCode.equalsIgnoreCase("7071"))
			{
				dismissDialog();
				// A new session-error dialog is built only when dismissDialogsIfNeeded returns
				// false; its retry action runs sendRequest again with the same intent data.
				if (!ErrorDialogManager.dismissDialogsIfNeeded(BSView.this)) {
					ErrorDialogManager errorDialogManager = new ErrorDialogManager(
							BSView.this);
					errorDialogManager.handleSessionError(true, errorCode,
							new IActionHandler()
							{
								@Override
								public void handleAction(Context context,
										boolean needjump, Bundle args) {
									sendRequest();
								}
							});
				}
			} else if (errorCode.equals("-2")) {
				dismissDialog();
				String errorMsg = AppConfig.getServerResponseMessage(errorCode);
				if (errorMsg != null && !errorMsg.equals("")) {
					Toast.makeText(BSView.this, errorMsg, Toast.LENGTH_SHORT)
							.show();
				}
				finish();
			} else {

				switch (msg.what) {
				// 微博绑定链接
				case 26: {
					dismissDialog();
					if (errorCode.equalsIgnoreCase("0")) {
						try {
							ResponseData rsp = (ResponseData) msg.obj;
							if (rsp != null) {
								BindWeiboParser parser = new BindWeiboParser(
										rsp);
								BindWeiboRsp weiboRsp = parser.parse();
								if (weiboRsp != null) {
									String loadUrl = weiboRsp.getUrl();
									initView(loadUrl);
								}
							}
						} catch (Exception e) {
							mErrorDialog = new ErrorDialogManager(BSView.this);
							mErrorDialog.showRetryPrompt(false);
							e.printStackTrace();
						}
					} else if (errorCode.equalsIgnoreCase("2051")) {
						Toast.makeText(
								BSView.this,
								BSView.this.getString(R.string.server_response_2051),
								Toast.LENGTH_LONG).show();
						finish();
					} else {
						String errorMsg = AppConfig
								.getServerResponseMessage(errorCode);
						if (errorMsg != null && !"".equals(errorMsg.trim())
								&& !"null".equalsIgnoreCase(errorMsg)) {
							Toast.makeText(BSView.this, errorMsg,
									Toast.LENGTH_SHORT).show();

						}
						finish();
					}
					break;
				}
				// 个人链接
				case 27: {
					dismissDialog();
					if (errorCode.equalsIgnoreCase("0")) {
						try {
							ResponseData rsp = (ResponseData) msg.obj;
							if (rsp != null) {
								PersonalLinkParser parser = new PersonalLinkParser();
								// The parsed list is kept in mPersonalLink, which getLoadUrl then
								// searches.
								mPersonalLink = parser.parse(rsp);
								if (mPersonalLink != null) {
									String loadUrl = getLoadUrl();
									if (!loadUrl.equalsIgnoreCase(""))
										initView(loadUrl);
									else {
										Toast.makeText(
												BSView.this,
												getString(R.string.webview_get_url_fail),
												Toast.LENGTH_LONG).show();
										finish();
									}
								}
							}
						} catch (Exception e) {
							mErrorDialog = new ErrorDialogManager(BSView.this);
							mErrorDialog.showRetryPrompt(false);
							e.printStackTrace();
						}
					}else{
						String errorMsg = AppConfig
						.getServerResponseMessage(errorCode);
				if (errorMsg != null && !"".equals(errorMsg.trim())
						&& !"null".equalsIgnoreCase(errorMsg)) {
					Toast.makeText(BSView.this,
							errorMsg, Toast.LENGTH_SHORT).show();

				}
				finish();
					}
					break;
				}

				// 充值链接配置
				case 29: {
					dismissDialog();
					if (errorCode.equalsIgnoreCase("0")) {
						try {
							ResponseData rsp = (ResponseData) msg.obj;
							if (rsp != null) {
								ParamsParser parser = new ParamsParser();
								String loadUrl = (String) parser.parse(rsp)
										.get("pub_rechargeable_bc_id");
								// Appends fsrc=3 unless it is already present: "x" becomes
								// "x?fsrc=3", "x?a=1" becomes "x?a=1&fsrc=3", and "x?" becomes
								// "x?fsrc=3".
								if (loadUrl != null && !loadUrl.contains("fsrc="))
								{
									if (!loadUrl.contains("?"))
										loadUrl += "?fsrc=3";
									else if (!loadUrl.endsWith("?"))
										loadUrl += "&fsrc=3";
									else
										loadUrl += "fsrc=3";
								}
								if (loadUrl != null) {
									initView(loadUrl);
									if (mPaymentLinkType != -1)
										setResult(RESULT_OK);
								} else {
									Toast.makeText(
											BSView.this,
											getString(R.string.webview_get_url_fail),
											Toast.LENGTH_LONG).show();
									if (mPaymentLinkType != -1)
										setResult(RESULT_ERROR);
									finish();
								}
							}
						} catch (Exception e) {
							mErrorDialog = new ErrorDialogManager(BSView.this);
							mErrorDialog.showRetryPrompt(false);
							e.printStackTrace();
						}
					} else {
						String errorMsg = AppConfig
								.getServerResponseMessage(errorCode);
						if (errorMsg != null && !"".equals(errorMsg.trim())
								&& !"null".equalsIgnoreCase(errorMsg)) {
							Toast.makeText(BSView.this, errorMsg,
									Toast.LENGTH_SHORT).show();
						}
						if (mPaymentLinkType != -1)
							setResult(RESULT_ERROR);
						finish();
					}
					break;
				}
				}
			}
		}
	};

	static BSView mSelf;

	/**
	 * Scans every entry without breaking, so the last match wins, and returns "" when nothing
	 * matches. For type "0" an entry matches only if its description also contains
	 * mPersonalLinkDes; for any other type, matching the link type is enough.
	 */
	final String getLoadUrl() {
		String url = "";
		for (int i = 0; i < mPersonalLink.size(); i++) {
			if (((GetPersonalLinkListRsp) mPersonalLink.get(i)).getLinkType()
					.equalsIgnoreCase(mPersonalLinkType)) {
				if (mPersonalLinkType.equalsIgnoreCase("0")) {
					if (((GetPersonalLinkListRsp) mPersonalLink.get(i)).getDescription()
							.contains(mPersonalLinkDes))
						url = ((GetPersonalLinkListRsp) mPersonalLink.get(i))
								.getUrl();
				} else
					url = ((GetPersonalLinkListRsp) mPersonalLink.get(i)).getUrl();
			}
		}
		return url;
	}

	/**
	 * The search starts at the first '?' (an index of -1 acts as 0 when there is none). The value
	 * runs to the next '&' or to the end, e.g. "a.jsp?bid=7&nid=3" gives "7" for "bid=" and "3"
	 * for "nid=", and "" when the key is absent.
	 */
	final String getKeywordString(String url, String keyword) {
		int questionmark = -1;
		if (url.indexOf("?") != -1)
			questionmark = url.indexOf("?");
		String value = "";
		if (url.indexOf(keyword, questionmark) != -1) {
			int index = url.indexOf(keyword, questionmark);
			index += keyword.length();
			int temp;
			if ((temp = url.indexOf("&", index)) != -1)
				value = url.substring(index, temp);
			else
				value = url.substring(index, url.length());
		} else
			value = "";
		return value;
	}

	ProgressBarImplBlock mProgressBar;

	private WebViewBarImplBlock mWebViewBar;

	JSWebView mWebView;

	private int status;

	public static BSView Instance() {
		return mSelf;
	}

	public int status() {
		return status;
	}

	ErrorDialogManager mErrorDialog;

	/**
	 * Set when the loading dialog is dismissed and cleared at the start of sendRequest; while
	 * true, mHandler ignores replies.
	 */
	boolean mIsCancel = false;

	private final String SHARE_SINA = "2";
	private String mWeiboList = SHARE_SINA;
	private String mPersonalLinkType;
	private String mPersonalLinkDes;
	private String mReturnBackActivity;
	private String mContent;
	String mContentID;
	String mCatalogID;
	String mChapterID;
	private String mBookName;
	String mBlockId;
	/**
	 * Default page id passed to BookReader as PAGE_ID_TAG; this class never changes it.
	 */
	String mPageId = "-99";
	private int mLinkType;
	int mPaymentLinkType;
	private int mStyle;
	int offset = 0;
	private boolean mDirectLoading;

	private LoadingDialog mProgressDialog;

	ArrayList mPersonalLink;

	private LinearLayout mPageContentLayout;

	private String mChannel;
	private String mClassName;
	
	/**
	 * Only continueTasksAfterCharge is handled: it returns RESULT_CONTINUEAFTERCHARGE (4) and
	 * closes the page. Every other action is ignored.
	 */
	@Override
	public void handleJSCallback(BPlusCWebView.Actions action, Bundle args) {
		switch (action) {
		case continueTasksAfterCharge:
			setResult(RESULT_CONTINUEAFTERCHARGE);
			finish();
			break;

		default:
			break;
		}
	}

	public static final int RESULT_CONTINUEAFTERCHARGE = 4;

	private boolean mIsKeyDown = false;

	/**
	 * Back is always consumed on key down and only marks the press. It does not step back through
	 * web history.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK ) {// 判断按下的键，不作处理，防止长按时的多次退出
				mIsKeyDown = true;
			}
			return true;

		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 确保不能被长时间点击到而多次调用返回方法。仅拦截返回事件。
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// An up event with no matching down in this activity (for example, when the down went to
		// an earlier screen) is consumed and ignored.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)) {
			if (mIsKeyDown) {
				mIsKeyDown = false;
				// 该返回事件是按下状态抬起，执行之
				if ("CONTINUE_SHARE_TAG".equals(mReturnBackActivity)) {
				}
				if (mPaymentLinkType != -1)
					setResult(RESULT_OK);
				finish();
			}
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	/**
	 * These getters expose extras captured in getIntentData and are null when the extra was
	 * absent. mContentID can also be overwritten when a reader link is followed.
	 */
	public String getmWeiboList() {
		return mWeiboList;
	}

	public String getmReturnBackActivity() {
		return mReturnBackActivity;
	}

	public String getmChannel() {
		return mChannel;
	}

	public String getmContent() {
		return mContent;
	}

	public String getmContentID() {
		return mContentID;
	}

	public String getmBookName() {
		return mBookName;
	}

	public int getmStyle() {
		return mStyle;
	}

}
