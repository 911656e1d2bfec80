package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * "Play" on the mobile-data warning: the stream is resolved and played.
 */
class PlayConfirmListener implements View.OnClickListener {
    final VideoPlayHelper helper;
    final ReaderDialog dialog;
    final Context context;
    final String stream;

    PlayConfirmListener(VideoPlayHelper helper, ReaderDialog dialog, Context context, String stream) {
        this.helper = helper;
        this.dialog = dialog;
        this.context = context;
        this.stream = stream;
    }

    @Override
    public void onClick(View v) {
        // Dismissed first, so the warning closes even if playing then fails.
        dialog.dismiss();
        helper.playInBackground(context, stream);
    }
}
