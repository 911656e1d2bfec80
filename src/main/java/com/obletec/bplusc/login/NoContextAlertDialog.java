/*
 * Hosts a non-cancelable "login failed" ReaderDialog from an activity. It reads its custom view,
 * message text and reply Handler from static fields. Retry sends TimeoutManager.MSG_TIMEOUT_RETRY
 * and cancel sends MSG_TIMEOUT_CANCEL to the shared Handler, and each button finishes the
 * activity. The static instance field tracks which activity shows the dialog; dismissDialog closes
 * it from outside, and onDestroy clears the field.
 */
package com.obletec.bplusc.login;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.util.Logger;
import com.norvovik.client.R;

public class NoContextAlertDialog extends CMActivity
{
    
    /**
     * 用于判断是否之前已经启动alertDialog(没有显示完),判断是否新建NoContextAlertDialog实例
     */
    public static NoContextAlertDialog instance = null;
    
    /**
     * 自定义的View对象
     */
    private static View sharedView = null;
    
    /**
     * Dialog显示消息内容
     */
    private static String sharedMessage = null;
    
    /**
     * 弹出框被点击后的回调接口
     */
    static Handler sharedHandler = null;
    
    /**
     * 自定义标题栏对象
     */
    public final String keyTitleView = "title_view";
    
    /**
     * 自定义的View对象
     */
    public final String keyView = "view";
    
    /**
     * 按钮点击后的处理事件
     */
    public final String keyPositiveClick = "on_posi_click";
    
    /**
     * 按钮点击后的处理事件
     */
    public final String keyNegativeClick = "on_nega_click";
    
    /**
     * 字符串类型的消息
     */
    public final String keyMessage = "message";
    
    /**
     * Does nothing when no instance is registered; otherwise finishes it and clears the reference.
     */
    public static void dismissDialog()
    {
        if (instance != null)
        {
            instance.finish();
            instance = null;
        }
    }
    
    /**
     * Dialog
     */
    ReaderDialog alertDialog;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Logger.debug("cc", "onCreate");
        
        // When an instance is already registered, this one builds no dialog and leaves the
        // registered instance untouched.
        if (instance != null)
        {
            // 之前已经启动过, 不需要再启动
            return;
        }
        // The static reference is cleared by dismissDialog or when this activity is destroyed.
        instance = this;
        
        // 不显示title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // 设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // The dialog is built only after the no-title and fullscreen window settings.
        alertDialog = new ReaderDialog(this, 0, 2);
        alertDialog.setTitleText(R.string.login_failed);
        try
        {
            if (sharedView != null)
            {
                alertDialog.setCustomContent(sharedView);
            }
            //添加原来显示的弹出框文字
            if(sharedMessage != null)
            {
                alertDialog.setMessage(sharedMessage);
            }
            
            alertDialog.setOkButton(R.string.button_retry, new View.OnClickListener()
            {

				@Override
				public void onClick(View v)
				{
					// sharedHandler is read when the button is pressed, so whatever Handler the
					// field holds at that moment receives the message.
					sharedHandler.sendMessage(sharedHandler.obtainMessage(
      		    		  TimeoutManager.MSG_TIMEOUT_RETRY));
      	            finish();
				}
            });
            
            alertDialog.setCancelButton(R.string.button_cancel, new View.OnClickListener()
            {
				
				@Override
				public void onClick(View v)
				{
					sharedHandler.sendMessage(sharedHandler.obtainMessage(
      		    		  TimeoutManager.MSG_TIMEOUT_CANCEL));
      	            finish();
				}
            });
            // Non-cancelable, so the back key does not dismiss the dialog itself; dispatchKeyEvent
            // below finishes the activity instead.
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
        catch (Exception e)
        {
            // Any exception while building or showing the dialog closes the activity rather than
            // leaving an empty screen.
            finish();
            e.printStackTrace();
        }
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Only the registered instance clears the field, so destroying a duplicate activity keeps
        // the live one's reference.
        if (instance == this)
        {
            instance = null;
        }
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        Logger.debug("cc", "dispatchKeyEvent event: " + event.getAction() + 
                "#KEYCODE_BACK: " + KeyEvent.KEYCODE_BACK +
                "#KeyCode: " + event.getKeyCode());
        // Both the down and up events of the back key call finish, with no message to
        // sharedHandler; the event is still passed on to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            finish();
        }
        return super.dispatchKeyEvent(event);
    }
}
