package com.obletec.bplusc.layout;

/** Which step of the password reset by SMS code is shown. */
enum PasswordStep {
    /**
     * Only one step is shown at a time.
     */
    INPUT_PHONE_NUMBER, VERIFICATION_CODE, RESET_PASSWORD
}
