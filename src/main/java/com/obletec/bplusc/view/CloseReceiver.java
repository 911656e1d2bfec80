package com.obletec.bplusc.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Home, the recent screens or a call: the coin rain stops. */
class CloseReceiver extends BroadcastReceiver
{
    final CoinRainView owner;

    CloseReceiver(CoinRainView owner)
    {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Any broadcast received here stops the rain. The action is not checked.
        owner.release();
    }
}
