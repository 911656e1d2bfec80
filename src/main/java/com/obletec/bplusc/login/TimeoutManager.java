package com.obletec.bplusc.login;

/**
 * Messages the login failure prompts send to their handler: retry the login (1, as the login
 * dialogs' retry buttons send) or give it up (0).
 */
final class TimeoutManager
{
    /**
     * Must equal what the retry buttons send (1) and the cancel buttons send (0).
     */
    static final int MSG_TIMEOUT_RETRY = 1;

    static final int MSG_TIMEOUT_CANCEL = 0;

    private TimeoutManager()
    {
    }
}
