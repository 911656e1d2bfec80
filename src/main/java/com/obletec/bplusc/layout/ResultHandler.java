package com.obletec.bplusc.layout;

import android.os.Handler;
import android.os.Message;

/**
 * Answers of the password reset by SMS code: the progress closes and the buttons work again;
 * the reader-user check (110) goes to handleQueryResult, the code (33) and the reset (120) to
 * handleResultCode.
 */
class ResultHandler extends Handler {
    final SMSCodeRetrievePassword owner;

    ResultHandler(SMSCodeRetrievePassword owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        // Progress and buttons are reset for every answer before it is routed, so the code
        // handlers need not do it.
        owner.dismissProgressDialog();
        owner.enableButtons();
        if (msg.what == 110) {
            owner.handleQueryResult(msg);
        } else {
            // arg1, the status code, goes as a string together with msg.what, which keeps 33 and
            // 120 apart.
            owner.handleResultCode(String.valueOf(msg.arg1), msg.what);
        }
    }
}
