package com.obletec.bplusc.reader;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.xml.ResponseData;

/**
 * The exit hint's request answers (vote 69, ticket 15) go to the hint.
 */
class ExitHintHandler extends Handler {
    final ReaderExitHint hint;

    ExitHintHandler(ReaderExitHint hint) {
        this.hint = hint;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any obj that is not ResponseData, null included, reaches the hint as null data.
        hint.handleResult(String.valueOf(msg.arg1), msg.what,
                msg.obj instanceof ResponseData ? (ResponseData) msg.obj : null);
    }
}
