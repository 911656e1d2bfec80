package com.obletec.bplusc.reader;

/**
 * The answer to a monthly-ticket submission (presentMonthTicket): on success the book and its new
 * ticket count and rank; when tickets are short (7107) the ticket code to buy with, the book and
 * chapter it was for and the texts of the "buy tickets" dialog.
 */
public class MonthlyTicketInfo {

    /**
     * Every value is kept as the received text. Numbers such as the ticket count and rank are not
     * parsed here.
     */
    String contentId;
    String monthlyTicketValue;
    String rankValue;
    String ticketCode;
    String chapterId;
    String bookName;
    String ticketTitle;
    String ticketSubtitle;

    public String getContentId() {
        return contentId;
    }

    public String getMonthlyTicketValue() {
        return monthlyTicketValue;
    }

    public String getRankValue() {
        return rankValue;
    }

    public String getTicketCode() {
        return ticketCode;
    }

    public String getChapterId() {
        return chapterId;
    }

    public String getBookName() {
        return bookName;
    }

    public String getTicketTitle() {
        return ticketTitle;
    }

    public String getTicketSubtitle() {
        return ticketSubtitle;
    }

    /**
     * Drops every reference; all getters then return null.
     */
    public void release() {
        contentId = null;
        monthlyTicketValue = null;
        rankValue = null;
        ticketCode = null;
        chapterId = null;
        bookName = null;
        ticketTitle = null;
        ticketSubtitle = null;
    }

    /** Fills the fields from the elements of the same names under the answer element. */
    public static MonthlyTicketInfo from(com.obletec.bplusc.presenter.xml.ResponseNode node) {
        // Every field is read whatever the outcome. Which fields carry meaning depends on the
        // result: the count and rank on success, the ticket code, chapter and dialog texts on
        // 7107.
        MonthlyTicketInfo info = new MonthlyTicketInfo();
        info.contentId = node.getChildValue("contentId");
        info.monthlyTicketValue = node.getChildValue("monthlyTicketValue");
        info.rankValue = node.getChildValue("rankValue");
        info.ticketCode = node.getChildValue("ticketCode");
        info.chapterId = node.getChildValue("chapterId");
        info.bookName = node.getChildValue("bookName");
        info.ticketTitle = node.getChildValue("ticketTitle");
        info.ticketSubtitle = node.getChildValue("ticketSubtitle");
        return info;
    }
}
