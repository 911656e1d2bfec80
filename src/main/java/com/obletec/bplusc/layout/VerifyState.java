package com.obletec.bplusc.layout;

/** Server check of a phone number or user name typed for the registration. */
enum VerifyState {
    /**
     * The names stay as spelled, because code compares against these constants.
     */
    NOT_VERIFIED, VERIFING, VERIFY_SUCCESSED, VERIFY_FAILED, REGISTED
}
