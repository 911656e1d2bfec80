/*
 * Handles the captcha download result on the register screen, first dismissing the register
 * progress, and acts only in the username-register step. Status 0 with a file name loads the image
 * into the verification-code view and then deletes the file. Any other status except 7071 shows
 * the server's message in a dialog when one is mapped. Status 7071 goes to ErrorDialogManager for
 * session recovery.
 */
package com.obletec.bplusc.layout;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.norvovik.client.R;

class WLanCaptchaHandler extends Handler {
    final WLanRegister activity;

    WLanCaptchaHandler(WLanRegister register) {
        super();
        this.activity = register;
    }

    @Override
    public void handleMessage(Message msg) {
        this.activity.dismissRegisterProgress();
        if (this.activity.registerStep == RegisterMode.USER_NAME_REGISTER) {
            String status = String.valueOf(msg.arg1);
            if (status == null || !status.equalsIgnoreCase("7071")) {
                Bundle bundle = (Bundle) msg.obj;
                if (status.equals("0")) {
                    String defaultFilePath = null;
                    if (bundle != null) {
                        defaultFilePath = bundle.getString("filename");
                    }
                    if (defaultFilePath != null && Uri.parse(defaultFilePath) != null) {
                        if (this.activity.verifyCodeImage == null) {
                            this.activity.verifyCodeImage = (ImageView) this.activity.findViewById(R.id.verification_code_imageview);
                        }
                        // If the view cannot be found, handling ends here without reaching
                        // super.handleMessage.
                        if (this.activity.verifyCodeImage == null) {
                            return;
                        }
                        this.activity.verifyCodeImage.setBackgroundDrawable(Drawable.createFromPath(defaultFilePath));
                        // The downloaded captcha file is no longer needed once shown
                        HttpUtils.deleteFile(defaultFilePath);
                    }
                } else if (AppConfig.getServerResponseMessage(status) != null && !"".equals(AppConfig.getServerResponseMessage(status))) {
                    this.activity.showErrorDialog(this.activity.getString(R.string.default_title_text), AppConfig.getServerResponseMessage(status));
                }
                super.handleMessage(msg);
            } else if (!ErrorDialogManager.dismissDialogsIfNeeded(this.activity)) {
                new ErrorDialogManager(this.activity).handleSessionError(true, status, new CaptchaResendCallback(this));
            }
        }
    }
}
