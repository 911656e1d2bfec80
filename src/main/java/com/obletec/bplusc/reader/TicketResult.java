package com.obletec.bplusc.reader;

/**
 * The answer to a monthly-ticket vote from the exit hint: the title and text the "not enough
 * tickets" dialog shows.
 */
public class TicketResult {

    private final String ticketTitle;
    private final String ticketContent;

    public TicketResult(String ticketTitle, String ticketContent) {
        this.ticketTitle = ticketTitle;
        this.ticketContent = ticketContent;
    }

    public String getTicketTitle() {
        return ticketTitle;
    }

    public String getTicketContent() {
        return ticketContent;
    }
}
