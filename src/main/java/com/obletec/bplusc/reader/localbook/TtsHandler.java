package com.obletec.bplusc.reader.localbook;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * Read-aloud timer messages: 1 is a delayed speech error (shown with its code), 3 fires 15 s after
 * the last touch or restart and closes the open tools panel.
 */
class TtsHandler extends Handler {

    final LocalBookReader reader;

    TtsHandler(LocalBookReader reader) {
        this.reader = reader;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // This is skipped once the reader is closing, so a late error leaves no toast.
                if (!reader.closing) {
                    // getData() gives an empty Bundle when none was set, so a missing code reads
                    // 0.
                    Toast.makeText(reader, "语音合成失败,错误码: " + msg.getData().getInt("errorCode"),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case 3:
                // toolsBar can be null, and with no panel showing nothing happens.
                if (reader.toolsBar != null && reader.toolsBar.hasPanelShowing()) {
                    reader.toolsBar.dismissPopupsAndPanel();
                }
                break;
            default:
                break;
        }
    }
}
