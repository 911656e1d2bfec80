package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

/** Sends the presentMonthTicket request; the answer is posted with what = 15. */
public class TicketPresenter extends Presenter
{
    public TicketPresenter(Context context, Handler handler)
    {
        // Same request and what = 15 as MonthTicketPresenter, so their answers look identical to a
        // handler.
        super(context, handler, 15);
    }

    @Override
    protected String getRequestName()
    {
        return "presentMonthTicket";
    }
}
