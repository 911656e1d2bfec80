package com.obletec.bplusc.reader;

import android.os.Handler;
import android.os.Message;

/**
 * The answers of the verification code (33) and binding (34) requests go to the binding page.
 */
class CallbackHandler extends Handler {
    final BindPaymentNumber activity;

    CallbackHandler(BindPaymentNumber activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // msg.what is the request number and msg.arg1 the result code, handed on as text.
        activity.handleResult(String.valueOf(msg.arg1), msg.what);
    }
}
