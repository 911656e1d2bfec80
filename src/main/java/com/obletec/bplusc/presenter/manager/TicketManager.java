package com.obletec.bplusc.presenter.manager;

import com.obletec.bplusc.presenter.parser.MonthlyTicketParser;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.reader.MonthlyTicketInfo;
import com.obletec.bplusc.reader.TicketResult;

/**
 * Reads the answers of a monthly-ticket vote for the exit hint: the submitted result, and the
 * "not enough tickets" answer (7107) with the texts of its dialog.
 */
public class TicketManager
{
    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static final TicketManager instance = new TicketManager();

    public static TicketManager getInstance()
    {
        return instance;
    }

    public TicketResult submitTicket(ResponseData data)
    {
        MonthlyTicketInfo info = MonthlyTicketParser.getInstance().parseSubmitResult(data);
        // If the parser returns null, this returns null, so callers must check before showing the
        // hint.
        return info == null ? null : new TicketResult(info.getTicketTitle(), info.getTicketSubtitle(), info.getTicketCode());
    }

    public TicketResult submitTicketWithCheck(ResponseData data)
    {
        // Same mapping as submitTicket, but it reads the shortage (7107) answer.
        MonthlyTicketInfo info = MonthlyTicketParser.getInstance().parseShortageResult(data);
        return info == null ? null : new TicketResult(info.getTicketTitle(), info.getTicketSubtitle(), info.getTicketCode());
    }
}
