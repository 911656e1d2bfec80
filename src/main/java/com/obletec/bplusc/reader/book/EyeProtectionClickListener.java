/*
 * Toggles eye protection from the settings-screen checkbox. The current stored flag decides the
 * direction. The reader settings, the checkbox state, the persisted flag and a confirmation toast
 * are then all set to the opposite value.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.reader.settings.ReaderSettings;
import com.obletec.bplusc.settings.AppSettings;
import com.norvovik.client.R;

class EyeProtectionClickListener implements View.OnClickListener {

    final ReaderSettingMoreActivity activity;

    EyeProtectionClickListener(ReaderSettingMoreActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {

        // The stored AppSettings flag, not the checkbox, decides the new state; setChecked then
        // forces the checkbox to match it.
        if (AppSettings.isEyeProtectionOn()) { // 打开状态
            ReaderSettings.getInstance().disableEyeProtection();
            activity.eyeProtectCheckBox.setChecked(false);
            // 保存护眼模式开关
            AppSettings.setEyeProtectionOn(false);
            // save() persists the flag right after it is set, so the choice is written out at
            // once.
            AppSettings.save();
            Toast toast = Toast.makeText(activity.context, R.string.eye_protection_close, Toast.LENGTH_SHORT);
            toast.show();
        }
        else {// 关闭状态
            ReaderSettings.getInstance().enableEyeProtection();
            activity.eyeProtectCheckBox.setChecked(true);
            // 保存护眼模式开关
            AppSettings.setEyeProtectionOn(true);
            AppSettings.save();
            Toast toast = Toast.makeText(activity.context, R.string.eye_protection_open, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

}
