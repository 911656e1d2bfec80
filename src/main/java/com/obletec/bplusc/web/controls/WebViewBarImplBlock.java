/*
 * Builds a title bar of back, forward and close buttons for a WebView and handles their touches.
 * Back and forward react only while their flags are set. On release, each moves the WebView
 * through its history, enables the opposite button, and then asks the WebView whether it can step
 * further the same way to choose its own image and flag. Close finishes BSView when mIsFromBSView
 * is true, and otherwise finishes whichever of ShareWebPage and ExternalWebPage exists.
 * updateUIResource draws all the buttons in their idle look and runs once from initView.
 */
package com.obletec.bplusc.web.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.web.BSView;
import com.obletec.bplusc.web.ExternalWebPage;
import com.obletec.bplusc.web.ShareWebPage;
import com.norvovik.client.R;

public class WebViewBarImplBlock {

	/**
	 * Both start false, so the arrows ignore touches until setBackable/setForwardable or a tap on
	 * the other arrow turns them on.
	 */
	public boolean mBackable = false;
	public boolean mForwardable = false;
	public ImageView mForward;
	public ImageView mBack;
	protected Context mContext;
	protected WebView mWebView;
	protected LayoutInflater mInflater;
	protected RelativeLayout mRelativeLayout;
	public ImageView mClose;// 关闭按钮控件
	private String mClassName;
	/**
	 * Stays true for the three-argument constructor. The two-argument one sets it false, which
	 * sends close to ShareWebPage and ExternalWebPage instead.
	 */
	boolean mIsFromBSView = true;// 是否来自BSView

	public WebViewBarImplBlock(Context context, WebView webView)
	{
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mWebView = webView;
		mIsFromBSView = false;
		initView();
	}

	public WebViewBarImplBlock(Context context, WebView webView, String className)
	{
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mWebView = webView;
		mClassName = className;
		initView();
	}

	private void initView() {
		// Inflated with no parent, so callers must place the view from getWebViewBar themselves.
		// The explicit params give it full width and the top_title_height dimension as its height.
		mRelativeLayout = (RelativeLayout) mInflater.inflate(R.layout.webview_bar, null);
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				(int) mContext.getResources().getDimension(R.dimen.top_title_height));
		mRelativeLayout.setLayoutParams(rl);

		mBack = (ImageView) mRelativeLayout.findViewById(R.id.webview_history_back);
		mForward = (ImageView) mRelativeLayout.findViewById(R.id.webview_history_forward);
		mClose = (ImageView) mRelativeLayout.findViewById(R.id.webview_history_close);// 关闭按钮控件
		mBack.setOnTouchListener(mBackListener);
		mForward.setOnTouchListener(mFowardListener);
		mClose.setOnTouchListener(mCloseListener);

		updateUIResource();	
	}
	public View getWebViewBar() {
		return mRelativeLayout;
	}

	public ImageView getForward() {
		return mForward;
	}

	public ImageView getBack() {
		return mBack;
	}

	public void setForwardable(boolean forwardable) {
		mForwardable = forwardable;
	}

	public void setBackable(boolean backable) {
		mBackable = backable;
	}

	private OnTouchListener mBackListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean ret = false;
			// A disabled back button returns false and leaves the touch unconsumed. When it is
			// enabled, consuming ACTION_DOWN is what makes the later ACTION_UP reach this
			// listener.
			if (mBackable) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mBack.setBackgroundDrawable(ColorUtil
							.getDrawable(R.drawable.browser_button_left_pressed));
					break;
				case MotionEvent.ACTION_UP:
					mWebView.goBack();
					mForward.setBackgroundDrawable(ColorUtil
							.getDrawable(R.drawable.browser_button_right_normal));
					// Forward is enabled outright after going back, without asking canGoForward.
					mForwardable = true;
					// Back stays enabled only while the history still allows another step. For
					// example, after returning to the first page it shows the "none" image and
					// ignores taps.
					if (!mWebView.canGoBack()) {
						mBack.setBackgroundDrawable(ColorUtil
								.getDrawable(R.drawable.browser_button_left_none));
						mBackable = false;
					} else {
						mBack.setBackgroundDrawable(ColorUtil
								.getDrawable(R.drawable.browser_button_left_normal));
						mBackable = true;
					}
					break;
				default:
					break;
				}
				ret = true;
			}
			return ret;
		}
	};

	private OnTouchListener mFowardListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean ret = false;
			if (mForwardable) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mForward.setBackgroundDrawable(ColorUtil
							.getDrawable(R.drawable.browser_button_right_pressed));
					break;
				case MotionEvent.ACTION_UP:
					mWebView.goForward();
					mBack.setBackgroundDrawable(ColorUtil
							.getDrawable(R.drawable.browser_button_left_normal));
					// Mirror of the back listener: a step forward always enables back, and
					// canGoForward decides whether forward stays on.
					mBackable = true;
					if (!mWebView.canGoForward()) {
						mForward.setBackgroundDrawable(ColorUtil
								.getDrawable(R.drawable.browser_button_right_none));
						mForwardable = false;
					} else {
						mForward.setBackgroundDrawable(ColorUtil
								.getDrawable(R.drawable.browser_button_right_normal));
						mForwardable = true;
					}
					break;
				default:
					break;
				}
				ret = true;
			}
			return ret;
		}
	};

	/**
	 * 关闭按钮的触摸监听
	 */
	private OnTouchListener mCloseListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View arg0, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mClose.setBackgroundDrawable(ColorUtil
						.getDrawable(R.drawable.browser_close_press));
				break;
			case MotionEvent.ACTION_UP:
				mClose.setBackgroundDrawable(ColorUtil
						.getDrawable(R.drawable.browser_close_normal));
				if (mIsFromBSView) {
					String activityName = BSView.Instance() != null ? BSView
							.Instance().getmReturnBackActivity() : null;
					if ("CONTINUE_SHARE_TAG".equals(activityName)) {
					}
					// Each Instance() may return null, so it is checked before finish is called.
					if (BSView.Instance() != null) {
						BSView.Instance().finish();
					}

				} else {
					// The two pages are tried independently, so any one that exists is finished.
					if (ShareWebPage.Instance() != null) {
						ShareWebPage.Instance().finish();
					}

					if (ExternalWebPage.Instance() != null) {
						ExternalWebPage.Instance().finish();
					}
				}

				break;
			default:
				break;
			}
			// Unlike the arrows, close consumes every touch, whatever its action.
			return true;
		}
	}; 
	
	/**
	 * Sets only the bar background and the "none" and normal button images. mBackable and
	 * mForwardable are left as they are.
	 */
	public void updateUIResource() {
		RelativeLayout layout = (RelativeLayout) mRelativeLayout.findViewById(R.id.webview_bar_layout);
		layout.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.top_title_bg));
		mBack.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.browser_button_left_none));
		mForward.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.browser_button_right_none));
		mClose.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.browser_close_normal));
	}
}
