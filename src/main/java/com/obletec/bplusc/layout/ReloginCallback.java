package com.obletec.bplusc.layout;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.presenter.model.Register_ClientInfo;
import com.obletec.bplusc.presenter.xml.ResponseData;

/**
 * Answer of the update check a 2005 status (client too old) starts: an available update opens
 * the upgrade screen (1 forced, 3 optional); the waiting requests are given up.
 */
class ReloginCallback extends Handler {
    final ErrorDialogManager owner;

    ReloginCallback(ErrorDialogManager owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        // The waiting requests are given up first, whatever the answer says.
        ErrorDialogManager.resendRequests(false);
        // Only arg1 0 with a ResponseData body is read. Anything else stops here.
        if (msg.arg1 != 0 || !(msg.obj instanceof ResponseData)) {
            return;
        }
        Register_ClientInfo clientInfo = HttpUtils.parseCheckUpdateResponse((ResponseData) msg.obj);
        // With no client info or no update URL there is nothing to open.
        if (clientInfo == null || clientInfo.getUpdateUrl() == null) {
            return;
        }
        // 1 opens the upgrade as forced and 3 as optional. These are the same codes
        // LoginResultHandler passes.
        owner.startUpgrade(clientInfo.isForceUpdate() ? 1 : 3, clientInfo.getUpdateUrl());
    }
}
