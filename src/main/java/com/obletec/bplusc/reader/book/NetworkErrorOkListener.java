package com.obletec.bplusc.reader.book;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * OK on the video network error dialog closes the dialog and does nothing else.
 */
class NetworkErrorOkListener implements View.OnClickListener {
    final VideoPlayHelper helper;
    final ReaderDialog dialog;

    NetworkErrorOkListener(VideoPlayHelper helper, ReaderDialog dialog) {
        this.helper = helper;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
