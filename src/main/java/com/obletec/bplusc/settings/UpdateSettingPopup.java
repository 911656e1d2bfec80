/*
 * A RelativeLayout that inflates the update_setting layout and adds it as its single child. The
 * child is as wide as the screen and as tall as its content.
 */
package com.obletec.bplusc.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.obletec.bplusc.view.ScreenUtil;
import com.norvovik.client.R;

public class UpdateSettingPopup extends RelativeLayout{
    private View contentView = null;    
    public UpdateSettingPopup(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With a null root, the inflated view carries no layout params of its own, so the params
        // passed to addView set its size.
        contentView = inflater.inflate(R.layout.update_setting, null);
        // The arguments follow the width, height, x, y, type, flags, format order of
        // WindowManager.LayoutParams. The width is the screen width and the height wraps the
        // content.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                ScreenUtil.getScreenWidth(context), LayoutParams.WRAP_CONTENT,
                0,
                0, 1000,
                135168, -2);
        addView(contentView, params);
    }
}
