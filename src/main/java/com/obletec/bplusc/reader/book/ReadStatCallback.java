package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.util.Logger;
import com.obletec.stat.callback.StatCallback;

/**
 * Logs the answer of the reading-time report.
 */
final class ReadStatCallback implements StatCallback {
    final BookReader reader;

    ReadStatCallback(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onResult(int resultCode) {
        // Any result, success or not, is only logged; nothing is retried.
        Logger.d(reader.logTag, "read duration reported, result=" + resultCode);
    }
}
