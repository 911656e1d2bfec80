package com.obletec.bplusc.reader.book;

import android.view.View;
import com.obletec.bplusc.reader.PurchaseDialog;

/**
 * Buys the monthly ticket offered by the purchase dialog.
 */
final class MonthTicketListener implements View.OnClickListener {
    final BookReader reader;
    final PurchaseDialog dialog;

    MonthTicketListener(BookReader reader, PurchaseDialog dialog) {
        this.reader = reader;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Dismissed before the request, so the dialog is gone whatever the request shows next.
        dialog.dismiss();
        reader.sendPresenterRequest(15);
    }
}
