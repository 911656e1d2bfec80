package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.login.LoginCallback2;

/**
 * After login, opens the monthly ticket dialog.
 */
final class MonthTicketLoginCallback extends LoginCallback2 {
    final BookReader reader;

    MonthTicketLoginCallback(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void execute() {
        // Nothing is checked here; the login flow decides when this runs.
        reader.showMonthTicketDialog();
    }
}
