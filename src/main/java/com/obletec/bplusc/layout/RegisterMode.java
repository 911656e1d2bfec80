package com.obletec.bplusc.layout;

/** Which page of the registration is shown. */
enum RegisterMode {
    /**
     * Only one value applies at a time. NONE stands for no registration page.
     */
    NONE, PHONE_NUMBER_REGISTER, USER_NAME_REGISTER, VERIFICATION_CODE
}
