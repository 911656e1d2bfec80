package com.obletec.bplusc.help;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.presenter.model.Register_ClientInfo;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.util.AppConfig;
import com.norvovik.client.R;

/**
 * The checkUpdate answer: 7016 = no newer version; 0 = the offered version, whose update page opens
 * (forced or optional) unless it is the version this client is; any other code is shown as its
 * message.
 */
class UiHandler extends Handler {
    final HelpAbout owner;

    UiHandler(HelpAbout owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        // arg1 holds the server's result code, compared as text. For example, 7016 becomes "7016".
        String retcode = String.valueOf(msg.arg1);
        // Hidden before any branch, so every outcome closes the wait dialog, including the early
        // returns.
        owner.hideProgress();
        if ("7016".equals(retcode)) {
            Toast.makeText(owner, R.string.help_abort_not_have_update, Toast.LENGTH_SHORT).show();
        } else if ("0".equals(retcode)) {
            ResponseData responseData = (ResponseData) msg.obj;
            if (responseData == null) {
                return;
            }
            Register_ClientInfo info = HttpUtils.parseCheckUpdateResponse(responseData);
            // An offer of the version already installed counts as no update.
            if (AppConfig.getAppVersion().equals(info.getUpdateVersion())) {
                Toast.makeText(owner, R.string.help_abort_not_have_update, Toast.LENGTH_SHORT).show();
                return;
            }
            owner.updateUrl = info.getUpdateUrl();
            // Without an update URL, nothing is shown.
            if (owner.updateUrl == null) {
                return;
            }
            // 1 opens the forced upgrade dialog and 3 the optional one.
            owner.startUpgradeDialog(info.isForceUpdate() ? 1 : 3);
        } else {
            Toast.makeText(owner, AppConfig.getServerResponseMessage(retcode), Toast.LENGTH_SHORT).show();
        }
    }
}
