package com.obletec.bplusc.gexin;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.reader.recentlyread.DownloadNotifier;
import com.obletec.bplusc.reader.ui.mainscreen.SMS_wakeup;
import com.obletec.bplusc.util.Logger;
import com.norvovik.client.R;

/**
 * Keeps the latest push registration state (state, result code) reported by the push code, and
 * shows a pushed message as a notification.
 */
public class GexinNotifier {
    /**
     * -1 until the push code first reports a state.
     */
    static int lastState = -1;
    static int lastCode = -1;

    public static void show(Context context, int state, int code) {
        lastState = state;
        lastCode = code;
        Logger.debug("GexinNotifier", "push state " + state + " code " + code);
    }

    /** A pushed message: tapping it opens the message's page, as the shelf banner does. */
    static void show(Context context, GexinItem item) {
        Intent open = new Intent(context, SMS_wakeup.class);
        open.putExtra("jump_detailed_information", true);
        open.putExtra("URL", item.uesUrl);
        // The request code and the notification id are both taken from the message id. A repeat of
        // the same message replaces the notification, and FLAG_UPDATE_CURRENT gives the old tap
        // the new URL.
        int id = item.msgId.hashCode();
        // FLAG_IMMUTABLE stops the receiver from changing the extras.
        PendingIntent pending = PendingIntent.getActivity(context, id, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification.Builder(context).setSmallIcon(R.drawable.icon)
                .setContentTitle(item.title).setContentText(item.summary).setContentIntent(pending)
                .setAutoCancel(true).build();
        DownloadNotifier.postNotification(notification, context, id);
    }
}
