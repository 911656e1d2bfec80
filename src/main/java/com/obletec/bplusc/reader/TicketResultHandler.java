/*
 * Hands each reply to BuyMonthticket.handleResult with arg1 as decimal text and what as the
 * request id. obj is passed only when it is a ResponseData, and null otherwise, so the page never
 * gets another type.
 */
package com.obletec.bplusc.reader;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.xml.ResponseData;

/**
 * The monthly-ticket request's answer goes to the ticket page.
 */
class TicketResultHandler extends Handler {
    final BuyMonthticket owner;

    TicketResultHandler(BuyMonthticket owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        owner.handleResult(String.valueOf(msg.arg1), msg.what,
                msg.obj instanceof ResponseData ? (ResponseData) msg.obj : null);
    }
}
