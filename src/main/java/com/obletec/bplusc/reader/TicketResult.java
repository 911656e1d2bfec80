package com.obletec.bplusc.reader;

/**
 * The answer to a monthly-ticket vote from the exit hint: the title and text the "not enough
 * tickets" dialog shows, and the ticket code to buy with.
 */
public class TicketResult {

    /**
     * Values are kept as given, nulls included; the fields are final, so a result never changes.
     */
    private final String ticketTitle;
    private final String ticketContent;
    private final String ticketCode;

    public TicketResult(String ticketTitle, String ticketContent, String ticketCode) {
        this.ticketTitle = ticketTitle;
        this.ticketContent = ticketContent;
        this.ticketCode = ticketCode;
    }

    /** The code to buy the missing tickets with (BuyMonthticket's TICKETCODE). */
    public String getTicketCode() {
        return ticketCode;
    }

    public String getTicketTitle() {
        return ticketTitle;
    }

    public String getTicketContent() {
        return ticketContent;
    }
}
