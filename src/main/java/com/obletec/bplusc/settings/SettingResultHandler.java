/*
 * Handles the reply to the settings save request on the page's handler thread. The status code in
 * arg1 chooses between three paths. Success stores the page's pending download rate. A session
 * error hands off to ErrorDialogManager with a retry callback. Codes -1 and 9009 roll the pending
 * rate back to the stored one. Every reply dismisses the loading dialog and finally refreshes the
 * download-quality label from the list.
 */
package com.obletec.bplusc.settings;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.layout.ErrorDialogManager;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.util.Logger;
import com.norvovik.client.R;

class SettingResultHandler extends Handler {

    final SystemSettingPage page;

    SettingResultHandler(SystemSettingPage page) {
        this.page = page;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // The code is matched as text. For example, arg1 0 becomes "0" and takes the success
        // branch, while other codes such as 500 match no branch.
        String statusCode = String.valueOf(msg.arg1);
        page.dismissLoadingDialog();
        Logger.debug("setting", "status=" + statusCode);
            
        if (statusCode != null) {
            if (statusCode.equals("0")) {
                // On success the pending rate becomes authoritative: the selected item follows it
                // and the rate is written to AppSettings.
                int position = page.qualityToIndex(page.downloadCodeRate);
                page.downloadQualityItem = page.downloadQualityItems.get(position);
                AppSettings.setDownloadCodeRate(page.downloadCodeRate);
                AppSettings.commit();

                if (!NetworkManager.getInstance().isNetworkAvailable()) {
                    Toast.makeText(page, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
                } else {
                    // The settingsSaved flag chooses the message: true shows the back-to-default
                    // success message, false shows the saved-changes success message.
                    if (page.settingsSaved) {
                        Toast.makeText(page, R.string.settingPref_backto_default_success, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(page, R.string.settings_saveMofify_success, Toast.LENGTH_LONG).show();
                    }
                }

            } else if (statusCode.equalsIgnoreCase("7071")) {
                // 判断是否弹出SessionError对话框
                if(ErrorDialogManager.dismissDialogsIfNeeded(page)){
                }else {              
                // This is reached only when dismissDialogsIfNeeded returns false. The callback
                // re-sends the request if the user logs in again.
                ErrorDialogManager dialogManager = new ErrorDialogManager(page);
                dialogManager.handleSessionError(true, statusCode, new LoginRetryCallback(this));
                }
            } else if (statusCode.equalsIgnoreCase("-1") || statusCode.equalsIgnoreCase("9009")) {
                // On failure the pending rate is discarded for the stored one, so the label falls
                // back to the last saved quality.
                page.downloadCodeRate = AppSettings.getDownloadCodeRate();
                int position = page.qualityToIndex(page.downloadCodeRate);
                page.downloadQualityItem = page.downloadQualityItems.get(position);
                
                if (!NetworkManager.getInstance().isNetworkAvailable()) {
                    Toast.makeText(page, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
                } else {
                    if (page.settingsSaved) {
                        try {
                            // Default-restore success is reported only if the reselected item's
                            // text contains the stored rate as a string. For a rate of 64, the
                            // item text must contain "64".
                            if(page.downloadQualityItem.contains(String.valueOf(page.downloadCodeRate))){
                                Toast.makeText(page, R.string.settingPref_backto_default_success, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(page, R.string.setting_saveListenQuilityFiled, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(page, R.string.setting_saveModify_fialed, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        // This runs after every code, including unmatched ones, and sets the label from the list
        // entry at the current rate's index.
        if (page.downloadQualityItem != null) {
            int position = page.qualityToIndex(page.downloadCodeRate);
            String setText = page.downloadQualityItems.get(position);
            if (setText != null) {
                page.downloadQualityStatus.setText(setText);
            }
        }
    }
}
