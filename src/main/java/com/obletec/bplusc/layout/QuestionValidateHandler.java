package com.obletec.bplusc.layout;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.xml.ResponseData;

/** Answer of the security answer check (what 82). */
class QuestionValidateHandler extends Handler {
    final PasswordSecurityQuestionValidate owner;

    QuestionValidateHandler(PasswordSecurityQuestionValidate owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any obj that is not ResponseData becomes null. handleResponse must cope with a status
        // code that has no body.
        ResponseData response = msg.obj instanceof ResponseData ? (ResponseData) msg.obj : null;
        owner.handleResponse(String.valueOf(msg.arg1), response);
    }
}
