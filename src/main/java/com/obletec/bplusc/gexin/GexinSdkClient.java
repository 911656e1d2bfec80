package com.obletec.bplusc.gexin;

import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.aidl.ClientidInfo;
import com.obletec.bplusc.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the Getui push SDK: starts it and reports whether a client id came back (event 100), and
 * turns a pushed payload (JSON) into a stored message for the bookshelf banner and a notification.
 */
public class GexinSdkClient {
    private final Context context;
    private GexinEventListener listener;

    public GexinSdkClient(Context context) {
        this.context = context;
    }

    public void init(GexinEventListener listener) {
        this.listener = listener;
        // Started on every init, and then a client id is asked for at once.
        com.igexin.c.a_2.a().a(context);
        ClientidInfo info = com.igexin.c.a_2.a().c(context);
        String cid = info == null ? null : info.a();
        // A null or empty client id reports -1.
        listener.onEvent(cid == null || cid.length() == 0 ? -1 : 0, 100);
    }

    public void sendPayload(String payload) {
        GexinItem item = new GexinItem();
        try {
            JSONObject json = new JSONObject(payload);
            // msgId is required: without it getString throws, and the payload is dropped without
            // being stored or shown.
            item.msgId = json.getString("msgId");
            item.type = json.optString("type", "");
            // A missing key gives null rather than "", except for type.
            item.title = json.optString("title", null);
            item.subtitle = json.optString("subtitle", null);
            item.summary = json.optString("summary", null);
            item.contentId = json.optString("contentId", null);
            item.recommendType = json.optString("recommendType", null);
            item.imageUrl = json.optString("imageUrl", null);
            item.fallbackImageUrl = json.optString("fallbackImageUrl", null);
            item.uesUrl = json.optString("uesUrl", null);
            item.displayType = json.optString("displayType", null);
        } catch (JSONException e) {
            Logger.debug("GexinSdkClient", "bad payload " + payload);
            return;
        }
        // The time of receipt becomes the message date, which query orders by.
        item.date = System.currentTimeMillis();
        // Stored before the broadcast, so the banner refresh it triggers finds the new message. A
        // repeated msgId replaces the old row and makes it unread again.
        ReadRecordStore.getInstance(context).insert(item);
        context.sendBroadcast(new Intent("action_local_advertise_updatecom.norvovik.client"));
        GexinNotifier.show(context, item);
    }
}
