package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.util.Logger;
import com.obletec.stat.callback.StatCallback;

/**
 * Logs whether a statistics value of the floating promotion was recorded.
 */
class StatResultCallback implements StatCallback {
    final BookReaderFloatingManager manager;

    StatResultCallback(BookReaderFloatingManager manager) {
        this.manager = manager;
    }

    @Override
    public void onResult(int resultCode) {
        // The result code is only logged under the floatlog tag; a failed result is not retried.
        Logger.d("floatlog", "stat result = " + resultCode);
    }
}
