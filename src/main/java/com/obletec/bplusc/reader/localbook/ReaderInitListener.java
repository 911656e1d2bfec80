package com.obletec.bplusc.reader.localbook;

import com.iflytek.cloud.InitListener;

/**
 * A speech engine that fails to start is reported like a speech error.
 */
class ReaderInitListener implements InitListener {

    final LocalBookReader reader;

    ReaderInitListener(LocalBookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onInit(int code) {
        // 0 means the engine started. Any other code goes to the error path.
        if (code != 0) {
            reader.sendErrorMessage(code);
        }
    }
}
