/*
 * A bottom-anchored dialog built from one inflated layout with OK, cancel, close and free-read
 * controls, an optional body view, a loading overlay and a night-mode mask. Callers attach click
 * handlers through the chaining setters. showLoading starts a spinning image and schedules an
 * AutoDismissTask after 60 s; hideLoading stops the spinner and hides the overlay. While the
 * overlay is visible, key events only hide it. release dismisses the dialog and drops its views,
 * after which the listener setters no longer work.
 */
package com.obletec.bplusc.reader.book;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.view.LoadingAnimation;
import com.norvovik.client.R;

import java.util.Timer;

/**
 * 阅读到章节末尾的弹出框
 */
public class ReaderFinishDialog extends Dialog
{
	private Context context;
    private LayoutInflater inflater;
    private LinearLayout addViewLayout;
    private Button okButton;
    private Button cancelButton;
    private TextView titleView;
    
    /**加载进度条图片*/
    private ImageView loadingImage;
    /**加载进度条动画*/
    private LoadingAnimation loadingAnimation;
    LinearLayout loadingLayout;
    private FrameLayout rootView;
    private FrameLayout maskView;
    private TextView closeButton;
    private TextView freeReadBorder;
    private ImageView shareImage;

    public Handler timeoutHandler = new DialogHandler(this) ;

    /**
     * 阅读到章节末尾的弹出框
     * @param context
     */
    public ReaderFinishDialog(Context context)
    {
        // initLoader must run first because initViews inflates with the inflater it creates.
        super(context, R.style.Dialog);
        this.context = context;
        initLoader();
        initViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

		//设置对话框位于底部
		getWindow().setGravity(Gravity.BOTTOM);
        // Sets a dim amount of 0.25 behind the window, 95% opacity, and a width equal to the
        // shorter screen side.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0.25f;
        lp.alpha = 0.95f;// 透明度
        lp.width = getScreenWidth();
        getWindow().setAttributes(lp);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		Window window = ReaderFinishDialog.this.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);
		// Touching outside or pressing back closes the dialog, except back while loading, which
		// dispatchKeyEvent consumes.
		setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    private void initLoader()
    {
        inflater = LayoutInflater.from(this.context);

        // Repeats without end until hideLoading cancels it.
        loadingAnimation = new LoadingAnimation(1200);
        loadingAnimation.setRepeatMode(Animation.INFINITE);
        loadingAnimation.setRepeatCount(Animation.INFINITE);
    }

    private void initViews()
    {
        rootView = (FrameLayout) inflater.inflate(R.layout.cm_finish_reader_dialog, null);
        addViewLayout = (LinearLayout)rootView.findViewById(R.id.add_view_layout);
        titleView = (TextView)rootView.findViewById(R.id.title);
        okButton = (Button)rootView.findViewById(R.id.button_ok);
        cancelButton = (Button)rootView.findViewById(R.id.button_cancel);
        maskView = (FrameLayout)rootView.findViewById(R.id.masking_view);
        loadingLayout = (LinearLayout)rootView.findViewById(R.id.loading_layout) ;
        loadingImage = (ImageView) rootView.findViewById(R.id.loadingView);
        closeButton = (TextView)rootView.findViewById(R.id.close_dialog_img) ;
        freeReadBorder = (TextView)rootView.findViewById(R.id.free_read_border); 
        shareImage = (ImageView)rootView.findViewById(R.id.quit_alert_image_share) ;
        // The context passed to the constructor must implement View.OnClickListener, or this cast
        // throws ClassCastException.
        shareImage.setOnClickListener((View.OnClickListener) context);

        // touchListener is a field initialized before the constructor body runs, so it is already
        // set when attached to the loading overlay.
        loadingLayout.setOnTouchListener(touchListener) ;
        // updateMask needs maskView, so it follows the lookups.
        updateMask();
        this.setContentView(rootView);
    }

    /**
     * Dismisses first, then drops references; afterwards the listener setters and showLoading hit
     * null fields.
     */
    public void release()
    {
    	this.dismiss() ;
        this.context = null;
        this.inflater = null;

        if (addViewLayout != null)
        {
            addViewLayout.removeAllViews();
            addViewLayout.setBackgroundDrawable(null);
            addViewLayout = null;
        }
        if (okButton != null)
        {
            okButton.setBackgroundDrawable(null);
            okButton.setOnClickListener(null);
            okButton = null;
        }
        if (cancelButton != null)
        {
            cancelButton.setBackgroundDrawable(null);
            cancelButton.setOnClickListener(null);
            cancelButton = null;
        }
        if (loadingImage != null)
        {
            loadingImage.destroyDrawingCache();
            loadingImage = null;
        }
        if (closeButton != null)
        {
        	closeButton.destroyDrawingCache();
        	closeButton = null ;
        }
        if(freeReadBorder!=null){
        	freeReadBorder.destroyDrawingCache() ;
        	freeReadBorder = null ;
        }
        loadingAnimation = null;
    }

    public ReaderFinishDialog setOkListener(View.OnClickListener listener)
    {
        okButton.setOnClickListener(listener);
        return this;
    }

    public ReaderFinishDialog setCancelListener(View.OnClickListener listener)
    {
        cancelButton.setOnClickListener(listener);
        return this;
    }
    public ReaderFinishDialog setCloseListener(View.OnClickListener listener)
    {
    	closeButton.setOnClickListener(listener);
    	return this;
    }
    public ReaderFinishDialog setFreeReadListener(View.OnClickListener listener)
    {
    	freeReadBorder.setOnClickListener(listener);
    	return this;
    }

    /**
     * Returns the shorter display side, so the width matches portrait in either orientation; e.g.
     * 1920 x 1080 gives 1080.
     */
    private int getScreenWidth()
    {
        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
        return dm.widthPixels < dm.heightPixels ? dm.widthPixels : dm.heightPixels;
    }

    /**
     * Appends rather than replaces: each call adds another child.
     */
    public void setBodyView(View content)
    {
        addViewLayout.setVisibility(View.VISIBLE);
        addViewLayout.addView(content);
    }

    /**
     * Each call creates a new Timer and schedules one AutoDismissTask for 60000 ms later, whether
     * or not hideLoading runs first.
     */
    public void showLoading()
    {
        loadingImage.startAnimation(loadingAnimation);
        loadingLayout.setVisibility(View.VISIBLE);
        Timer timer = new Timer() ;
        AutoDismissTask autoDismissTask = new AutoDismissTask(ReaderFinishDialog.this) ;
        timer.schedule(autoDismissTask, 60000L) ;
    }
    /**
     * bool true also shows a toast with the server message for code "-1"; false hides the overlay
     * silently.
     */
    public void hideLoading(boolean bool){
    	if (loadingAnimation != null){
    		loadingAnimation.cancel();
    	}
    	loadingLayout.setVisibility(View.GONE);
    	if(bool){
    		//提醒信息
    		Toast.makeText(context,AppConfig.getServerResponseMessage("-1"), Toast.LENGTH_SHORT).show() ;
    	}
    }
	/**
	 * While the overlay is visible, any key, including back, only hides the loading state and is
	 * consumed, so the dialog stays open.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (loadingLayout != null && loadingLayout.getVisibility() == View.VISIBLE) {
			hideLoading(false) ;
			return true ;
		}
		return super.dispatchKeyEvent(event);
	}
    private View.OnTouchListener touchListener = new TouchBlocker(this);

    /**
     * In night mode a translucent black foreground darkens the whole layout; otherwise the mask is
     * removed. It runs once from initViews, so a later mode change needs another call.
     */
    public void updateMask()
    {
        if (AppSettings.isNightMode())
        {
            maskView.setForeground(new ColorDrawable(0xb4000000));
        }
        else
        {
            maskView.setForeground(null);
        }
    }
}
