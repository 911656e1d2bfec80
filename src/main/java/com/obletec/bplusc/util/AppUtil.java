package com.obletec.bplusc.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the SD card's media broadcasts: when the card goes away (ejected, removed or shared)
 * the storage setting falls back to the phone ({@link StorageUtil#handleSdcardChange()}).
 */
public class AppUtil extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Only the actions for a card going away count. A card being mounted, or any other media
        // broadcast, leaves the storage setting unchanged.
        if (Intent.ACTION_MEDIA_EJECT.equals(action) || Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action)
                || Intent.ACTION_MEDIA_SHARED.equals(action)) {
            StorageUtil.handleSdcardChange();
        }
    }
}
