package com.obletec.bplusc.reader;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * The plugin download was declined: the dialog and its fragment close.
 */
class PluginCancelClickListener implements View.OnClickListener {
    final PluginDownloadDialog fragment;
    final ReaderDialog dialog;

    PluginCancelClickListener(PluginDownloadDialog fragment, ReaderDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Both are closed: the ReaderDialog first, then the hosting fragment.
        dialog.dismiss();
        fragment.dismiss();
    }
}
