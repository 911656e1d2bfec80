package com.obletec.bplusc.layout;

import android.os.Handler;
import android.os.Message;

/**
 * Answers of the phone registration: the reader-user check (110) goes to onRegisterMessage, the
 * verification code (33) and the registration (104) to handleResultCode.
 */
class MainMessageHandler extends Handler {
    final WLanRegister owner;

    MainMessageHandler(WLanRegister owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        // Code 110 goes on as the whole Message.
        if (msg.what == 110) {
            owner.onRegisterMessage(msg);
        } else {
            // For the other codes only arg1, the status code, is passed, as a string alongside
            // msg.what, so 33 and 104 stay apart.
            owner.handleResultCode(String.valueOf(msg.arg1), msg.what);
        }
    }
}
