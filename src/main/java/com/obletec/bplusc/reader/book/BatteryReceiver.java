package com.obletec.bplusc.reader.book;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Passes the battery level in percent (level * 100 / scale) and status to the footer.
 */
class BatteryReceiver extends BroadcastReceiver {
    final PageContentView view;

    BatteryReceiver(PageContentView view) {
        this.view = view;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
        // A scale of 0 or less passes the level unchanged. Example: level 45 at scale 50 gives 90
        // %. A missing level reads as 0 %.
        view.updateFooter(scale > 0 ? level * 100 / scale : level, status);
    }
}
