package com.obletec.bplusc.layout;

import android.os.Handler;
import android.os.Message;

/** Answer of the new password request (what 36). */
class SetPasswordHandler extends Handler {
    final SetPassword owner;

    SetPasswordHandler(SetPassword owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        // Only arg1, the status code, is read. msg.obj is ignored.
        owner.handleResult(String.valueOf(msg.arg1));
    }
}
