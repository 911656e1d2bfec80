package com.obletec.bplusc.reader;

import com.obletec.bplusc.login.LoginCallback;

/**
 * After a session error of the ticket request: once logged in again, the ticket is submitted
 * again.
 */
class SessionErrorListener implements LoginCallback {
    final BuyMonthticket owner;

    SessionErrorListener(BuyMonthticket owner) {
        this.owner = owner;
    }

    @Override
    public void resendRequest(boolean loginSuccess) {
        // Nothing is submitted again without a successful login and a known ticket code.
        if (loginSuccess && owner.ticketCode != null) {
            owner.showProgress();
            owner.requestTicket(2, owner.ticketCode);
        }
    }
}
