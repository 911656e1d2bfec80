/*
 * Handles the registration submit result on the register screen. It dismisses progress and
 * re-enables the submit button for every message, then acts only in the username-register step and
 * only for what 104. Status 0 tracks the success, closes the screen and opens the security
 * question. Other statuses show a toast or dialog, clear the verification code and call
 * requestRegisterType, and 7071 hands over to ErrorDialogManager.
 */
package com.obletec.bplusc.layout;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.util.AppConfig;
import com.norvovik.client.R;

class WLanRegisterHandler extends Handler {
    final WLanRegister activity;

    WLanRegisterHandler(WLanRegister register) {
        super();
        this.activity = register;
    }

    @Override
    public void handleMessage(Message msg) {
        this.activity.dismissRegisterProgress();
        // Re-enabled before the step check, so the button comes back even when the message is
        // otherwise ignored.
        this.activity.submitButton.setEnabled(true);
        if (this.activity.registerStep == RegisterMode.USER_NAME_REGISTER) {
            String status = String.valueOf(msg.arg1);
            // Messages with any other what skip the switch and go straight to super.handleMessage.
            switch (msg.what) {
                case 104:
                    // Statuses -1 and -2 return without reaching super.handleMessage, as does
                    // every 7071 outcome below.
                    if (status == null || status.equalsIgnoreCase("-1")) {
                        Toast.makeText(this.activity, R.string.network_error_hint, 1).show();
                        return;
                    } else if (status.equals("-2")) {
                        Toast.makeText(this.activity, AppConfig.getServerResponseMessage(status), 0).show();
                        return;
                    } else if (status == null || !status.equalsIgnoreCase("7071")) {
                        if (status.equals("0")) {
                            this.activity.startTrackOnEvent("rate_reg_regSucess", "");
                            if (this.activity.registerStep == RegisterMode.USER_NAME_REGISTER) {
                                Toast.makeText(this.activity, R.string.register_success_info, 1).show();
                            }
                            this.activity.hideSoftKeyboardIfShown();
                            this.activity.finish();
                            this.activity.openSecurityQuestion();
                            break;
                        } else if (status.equalsIgnoreCase("7072")) {
                            if (this.activity.registerStep == RegisterMode.USER_NAME_REGISTER) {
                                this.activity.showErrorDialog(this.activity.getString(R.string.default_title_text), this.activity.getString(R.string.register_response_7072));
                                this.activity.usernameEdit.setFocusable(true);
                                this.activity.verifyCodeEdit.setText("");
                                this.activity.requestRegisterType();
                                return;
                            }
                            return;
                        } else if (status.equalsIgnoreCase("7110")) {
                            this.activity.showErrorDialog(this.activity.getString(R.string.default_title_text), this.activity.getString(R.string.server_response_7110));
                            this.activity.verifyCodeEdit.setText("");
                            this.activity.requestRegisterType();
                            this.activity.verifyCodeEdit.setFocusable(true);
                            return;
                        } else if (AppConfig.getServerResponseMessage(status) != null) {
                            Toast.makeText(this.activity, AppConfig.getServerResponseMessage(status), 0).show();
                            this.activity.verifyCodeEdit.setText("");
                            this.activity.requestRegisterType();
                            break;
                        } else if (this.activity.registerStep == RegisterMode.USER_NAME_REGISTER) {
                            this.activity.showErrorDialog(this.activity.getString(R.string.default_title_text), this.activity.getString(R.string.wlan_register_failed));
                            this.activity.verifyCodeEdit.setText("");
                            this.activity.requestRegisterType();
                            break;
                        }
                    } else if (!ErrorDialogManager.dismissDialogsIfNeeded(this.activity)) {
                        new ErrorDialogManager(this.activity).handleSessionError(true, status, new RegisterResendCallback(this));
                        return;
                    } else {
                        return;
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
