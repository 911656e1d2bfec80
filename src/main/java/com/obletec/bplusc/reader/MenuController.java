package com.obletec.bplusc.reader;

/**
 * The user's ticket information of the getUserTicket answer, kept in the settings for the menus.
 */
public class MenuController {

    /**
     * Set once; a new answer needs a new instance.
     */
    private final String ticketInfo;

    public MenuController(String ticketInfo) {
        this.ticketInfo = ticketInfo;
    }

    public String getTicketInfo() {
        return ticketInfo;
    }
}
