package com.obletec.bplusc.util;

import android.content.Context;
import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/** OK of the MIUI hint: closes it and opens the app's details page, where the permission is set. */
class MiuiDialogClickListener implements View.OnClickListener {
    final MiuiUtil owner;
    final Context context;
    final ReaderDialog dialog;

    MiuiDialogClickListener(MiuiUtil owner, Context context, ReaderDialog dialog) {
        this.owner = owner;
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The hint is closed before the details page opens, so it is not left showing when the
        // user comes back.
        dialog.dismiss();
        owner.openAppDetails(context, context.getPackageName());
    }
}
