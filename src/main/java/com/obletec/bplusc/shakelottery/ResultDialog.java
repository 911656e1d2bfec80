/*
 * Shows the page at the "URL" intent extra inside a non-cancelable ShakeDialog, and finishes the
 * activity when that extra is missing or empty. onCreate reads the URL, registers refreshReceiver
 * for three broadcast actions and builds the dialog with its web view; onResume then starts the
 * first load. Every load goes through loadResultPage, which starts a single 45-second Timer that
 * cancelTimeout stops, picks a cache mode and shows a fresh LoadingDialog. The flags needRefresh
 * and reloadOnResume decide whether a resume loads again, and onDestroy unregisters the receiver
 * and releases the web view, dialog and views.
 */
package com.obletec.bplusc.shakelottery;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.util.AnalyticsTracker;
import com.obletec.bplusc.view.LoadingDialog;
import com.obletec.bplusc.web.JSWebView;
import com.obletec.bplusc.web.controls.ProgressBarImplBlock;
import com.norvovik.client.R;

import java.util.Timer;

public class ResultDialog extends CMActivity {
	/**
	 * Delay in milliseconds before TimeoutTask runs, which is 45 seconds after startTimeout
	 * schedules it.
	 */
	private final int timeoutMillis = 45000;
	JSWebView webView;
	ShakeDialog shakeDialog;
	private RelativeLayout closeLayout;
	private ImageView titleImage;
	private Button closeButton;
	private TimeoutTask timeoutTask;
    boolean loading = false;
    ProgressBarImplBlock progressBar;

    public LoadingDialog loadingController;

	private LinearLayout contentLayout;

	/**
	 * True only until the first loadResultPage call, so the first onResume loads the page;
	 * loadResultPage resets both this flag and needRefresh to false.
	 */
	boolean reloadOnResume = true;
	boolean needRefresh = false;
	boolean loaded = false;

	private String resultUrl;

    private boolean dialogShown = false;

    private Timer timer;

    private int dialogHeight = 0;

    protected View.OnClickListener closeListener = new CloseClickListener(this);

    WebViewClient webViewClient = new DialogWebViewClient(this);

    Handler handler = new DialogHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Calling finish() inside readUrlFromIntent does not return from onCreate, so the receiver
        // registration and dialog building below still run.
        readUrlFromIntent();

        IntentFilter filter = new IntentFilter("WEB_VIEW_REFRESH_ACTIONcom.norvovik.client");
        filter.addAction("CHANGE_CITY_REFRESH_ACTIONcom.norvovik.client");
        filter.addAction("VOICESEARCH");
        // Registered here and unregistered in onDestroy, so the two calls must stay paired.
        registerReceiver(refreshReceiver, filter);

        showResultDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();

        webView.onResume();
        // needRefresh takes priority and forces a no-cache reload; otherwise the first resume
        // loads with cache allowed, and later resumes load nothing because loadResultPage cleared
        // both flags.
        if(needRefresh){
            loadResultPage(resultUrl, true);

        }else if (reloadOnResume) {
            loadResultPage(resultUrl, false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    private BroadcastReceiver refreshReceiver = new ResultReceiver(this);


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any pending timeout before the web view it belongs to is destroyed.
        cancelTimeout();

        this.unregisterReceiver(refreshReceiver);
        JSWebView.clearHTTPCache();
        webView.clearCookies(this);
        webView.stopLoading();
    	webView.destroy();
    	webView = null;
    	progressBar = null;

    	if (shakeDialog != null) {
        	shakeDialog.dismiss();
    		shakeDialog.release();
        	shakeDialog = null;
    	}

    	if (loadingController != null) {
    	    loadingController = null;
    	}
    	if (contentLayout != null) {
    		contentLayout.removeAllViews();
    		contentLayout.setBackgroundDrawable(null);
    		contentLayout = null;
    	}

    	if(titleImage != null) {
    		titleImage.setBackgroundDrawable(null);
    		titleImage = null;
    	}
    	if (closeLayout != null) {
    		closeLayout.removeAllViews();
    		closeLayout.setBackgroundDrawable(null);
    		closeLayout = null;
    	}
    	if (closeButton != null) {
    		closeButton.setBackgroundDrawable(null);
    		closeButton = null;
    	}

    }

    public void showResultDialog() {
    	// Keeps a second call from stacking another dialog over one that is already showing.
    	if(shakeDialog != null && shakeDialog.isShowing()){
    		return;
    	}
    	contentLayout = new LinearLayout(this);
    	contentLayout.setOrientation(LinearLayout.VERTICAL);
    	// Padding values are raw pixels, not density-independent units.
    	contentLayout.setPadding(20, 30, 20, 0);
    	contentLayout.setGravity(Gravity.TOP);

    	LayoutInflater inflater = LayoutInflater.from(this);
    	View view = inflater.inflate(R.layout.result_dialog, null);

    	shakeDialog = new ShakeDialog(this,0,0);

    	titleImage = (ImageView)view.findViewById(R.id.title);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        //分辨率大于等于1080*1776
        if(dm.heightPixels>=1776&&dm.widthPixels>=1080){
        	ViewGroup.LayoutParams params = titleImage.getLayoutParams();
        	params.height = dm.widthPixels/5;
        	params.width = dm.widthPixels/2;
        	titleImage.setLayoutParams(params);
        }
        //分辨率小于等于320*480
        if(dm.heightPixels<=480&&dm.widthPixels<=320){
        	dialogHeight = (int) (dm.heightPixels * 0.72);
        	titleImage.setPadding(60, 0, 60, 0);
        	contentLayout.setPadding(20, 10, 20, 0);
        } else if(dm.heightPixels<= 854&&dm.widthPixels>=480){
        	dialogHeight = (int) (dm.heightPixels * 0.6);
        } else{
        	dialogHeight = (int) (dm.heightPixels * 0.5);
        }

    	contentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,dialogHeight));

    	closeLayout = (RelativeLayout)view.findViewById(R.id.close_layout);
    	closeButton = (Button)view.findViewById(R.id.dialog_line);
    	closeButton.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.shake_result_dialog_close_btn));

    	// The whole close area receives the click, not only the button inside it.
    	closeLayout.setOnClickListener(closeListener);

    	webView = new ResultWebView(this, this);
        AnalyticsTracker.init();
    	progressBar = new ProgressBarImplBlock(this, webView);
    	if(AnalyticsTracker.enabled){
    	}

    	webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
    	webView.setPadding(0, 0, 0, 0);
		// Color 0 is fully transparent, so the dialog background shows through the page.
		webView.setBackgroundColor(0);
		webView.setWebViewClient(webViewClient);

    	contentLayout.addView(view);
    	contentLayout.addView(webView);
    	shakeDialog.addContent(contentLayout);
    	// Back presses and outside touches do not dismiss the dialog.
    	shakeDialog.setCancelable(false);
    	shakeDialog.show();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key events are consumed (true) in every case except Back while the loading dialog is
        // visible, which returns false so the event passes on.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            if (loadingController.isShowing()) {
                return false;
            }
            return true;
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same Back rule as onKeyUp; Menu and every other key are consumed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (loadingController.isShowing()) {
                return false;
            }
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return true;
    }

    private void readUrlFromIntent() {
		Intent intent = getIntent();
		// A null extra and an empty extra both end the activity, and resultUrl then stays null.
		if (intent.getStringExtra("URL") != null && intent.getStringExtra("URL").length() > 0) {
			resultUrl = intent.getStringExtra("URL");
		} else {
			finish();
		}
	}

    public void reload() {
    	// Forces a fresh load: session storage and cookies are cleared and the cache is bypassed.
    	loadResultPage(resultUrl, true);
    }

    final void loadResultPage(String url, boolean mustLoad) {
    	// Does nothing before showResultDialog has created webView or after onDestroy has nulled
    	// it.
    	if (webView != null) {
    		//启动超时计时
    		startTimeout();

    		reloadOnResume = false;
    		needRefresh = false;
            if(mustLoad){
            	// Runs clearSessionStorage in the page that is currently loaded before navigating
            	// away, then drops cookies and disables caching for this request.
            	webView.loadUrl("javascript:clearSessionStorage()");
            	webView.clearCookies(this);
            	webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            } else {
            	// A normal load reuses cached responses and goes to the network only on a miss.
            	webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }
            // A new LoadingDialog is created for each load; it is shown when the network is
            // reported available, and otherwise dismiss2 is called on it.
            loadingController = new LoadingDialog(this, false, false);
            if (NetworkManager.getInstance().isNetworkAvailable()) {
                loadingController.show();
            } else {
                loadingController.dismiss2();
            }
    		webView.loadUrl(url);
    	}
    }
    
    /**
     * Synchronized so concurrent callers cannot both cancel the same timer; nulling timer lets the
     * next startTimeout schedule a new one.
     */
    final synchronized void cancelTimeout() {
    	if (timer != null) {
    		timer.cancel();
    		timer.purge();
    		timer = null;
    	}
    }
    
    final void startTimeout() {
    	if (timer == null) {
    		// One Timer and one task exist per pending timeout, and the task runs once after
    		// timeoutMillis.
    		timer = new Timer();
    		timeoutTask = new TimeoutTask(this);
    		timer.schedule(timeoutTask, timeoutMillis);
    	}
    }
}
