/*
 * Shows a centred loading dialog with a horizontal progress bar and starts a Handler-driven timer
 * as soon as the dialog is built. The timer's messages are handled by LoadingProgressCallback, and
 * key events by LoadingDialogKeyListener; both receive this fragment. They share its
 * package-visible progress, cancelled, timeoutHandler and callbackHandler fields. cancel() resets
 * that state, removes pending timer messages and dismisses the dialog.
 */
package com.obletec.bplusc.login;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.ColorUtil;
import com.norvovik.client.R;

public class LoadingDialogFragment extends DialogFragment
{
    TextView             welcomeText;
    ProgressBar          progressBar       = null;
    boolean              cancelled         = false;
    int                  progress          = 0;
    Handler              timeoutHandler    = null;
    Handler              callbackHandler;
    private ImageView    loadingImage;
    private TextView     loadingText;
    
    /**
     * The Handler passed here is the one to be notified; a fragment the system recreates through
     * the no-argument constructor has a null callbackHandler.
     */
    public LoadingDialogFragment(
            Handler callbackHandler)
    {
        super();
        this.callbackHandler = callbackHandler;
    }
    
    /**
     * Uses by FragmentManager for recreation fragment in case system kills your app
     */
    public LoadingDialogFragment() {}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = new Dialog(getActivity(),
                R.style.Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Reset on every dialog creation, so a recreated dialog starts counting from zero again.
        progress = 0;
        dialog.setCancelable(true);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogContent = inflater.inflate(R.layout.loading_alertdialog,null);
        dialog.setContentView(dialogContent);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        progressBar = (ProgressBar)dialogContent.findViewById(R.id.progress);
        // The bar's range is 0 to 55 and starts empty.
        progressBar.setMax(55);
        progressBar.setProgress(0);
        dialog.setCanceledOnTouchOutside(false);
        LinearLayout loadingLayout = (LinearLayout)dialogContent.findViewById(R.id.loading_layout);
        LinearLayout wlanSubLayout = (LinearLayout)dialogContent.findViewById(R.id.wlan_loading_layout);
        
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int realWidth;
        int realHeight;
        /**宽度根据屏幕大小进行设置**/
        if((dm.heightPixels <= 960)  && (dm.widthPixels <= 640))
        {
        	realWidth = getResources().getDimensionPixelSize(R.dimen.wlan_login_dialog_small_width);
        }
        else
        {
        	realWidth = getResources().getDimensionPixelSize(R.dimen.wlan_login_dialog_width);
        }
        
        realHeight = getResources().getDimensionPixelSize(R.dimen.wlan_loading_dialog_height);
        
        // FrameLayout params are used for the loading layout, which is laid out inside a
        // FrameLayout; the height is the same fixed dimension on every screen.
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(realWidth, realHeight);
        loadingLayout.setLayoutParams(fl);
        /**如果经过了动态布局则需要将WlanSubLayout按比例进行收缩**/
        if((dm.heightPixels <= 960) && (dm.widthPixels <= 640))
        {
        	// Same small-screen test as above; the existing params are edited in place to add side
        	// margins before the dialog is shown.
        	LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams)wlanSubLayout.getLayoutParams();
        	ll.rightMargin = getResources().getDimensionPixelSize(R.dimen.alertdailog_text_padding_x);
        	ll.leftMargin = getResources().getDimensionPixelSize(R.dimen.alertdailog_text_padding_x);
        }
        
        loadingImage = (ImageView)dialogContent.findViewById(R.id.wlan_loading_imageview);
        loadingText = (TextView)dialogContent.findViewById(R.id.wlan_loading_textview);
        welcomeText = (TextView)dialogContent.findViewById(R.id.welcome_text);
        
        loadingImage.setImageDrawable(ColorUtil.getDrawable(R.drawable.cmcc_mainmenu_mobilereader));
        loadingText.setTextColor(ColorUtil.getColor(R.color.content_text_color));
        welcomeText.setTextColor(ColorUtil.getColor(R.color.cmalertdialog_cancelbtn_text_color));
        progressBar.setProgressDrawable(ColorUtil.getDrawable(R.drawable.progress_horizontal));
        // The key listener receives this fragment.
        dialog.setOnKeyListener(new LoadingDialogKeyListener(this));
        // Runs on every onCreateDialog, so each recreated dialog creates a new timer Handler.
        startTimeout();
        return dialog;
    }
    
    private void startTimeout()
    {
        timeoutHandler = new Handler(
                new LoadingProgressCallback(this));
        // Posts a first message with what 0 right away; cancel() removes pending what-0 messages
        // from this Handler.
        timeoutHandler.sendEmptyMessage(0);
    }
    
    // 设置取消标志位
    public void setCancelled(boolean isCancelled)
    {
        cancelled = isCancelled;
    }
    
    /*
     * 单击'取消'按钮
     */
    public void cancel()
    {
        // Clears the caller's Handler, zeroes progress and sets the cancelled flag before
        // dismissing, so the fragment no longer holds the caller's Handler.
        this.callbackHandler = null;
        this.progress = 0;
        this.cancelled = true;
        if (timeoutHandler != null)
        {
            timeoutHandler.removeMessages(0);
        }
        this.dismiss();
    }
}
