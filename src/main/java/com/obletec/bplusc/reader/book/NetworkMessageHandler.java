package com.obletec.bplusc.reader.book;

import android.os.Handler;
import android.os.Message;

/**
 * Receives the replies of the URL request presenter and hands them to
 * BookReader.onPresenterResult.
 */
final class NetworkMessageHandler extends Handler {
    final BookReader reader;

    /**
     * Bound to the Looper of the constructing thread; replies are handled there.
     */
    NetworkMessageHandler(BookReader reader) {
        this.reader = reader;
    }

    /**
     * The code is passed on as text, first, followed by the id and the reply; arg1 0 becomes "0".
     */
    @Override
    public void handleMessage(Message msg) {
        // A presenter posts its request id as what, the result code as arg1 and the parsed
        // reply as obj.
        reader.onPresenterResult(String.valueOf(msg.arg1), msg.what, msg.obj);
    }
}
