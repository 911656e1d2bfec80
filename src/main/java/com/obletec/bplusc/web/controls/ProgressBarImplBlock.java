/*
 * Shows a loading bar for a WebView. The constructor inflates the bar layout, installs a
 * ProgressChromeClient on the WebView and creates a ProgressHandler, each given this object.
 * startLoad shows the bar and schedules a fresh ProgressTimerTask on a new Timer. endLoad cancels
 * the timer, zeroes both counters and hides the bar. clear detaches the chrome client and drops
 * every view, timer and handler reference.
 */
package com.obletec.bplusc.web.controls;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.norvovik.client.R;

import java.util.Timer;

public class ProgressBarImplBlock {

	protected LayoutInflater mInflater;
	protected Context mContext;
	protected LinearLayout mLinearLayout;
	protected ProgressBar mProgressBar;
	public WebChromeClient mWebChromeClient;
	protected WebView mWebView;

	/**
	 * Value that virtualProcess takes at the start of every load, so each run begins at 5, not 0.
	 */
	private final int DEFAULT_PROGRESS = 5;

	int virtualProcess = 0;
	int actualProgress = 0;
	Timer mTimer = null;
	Handler mHandler = null;

	public ProgressBarImplBlock(Context context, WebView webView)
	{
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mWebView = webView;

		initView();
	}
	private void initView() {

		// Inflated with no parent, so the bar shows only once a caller adds the view from
		// getProgressBar to a layout.
		mLinearLayout = (LinearLayout) mInflater.inflate(R.layout.webview_progress_bar, null);
		mProgressBar = (ProgressBar) mLinearLayout.findViewById(R.id.webview_progress_bar);
		mProgressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.browser_progress));

		mWebChromeClient = new ProgressChromeClient(this);
		mWebView.setWebChromeClient(mWebChromeClient);

		mHandler = new ProgressHandler(this);
	}

	final void setProgress() {

		// A cancelled Timer can't be scheduled again, so a running one is stopped here and a new
		// one built below. Without this, a second startLoad would leave two tasks running.
		if (mTimer != null) {
			virtualProcess = 0;
			mTimer.cancel();
		}
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
		virtualProcess = DEFAULT_PROGRESS;
		mTimer = new Timer();
		// The task first runs after 100 ms, then every 20 ms until endLoad or clear cancels the
		// timer.
		mTimer.schedule(new ProgressTimerTask(this), 100, 20);
	}

	public void startLoad() {

		setProgress();
	}

	/** The loading is over: the progress stops and the bar goes away. */
	public void endLoad() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		virtualProcess = 0;
		actualProgress = 0;
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.GONE);
		}
	}

	public View getProgressBar() {
		return mLinearLayout;
	}

	public WebChromeClient getWebChromeClient() {
		return mWebChromeClient;
	}

	public void clear() {

		mContext = null;
		mInflater = null;
		if (mLinearLayout != null) {
			mLinearLayout.removeAllViews();
			mLinearLayout.setBackgroundDrawable(null);
			mLinearLayout = null;
		}
		if (mProgressBar != null) {
			mProgressBar.setBackgroundDrawable(null);
			mProgressBar.setProgressDrawable(null);
			mProgressBar = null;
		}
		if (mWebView != null) {
			mWebView.setWebChromeClient(null);
			mWebView = null;
		}
		mWebChromeClient = null;

		if (null != mTimer) {
			mTimer.cancel();
			mTimer = null;
		}
		mHandler = null;
	}
}
