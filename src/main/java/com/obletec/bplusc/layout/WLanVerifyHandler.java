/*
 * Handles the username availability check on the register screen in the username-register step. It
 * stops the checking animation, re-enables submit and resets the verify state. Then it sorts the
 * status into success, failure or session timeout. On success it can resubmit a registration that
 * was waiting on the check.
 */
package com.obletec.bplusc.layout;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.Logger;
import com.norvovik.client.R;

class WLanVerifyHandler extends Handler {
    final WLanRegister activity;

    WLanVerifyHandler(WLanRegister register) {
        super();
        this.activity = register;
    }

    @Override
    public void handleMessage(Message msg) {
        if (this.activity.registerStep == RegisterMode.USER_NAME_REGISTER) {
            this.activity.hideUsernameCheckingAnim();
            this.activity.submitButton.setEnabled(true);
            this.activity.dismissRegisterProgress();
            // Reset first, so statuses -1 and -2 and the 7071 path all leave the username
            // unverified.
            this.activity.usernameVerifyStatus = VerifyState.NOT_VERIFIED;
            String status = String.valueOf(msg.arg1);
            if (status == null || status.equalsIgnoreCase("-1")) {
                Toast.makeText(this.activity, R.string.network_error_hint, 1).show();
            } else if (status.equals("-2")) {
                Toast.makeText(this.activity, AppConfig.getServerResponseMessage(status), 0).show();
            } else if (status == null || !status.equalsIgnoreCase("7071")) {
                if (!status.equals("0")) {
                    // Every non-zero status starts as VERIFY_FAILED; 7072 upgrades it to REGISTED
                    // and shows the already-registered dialog.
                    this.activity.usernameVerifyStatus = VerifyState.VERIFY_FAILED;
                    if (status.equals("7072")) {
                        this.activity.usernameVerifyStatus = VerifyState.REGISTED;
                        this.activity.showUsernameRegisteredDialog();
                        this.activity.usernameEdit.setFocusable(true);
                    } else if (status.equals("7119")) {
                        this.activity.showErrorDialog(this.activity.getString(R.string.default_title_text), this.activity.getString(R.string.server_response_7119));
                        this.activity.usernameEdit.setFocusable(true);
                    } else if (AppConfig.getServerResponseMessage(status) != null && !"".equals(AppConfig.getServerResponseMessage(status))) {
                        this.activity.showErrorDialog(this.activity.getString(R.string.default_title_text), AppConfig.getServerResponseMessage(status));
                    }
                } else {
                    this.activity.usernameVerifyStatus = VerifyState.VERIFY_SUCCESSED;
                    if (this.activity.restartAfterCheck) {
                        Logger.verbose("WLanRegister", "Auto Start Register Again");
                        // The flag is cleared before resubmitting, so a later successful check
                        // does not submit again; the submit happens only if validateUsernameForm
                        // passes.
                        this.activity.restartAfterCheck = false;
                        if (this.activity.validateUsernameForm()) {
                            this.activity.submitUsernameRegister();
                        }
                    }
                }
                super.handleMessage(msg);
            } else if (!ErrorDialogManager.dismissDialogsIfNeeded(this.activity)) {
                new ErrorDialogManager(this.activity).handleSessionError(true, status, new VerifyResendCallback(this));
            }
        }
    }
}
