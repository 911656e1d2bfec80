package com.obletec.bplusc.gexin;

/**
 * Told the result of a push action: eventCode 100 = client id sent (login), 101 = read report.
 */
public interface GexinEventListener {
    /**
     * errorCode is 0 on success and -1 on failure.
     */
    void onEvent(int errorCode, int eventCode);
}
