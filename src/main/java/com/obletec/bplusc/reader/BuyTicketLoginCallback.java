/*
 * Runs after the login check for buying a monthly ticket. Offline, it shows the network error
 * toast. Otherwise, when the page holds a ticket code, it shows progress and requests the ticket:
 * mode 1 with no code for an empty string, mode 2 with the code itself otherwise. A null code does
 * nothing.
 */
package com.obletec.bplusc.reader;

import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginCallback2;
import com.norvovik.client.R;

class BuyTicketLoginCallback extends LoginCallback2 {
   final BuyMonthticket ticketPage;
   
   BuyTicketLoginCallback(BuyMonthticket tickeyPage){
       this.ticketPage = tickeyPage;
   }
   
   @Override
   public void execute() {
        if (!NetworkManager.getInstance().isNetworkAvailable()) {
            Toast.makeText(ticketPage, ticketPage.getString(R.string.network_error_hint),   Toast.LENGTH_LONG).show();
        } else if (ticketPage.ticketCode != null) {
            ticketPage.showProgress();
            if (ticketPage.ticketCode.length() == 0) {
                ticketPage.requestTicket(1, null);
            } else {
                ticketPage.requestTicket(2, ticketPage.ticketCode);
            }
        }
    }

}
