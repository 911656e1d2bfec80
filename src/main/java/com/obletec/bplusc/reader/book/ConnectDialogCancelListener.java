package com.obletec.bplusc.reader.book;

import android.content.DialogInterface;

/**
 * Closing the cloud-voice connection dialog reads on with the local voice.
 */
final class ConnectDialogCancelListener implements DialogInterface.OnCancelListener {
    final BookReader reader;

    ConnectDialogCancelListener(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back or a tap outside counts as cancel, so reading goes on with the local voice.
        reader.switchVoiceSource(false);
    }
}
