/*
 * Handles results for the WLAN password change screen. A message with what 777 only shows the wait
 * dialog; any other message carries the server status in arg1. While owner.passwordChanging is
 * true a result only closes the dialog. Otherwise -1 and 7071 start the session error flow, and
 * other non-zero codes post a failure task and show a toast. Code 0 saves the new password when
 * the account is remembered and closes the activity.
 */
package com.obletec.bplusc.reader.recentlyread;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.layout.ErrorDialogManager;
import com.norvovik.client.R;

class ModifyPasswordHandler extends Handler {
    final WlanModifyPassword owner;

    ModifyPasswordHandler(WlanModifyPassword owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 777) {
            owner.showWaitDialog();
        } else {
            super.handleMessage(msg);

            // arg1 becomes its decimal text, e.g. 7074 becomes "7074", so the codes below compare
            // as strings.
            String statusCode = String.valueOf(msg.arg1);

            if(owner.passwordChanging){
                owner.dismissWaitDialog();
            } else {
                if (statusCode == null) {
                    owner.dismissWaitDialog();
                } else if (statusCode != null && (statusCode.equalsIgnoreCase("-1") || statusCode.equalsIgnoreCase("7071"))) {
                    owner.dismissWaitDialog();
                    // A new session error dialog is built only when dismissDialogsIfNeeded returns
                    // false for this owner.
                    if (!ErrorDialogManager.dismissDialogsIfNeeded(owner)) {
                        // Session无效
                        ErrorDialogManager manager = new ErrorDialogManager(owner);
                        manager.handleSessionError(true, statusCode, new ModifyPasswordSessionListener(this));
                    }
                } else if (!statusCode.equals("0")) {
                    owner.dismissWaitDialog();
                    // The failure task goes to owner.handler's queue, so it runs after this
                    // message is handled.
                    owner.handler.post(new ModifyPasswordFailTask(this));

                    if (statusCode.equalsIgnoreCase("7071")) {
                        Toast.makeText(owner, R.string.wlan_error_message_7071_session_timeout, Toast.LENGTH_LONG)
                            .show();
                    } else if (statusCode.equalsIgnoreCase("7074")) {
                        // 7074 gets the wrong-old-password toast; codes without their own case get
                        // the generic failure text.
                        Toast.makeText(owner, R.string.wlan_error_message_7074_wrong_old_password, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(owner, R.string.personal_modify_password_failed, Toast.LENGTH_LONG).show();
                    }
                } else {
                    // 修改成功后更新保存的密码信息
                    if (AppSettings.isRememberAccount()) {
                        // The saved password is replaced only when the account is remembered, and
                        // save() then stores the change.
                        AppSettings.setSavedPassword(owner.newPassword);
                        AppSettings.save();
                    }

                    Toast.makeText(owner, R.string.personal_modify_password_success, Toast.LENGTH_LONG).show();
                    // The screen closes only on success; failures leave it open for another
                    // attempt.
                    owner.finish();
                }
            }
        }
    }
}
