package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseNode;
import com.obletec.bplusc.reader.MonthlyTicketInfo;

import java.util.ArrayList;

/**
 * Reads the presentMonthTicket answer (Response.PresentMonthTicketRsp): after a submission
 * (result 0) and when tickets are short (7107, with the book, chapter and dialog texts).
 */
public class MonthlyTicketParser
{
    private static final MonthlyTicketParser instance = new MonthlyTicketParser();

    public static MonthlyTicketParser getInstance()
    {
        return instance;
    }

    /** The answer of a successful submission, or null when the document has none. */
    public MonthlyTicketInfo parse(ResponseData data)
    {
        ResponseNode node = answer(data);
        return node == null ? null : MonthlyTicketInfo.from(node);
    }

    /** The answer that names another book and chapter (7107), or null when it names none. */
    public MonthlyTicketInfo parseMismatch(ResponseData data)
    {
        // Both 7107 variants come from the same element and differ only in which field is present.
        MonthlyTicketInfo info = parse(data);
        return info == null || info.getChapterId() == null ? null : info;
    }

    /**
     * Returns exactly what parse returns, with no field check.
     */
    public MonthlyTicketInfo parseSubmitResult(ResponseData data)
    {
        return parse(data);
    }

    /** The "not enough tickets" answer (7107), or null when it carries no dialog title. */
    public MonthlyTicketInfo parseShortageResult(ResponseData data)
    {
        MonthlyTicketInfo info = parse(data);
        return info == null || info.getTicketTitle() == null ? null : info;
    }

    static ResponseNode answer(ResponseData data)
    {
        ArrayList<ResponseNode> nodes = data == null ? null : data.getNodes("Response.PresentMonthTicketRsp");
        // Only the first PresentMonthTicketRsp counts. getNodes gives null rather than an empty
        // list, so get(0) runs only when an element exists.
        return nodes == null ? null : nodes.get(0);
    }
}
