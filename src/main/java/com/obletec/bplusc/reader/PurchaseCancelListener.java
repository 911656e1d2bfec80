package com.obletec.bplusc.reader;

import android.view.View;

/**
 * "Cancel" of PurchaseDialog: closes it and does nothing else.
 */
final class PurchaseCancelListener implements View.OnClickListener {
    final PurchaseDialog dialog;

    PurchaseCancelListener(PurchaseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
