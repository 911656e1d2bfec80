package com.obletec.bplusc.httpservice.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ConnectivityChangeReceiver extends BroadcastReceiver {
    final NetworkManager owner;

    ConnectivityChangeReceiver(NetworkManager owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every connectivity broadcast re-reads the state; the intent's contents are not used.
        owner.refresh();
    }
}
