package com.obletec.bplusc.reader;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * Too few monthly tickets: the ticket purchase page opens with the ticket code of the answer.
 */
class TicketDialogConfirmListener implements View.OnClickListener {
    final BookChapterList chapterList;
    final ReaderDialog dialog;

    TicketDialogConfirmListener(BookChapterList chapterList, ReaderDialog dialog) {
        this.chapterList = chapterList;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        Intent intent = new Intent(chapterList, BuyMonthticket.class);
        intent.putExtra("CONTENT_ID_TAG", chapterList.contentId);
        // TICKETCODE is null when no monthly-ticket answer has arrived yet.
        intent.putExtra("TICKETCODE", chapterList.monthlyTicketResult == null ? null
                : chapterList.monthlyTicketResult.getTicketCode());
        intent.putExtra("PRICEDESC", chapterList.ticketSubtitle);
        // Started for a result with request code 0, so the chapter list hears when the purchase
        // page closes.
        chapterList.startActivityForResult(intent, 0);
    }
}
