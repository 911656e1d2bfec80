package com.obletec.bplusc.reader.book;

import android.view.View;

/**
 * "Cancel" of the cloud-voice connection dialog: reads on with the local voice.
 */
final class ConnectCancelListener implements View.OnClickListener {
    final BookReader reader;

    ConnectCancelListener(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View v) {
        if (reader.floatingView != null) {
            reader.floatingView.dismiss();
        }
        // false selects the local voice; the dialog is closed first whenever it exists.
        reader.switchVoiceSource(false);
    }
}
