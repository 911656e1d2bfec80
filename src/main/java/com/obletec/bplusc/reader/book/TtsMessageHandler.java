package com.obletec.bplusc.reader.book;

import android.os.Handler;
import android.os.Message;
import com.obletec.bplusc.util.Logger;

/**
 * Read-aloud timer messages: 1 is a delayed speech error, which offers to reconnect the cloud
 * voice; 3 fires 15 s after the last touch or pause and closes the open tools panel.
 */
final class TtsMessageHandler extends Handler {
    /**
     * Rows of a tools panel may not exist yet when the 15 s timer fires.
     */
    final BookReader reader;

    TtsMessageHandler(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // The code travels in the message Bundle under "errorCode"; a missing key logs 0.
                Logger.d(reader.logTag, "tts error " + msg.getData().getInt("errorCode"));
                reader.showConnectDialog(false);
                break;
            case 3:
                // Without this check a late timer message would fail when no tools bar was ever
                // built.
                if (reader.toolsBar != null) {
                    reader.toolsBar.dismissPopupsAndPanel();
                }
                break;
            default:
                break;
        }
    }
}
