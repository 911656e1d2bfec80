/*
 * Switches where downloads are stored, between "phone" and "sdcard". Each tap first builds a
 * presenter that pauses all downloads. With a card mounted, the choice flips, the two mode buttons
 * swap styles, the pause request is sent and the choice is saved. Without a card, the choice is
 * forced to "phone" and the buttons show that. The pause request is sent only if the card was in
 * use, and the result is saved. Each path records a tracking event and shows a short toast.
 */
package com.obletec.bplusc.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.constant.RequestType;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.norvovik.client.R;

class StoragePositionClickListener implements View.OnClickListener {

    final SystemSettingPage page;

    StoragePositionClickListener(SystemSettingPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        // 中断所有下载任务
        page.requestPresenter = new DownloadContentPresenter(page, null,
                RequestType.DOWNLOAD_ALL_PAUSE);
        
        // The mount state decides the path: a flip between the two locations needs a card, and its
        // absence forces the phone path.
        if (page.isSdCardMounted()) {
            // Any value other than "phone" counts as the card, so this flips "phone" to "sdcard"
            // and anything else to "phone".
            if (page.storePositionValue.equals("phone")) {
                page.pendingTextA = "set_storageP_card";
                page.pendingTextB = "";
                page.startTrackOnEvent(page.pendingTextA, page.pendingTextB);
                // The two buttons swap background and text color so their styles mirror the
                // selection. The sdcard case gives the phone button the white background.
                page.sdModeButton.setBackgroundDrawable(null);
                page.sdModeButton.setTextColor(ColorUtil
                        .getColor(R.color.setting_custom_bplusc_textview_textcolor));

                page.phoneModeButton
                        .setBackgroundDrawable(ColorUtil
                                .getDrawable(R.drawable.setting_white_button_bg));
                page.phoneModeButton.setTextColor(ColorUtil
                        .getColor(R.color.setting_custom_bplusc_button_textcolor));

                page.storePositionValue = "sdcard";

                Toast.makeText(page,
                        page.getString(R.string.settings_store_position_sdcard),
                        Toast.LENGTH_SHORT).show();
            } else {
                page.pendingTextA = "set_storagP_phone";
                page.pendingTextB = "";
                page.startTrackOnEvent(page.pendingTextA, page.pendingTextB);

                page.sdModeButton
                        .setBackgroundDrawable(ColorUtil
                                .getDrawable(R.drawable.setting_white_button_bg));
                page.sdModeButton.setTextColor(ColorUtil
                        .getColor(R.color.setting_custom_bplusc_button_textcolor));

                page.phoneModeButton.setBackgroundDrawable(null);
                page.phoneModeButton.setTextColor(ColorUtil
                        .getColor(R.color.setting_custom_bplusc_textview_textcolor));

                page.storePositionValue = "phone";

                Toast.makeText(page,
                        page.getString(R.string.settings_store_position_phone),
                        Toast.LENGTH_SHORT).show();
            }

            // The pause request is sent here after the position has changed.
            page.requestPresenter.sendRequestWithBundle((Bundle) null);

            // The choice is saved and committed only after the pause request above.
            AppSettings.setStorePosition(page.storePositionValue);
            AppSettings.commit();
        } else {
            page.pendingTextA = "set_storagP_phone";
            page.pendingTextB = "";
            page.startTrackOnEvent(page.pendingTextA, page.pendingTextB);

            // The same styling as the flip to "phone" above.
            page.sdModeButton.setBackgroundDrawable(ColorUtil
                    .getDrawable(R.drawable.setting_white_button_bg));
            page.sdModeButton.setTextColor(ColorUtil
                    .getColor(R.color.setting_custom_bplusc_button_textcolor));

            page.phoneModeButton.setBackgroundDrawable(null);
            page.phoneModeButton.setTextColor(ColorUtil
                    .getColor(R.color.setting_custom_bplusc_textview_textcolor));

            // The pause request goes out only when the stored choice was the card. A page already
            // on "phone" sends none and leaves storeChangedToPhone unchanged.
            if ("sdcard".equals(page.storePositionValue)) {
                page.storeChangedToPhone = true;
                page.requestPresenter.sendRequestWithBundle((Bundle) null);
            }

            Toast.makeText(page,
                    page.getString(R.string.settings_store_discard),
                    Toast.LENGTH_SHORT).show();
            // Assigned after the check above, which needs the old value.
            page.storePositionValue = "phone";

            AppSettings.setStorePosition(page.storePositionValue);
            AppSettings.commit();
        }
    }
}
