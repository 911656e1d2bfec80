package com.obletec.bplusc.reader;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * Too few monthly tickets to vote: the ticket purchase page opens.
 */
class TicketConfirmListener implements View.OnClickListener {
    final ReaderExitHint hint;
    final ReaderDialog dialog;

    TicketConfirmListener(ReaderExitHint hint, ReaderDialog dialog) {
        this.hint = hint;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        Intent intent = new Intent(hint, BuyMonthticket.class);
        intent.putExtra("CONTENT_ID_TAG", hint.contentId);
        // With no ticket answer yet, TICKETCODE is put as null.
        intent.putExtra("TICKETCODE", hint.ticketResult == null ? null : hint.ticketResult.getTicketCode());
        intent.putExtra("PRICEDESC", hint.ticketContent);
        // Started plainly, so no result comes back to the exit hint when the purchase page closes.
        hint.startActivity(intent);
    }
}
