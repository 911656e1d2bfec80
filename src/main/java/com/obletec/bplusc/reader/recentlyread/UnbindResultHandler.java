/*
 * Handles the unbind result for UnbindController. Every path sends the personal page broadcast
 * with showLoadingHint false. Success adds UNBIND_SUCCESS true and a toast, -1 or 7071 start the
 * session error flow, and any other code is passed to owner.showUnbindError.
 */
package com.obletec.bplusc.reader.recentlyread;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.layout.ErrorDialogManager;
import com.norvovik.client.R;

class UnbindResultHandler extends Handler {
    final UnbindController owner;

    UnbindResultHandler(UnbindController controller){
        owner = controller;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // One intent serves every branch, so only the success branch carries UNBIND_SUCCESS.
        final Intent updateUiBindBroadcast = new Intent("PERSONAL_PAGE_BIND_BROADCASTcom.norvovik.client");
        updateUiBindBroadcast.putExtra("showLoadingHint", false);
        // arg1 becomes its decimal text, e.g. 7071 becomes "7071".
        String statusCode = String.valueOf(msg.arg1);

        if (statusCode != null && (statusCode.equalsIgnoreCase("-1") || statusCode.equalsIgnoreCase("7071"))) {
            owner.context.sendBroadcast(updateUiBindBroadcast);
            // Session无效
            if (!ErrorDialogManager.dismissDialogsIfNeeded(owner.context)) {
                ErrorDialogManager manager = new ErrorDialogManager(owner.context);
                manager.handleSessionError(true, statusCode, new UnbindSessionListener(this));
            }
        } else if (statusCode.equals("0") ) {
            // 成功返回之后，更新UI
            updateUiBindBroadcast.putExtra("UNBIND_SUCCESS", true);
            owner.context.sendBroadcast(updateUiBindBroadcast);

            Toast.makeText(owner.context, R.string.unbind_success, Toast.LENGTH_SHORT).show();

        } else {
            owner.context.sendBroadcast(updateUiBindBroadcast);
            // 返回失败时弹出提示
            owner.showUnbindError(statusCode);

        }
    }
}
