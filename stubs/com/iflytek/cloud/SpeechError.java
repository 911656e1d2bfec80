// Stand-in for iFlytek TTS (com.iflytek.cloud.*): the error a synthesis ends with.
package com.iflytek.cloud;

public class SpeechError {

    private final int errorCode;
    private final String description;

    public SpeechError(int errorCode, String description) {
        this.errorCode = errorCode;
        this.description = description;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return description;
    }
}
