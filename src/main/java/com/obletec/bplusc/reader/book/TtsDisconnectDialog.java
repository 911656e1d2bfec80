/*
 * Builds a notice view: it inflates the tts_disconnect_dialog layout, sets the disconnect text in
 * the theme's content text color, and adds the layout as the only child of this RelativeLayout.
 * The child gets window layout params that are screen-wide and as tall as their content.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.view.ScreenUtil;
import com.norvovik.client.R;

public class TtsDisconnectDialog extends RelativeLayout {
	
    private View rootView = null ;
    private TextView titleView;
    
    public TtsDisconnectDialog(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so its size comes only from the params passed to addView.
        rootView = inflater.inflate(R.layout.tts_disconnect_dialog, null);
        
        //设置根布局
        WindowManager.LayoutParams rootParams = new WindowManager.LayoutParams(
                ScreenUtil.getScreenWidth(context),
                WindowManager.LayoutParams.WRAP_CONTENT,
                0,
                0,
                WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                135168,
                PixelFormat.TRANSPARENT);

        // initTitle has to run after inflation, because it looks up the text view inside rootView.
        initTitle();
        addView(rootView, rootParams);
    }
    
    private void initTitle() {
    	titleView = (TextView) rootView.findViewById(R.id.tts_disconnect_dialog_textview);
    	titleView.setText(R.string.tts_disconnect_dialog_text);
    	// The color comes from ColorUtil.getThemeColor for content_text_color, not straight from
    	// resources.
    	titleView.setTextColor(ColorUtil.getThemeColor(R.color.content_text_color));
    }
}
