package com.obletec.bplusc.layout;

import com.obletec.bplusc.login.LoginCallback;

/** After the session error of the security answer check, it is sent again once logged in. */
class QuestionValidateErrorCallback implements LoginCallback {
    final PasswordSecurityQuestionValidate owner;

    QuestionValidateErrorCallback(PasswordSecurityQuestionValidate owner) {
        this.owner = owner;
    }

    @Override
    public void resendRequest(boolean loginSuccess) {
        // After a failed login nothing is sent again.
        if (loginSuccess) {
            owner.submitAnswer();
        }
    }
}
