package com.obletec.bplusc.reader.ui;

import android.view.View;

/**
 * Too few book tokens for the gift: the recharge page opens; coming back from it (result 2)
 * sends the gift again.
 */
class TokenRechargeConfirmListener implements View.OnClickListener {
    final PresentBookHandler handler;
    final ReaderDialog dialog;

    TokenRechargeConfirmListener(PresentBookHandler handler, ReaderDialog dialog) {
        this.handler = handler;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog closes before the recharge page opens, so it is not showing when the user
        // comes back.
        dialog.dismiss();
        handler.book.openRecharge();
    }
}
