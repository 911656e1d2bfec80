package com.obletec.bplusc.reader;

import com.obletec.bplusc.login.LoginCallback;

/**
 * After a session error of the binding page: once logged in again, the failed request (33 the
 * verification code, 34 the binding) is sent again.
 */
class ErrorDialogListener implements LoginCallback {
    final BindPaymentNumber activity;
    final int reqNo;

    ErrorDialogListener(BindPaymentNumber activity, int reqNo) {
        this.activity = activity;
        this.reqNo = reqNo;
    }

    @Override
    public void resendRequest(boolean loginSuccess) {
        // A failed login sends nothing again.
        if (!loginSuccess) {
            return;
        }
        // Only 33 and 34 are sent again, and any other request number is dropped.
        if (reqNo == 33) {
            activity.sendRequest(activity.getCodeAction);
        } else if (reqNo == 34) {
            activity.sendRequest(activity.bindAction);
        }
    }
}
