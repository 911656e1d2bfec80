package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.app.OnBackListener;

/**
 * Back pressed while the book loads: the reader closes.
 */
class LoadingCancelListener implements OnBackListener {

    final LocalBookReader reader;

    LoadingCancelListener(LocalBookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onBack() {
        // The dialog is closed before the reader exits.
        reader.dismissLoadingDialog();
        reader.exitReader();
    }
}
