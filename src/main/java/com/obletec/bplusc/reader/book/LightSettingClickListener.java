/*
 * Toggles eye protection from the light setting panel by flipping the stored flag, applying it
 * through ReaderSettings, swapping the panel's eye icon and showing a toast.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.reader.settings.ReaderSettings;
import com.obletec.bplusc.settings.AppSettings;
import com.norvovik.client.R;

/**
 * 护眼模式开关的点击事件
 */
class LightSettingClickListener implements View.OnClickListener {

    final ReaderLightSettingView settingView;

    LightSettingClickListener(ReaderLightSettingView view) {
        settingView = view;
    }

    @Override
    public void onClick(View arg0) {

        // This is the same toggle as the checkbox listener in the more-settings screen, but here
        // the new flag is set on AppSettings without a save() call, and the feedback is an icon
        // instead of a checkbox.
        if (AppSettings.isEyeProtectionOn()) { // 打开状态
            ReaderSettings.getInstance().disableEyeProtection();
            AppSettings.setEyeProtectionOn(false);
            settingView.eyeProtectionImage.setBackgroundResource(R.drawable.eye_protection_close);
            Toast toast = Toast.makeText(settingView.context, R.string.eye_protection_close, Toast.LENGTH_SHORT);
            toast.show();
        }
        else {// 关闭状态
            ReaderSettings.getInstance().enableEyeProtection();
            AppSettings.setEyeProtectionOn(true);
            settingView.eyeProtectionImage.setBackgroundResource(R.drawable.eye_protection_open);
            Toast toast = Toast.makeText(settingView.context, R.string.eye_protection_open, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    
    
}
