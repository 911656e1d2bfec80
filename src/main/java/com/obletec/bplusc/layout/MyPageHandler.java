/*
 * Turns the result of the about request started from the popup menu into user feedback, reading
 * the result code from arg1. Error codes close the owner's progress dialog and show either the
 * session-error dialog, with a RetryErrorCallback bound to this handler, or a toast. Code "0"
 * parses the response into a Register_ClientInfo, stores its update URL on the owner and, when the
 * URL is present, opens UpgradeDialog through owner.startUpgrade with a type chosen by whether the
 * update is forced.
 */
package com.obletec.bplusc.layout;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.model.Register_ClientInfo;
import com.obletec.bplusc.util.AppConfig;
import com.norvovik.client.R;

class MyPageHandler extends Handler {
    
    final UnloginMyPageView owner;

    MyPageHandler( UnloginMyPageView owner ) {
        this.owner = owner;
    }
    
    public void handleMessage(Message msg) {
        
        super.handleMessage(msg);
        // arg1 is turned into its decimal text so it can be compared with the string codes below;
        // a code that matches no branch leaves the progress dialog on screen.
        String retStr = String.valueOf(msg.arg1);
        if (retStr == null) {
            return;
        }
        if (retStr.equalsIgnoreCase("-1")
                || retStr.equalsIgnoreCase("7071")) {
            owner.dismissProgressDialog();
            // 产生提示框
            if (!ErrorDialogManager.dismissDialogsIfNeeded(owner.mParent)) {
                ErrorDialogManager dialogManager = new ErrorDialogManager(
                        owner.mParent);
                dialogManager.handleSessionError(true, retStr,
                        new RetryErrorCallback(MyPageHandler.this));
            }

        } else if (retStr.equals("-2")) {
            owner.dismissProgressDialog();
            Toast.makeText(owner.mParent,
                    AppConfig.getServerResponseMessage(retStr),
                    Toast.LENGTH_SHORT).show();

        } else if (retStr.equalsIgnoreCase("7016")) {
            owner.dismissProgressDialog();
            Toast.makeText(owner.mParent, owner.getResources().getString(R.string.help_abort_not_have_update),
                    Toast.LENGTH_SHORT).show();
                
        } else if (retStr.equalsIgnoreCase("0")) {
            // On success msg.obj carries the ResponseData; a null object closes the dialog and
            // shows nothing.
            ResponseData responseData = (ResponseData)msg.obj;
            if (responseData == null) {
                owner.dismissProgressDialog();
                return;
            }
            Register_ClientInfo clientInfo = HttpUtils
                    .parseCheckUpdateResponse(responseData);
            // The URL is stored on the owner because startUpgrade reads updateUrl from that field
            // instead of taking it as an argument.
            owner.updateUrl = clientInfo.getUpdateUrl();
            if (owner.updateUrl == null) {
                owner.dismissProgressDialog();
                return;

            } else {
                /** 跟据返回的升级类型进行操作 */
                owner.dismissProgressDialog();
                // A forced update passes type 1 and any other passes type 3, sent on as the
                // UpgradeDialog.EXTRA_DIALOG_TYPE extra.
                if (clientInfo.isForceUpdate()) {
                    owner.startUpgrade(1);
                } else {
                    owner.startUpgrade(3);
                }
            }
        }
    }
}
