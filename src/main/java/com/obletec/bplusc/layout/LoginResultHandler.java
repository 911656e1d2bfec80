package com.obletec.bplusc.layout;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.settings.AppSettings;

/**
 * Result of the login a session error started (LoginModel: 1 success, 2 forced upgrade, 3
 * success with an optional upgrade, 5 refused, -2 no connection): the waiting requests are sent
 * again after a success and given up otherwise.
 */
class LoginResultHandler extends Handler {
    final ErrorDialogManager owner;

    LoginResultHandler(ErrorDialogManager owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            ErrorDialogManager.resendRequests(true);
            break;
        // The requests go out first. The upgrade screen then opens as optional (3).
        case 3:
            ErrorDialogManager.resendRequests(true);
            owner.startUpgrade(3, AppSettings.getUpdateUrl());
            break;
        // For a forced upgrade the waiting requests are dropped, and the upgrade screen opens as
        // forced (1).
        case 2:
            ErrorDialogManager.resendRequests(false);
            owner.startUpgrade(1, AppSettings.getUpdateUrl());
            break;
        // Code 5, code -2 and any unknown code all give up the waiting requests.
        default:
            ErrorDialogManager.resendRequests(false);
            break;
        }
    }
}
