package com.obletec.bplusc.reader;

import android.view.View;

import com.obletec.bplusc.login.LoginHelper;

/**
 * "Buy": after the login check the ticket is submitted (BuyTicketLoginCallback).
 */
class BuyButtonClickListener implements View.OnClickListener {
    final BuyMonthticket owner;

    BuyButtonClickListener(BuyMonthticket owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Nothing is bought here. The purchase runs only through owner.loginCallback after the
        // check.
        LoginHelper.checkLogin(owner, owner.loginCallback);
    }
}
