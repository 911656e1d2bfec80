package com.obletec.bplusc.reader.book;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Updates the footer clock each minute and when the time is changed.
 */
class TimeTickReceiver extends BroadcastReceiver {
    final PageContentView view;

    TimeTickReceiver(PageContentView view) {
        this.view = view;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's action is not checked, so every broadcast this receiver gets refreshes the
        // clock.
        view.updateTime();
    }
}
