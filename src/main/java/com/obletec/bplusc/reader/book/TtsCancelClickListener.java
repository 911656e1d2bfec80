package com.obletec.bplusc.reader.book;

import android.view.View;

class TtsCancelClickListener implements View.OnClickListener {
    final TtsEventListener listener;

    TtsCancelClickListener(TtsEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Only the full-screen view closes here; nothing else is stopped.
        if (listener.reader.fullScreenView != null) {
            listener.reader.fullScreenView.dismiss();
        }
    }
}
