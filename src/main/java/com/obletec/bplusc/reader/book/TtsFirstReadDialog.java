/*
 * Builds a notice view the same way as TtsDisconnectDialog: it inflates the same
 * tts_disconnect_dialog layout at screen width and content height, and adds it as this
 * RelativeLayout's only child. The difference is that its text view shows the first-read text,
 * colored through ColorUtil.getThemeColor.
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

public class TtsFirstReadDialog extends RelativeLayout {
	
    private View rootView = null ;
    private TextView titleView;
    /**
     * Keeps the constructor's context on this instance.
     */
    private Context context;
    
    public TtsFirstReadDialog(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Reuses the disconnect layout, and only its text differs; inflating without a parent
        // leaves sizing to the addView params.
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

        // initTitle has to follow inflation, because it looks up the text view in rootView.
        initTitle();
        addView(rootView, rootParams);
    }
    
    private void initTitle() {
    	titleView = (TextView) rootView.findViewById(R.id.tts_disconnect_dialog_textview);
    	titleView.setTextColor(ColorUtil.getThemeColor(R.color.content_text_color));
    	// Color and text are set separately on the same view, so their order does not change the
    	// result.
    	titleView.setText(R.string.tts_first_read_dialog_text);
    }
}
