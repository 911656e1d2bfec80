package com.obletec.bplusc.reader.book;

import com.iflytek.cloud.InitListener;

/**
 * A synthesizer that fails to start reports its error code like a speech error.
 */
final class TtsInitCallback implements InitListener {
    final BookReader reader;

    TtsInitCallback(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onInit(int code) {
        if (code != 0) {
            reader.sendErrorMessage(code);
        }
    }
}
