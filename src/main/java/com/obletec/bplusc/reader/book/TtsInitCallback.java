package com.obletec.bplusc.reader.book;

import com.iflytek.cloud.InitListener;

/**
 * The synthesizer's start closes the progress dialog shown for it; a synthesizer that fails to
 * start reports its error code like a speech error.
 */
final class TtsInitCallback implements InitListener {
    final BookReader reader;

    TtsInitCallback(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onInit(int code) {
        // The progress dialog closes whether or not the synthesizer started.
        reader.hideProgressDialog();
        // 0 means started; any other code goes to sendErrorMessage.
        if (code != 0) {
            reader.sendErrorMessage(code);
        }
    }
}
