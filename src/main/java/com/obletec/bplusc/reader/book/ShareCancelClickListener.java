package com.obletec.bplusc.reader.book;

import android.view.View;

class ShareCancelClickListener implements View.OnClickListener {
    final ShareDialog dialog;

    ShareCancelClickListener(ShareDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // A reader host also calls setNightMode(false), as the other share rows do.
        dialog.dismiss();
        if (dialog.context instanceof BookReader) {
            ((BookReader) dialog.context).setNightMode(false);
        }
    }
}
