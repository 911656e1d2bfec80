package com.obletec.bplusc.reader.book;

import android.view.View;

/**
 * "Retry" of the cloud-voice connection dialog: connects the online voice again.
 */
final class ConnectRetryListener implements View.OnClickListener {
    final BookReader reader;
    final boolean isFullScreen;

    ConnectRetryListener(BookReader reader, boolean isFullScreen) {
        this.reader = reader;
        this.isFullScreen = isFullScreen;
    }

    @Override
    public void onClick(View v) {
        if (reader.floatingView != null) {
            reader.floatingView.dismiss();
        }
        // true asks for the cloud voice; the dialog is dismissed first whenever it exists.
        reader.switchVoiceSource(true);
    }
}
