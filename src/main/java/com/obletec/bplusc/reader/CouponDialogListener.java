package com.obletec.bplusc.reader;

import android.content.Intent;

import com.obletec.bplusc.web.RechargeWebPage;

/**
 * Too few coupons for the ticket (7114): confirming opens the recharge page, cancelling closes
 * the dialog.
 */
class CouponDialogListener implements MonthTicketCallback {
    final BuyMonthticket owner;
    final ChapterViewHolder dialog;

    CouponDialogListener(BuyMonthticket owner, ChapterViewHolder dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onConfirm() {
        // The dialog closes first in both cases.
        dialog.dismiss();
        Intent intent = new Intent(owner, RechargeWebPage.class);
        intent.putExtra("PAYMENT_LINK_TYPE", 4);
        // With request code 0, the recharge result comes back to the owner's onActivityResult
        // carrying that code.
        owner.startActivityForResult(intent, 0);
    }

    @Override
    public void onCancel() {
        dialog.dismiss();
    }
}
