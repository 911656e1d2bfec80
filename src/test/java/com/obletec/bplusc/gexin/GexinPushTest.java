package com.obletec.bplusc.gexin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/**
 * Push messages: one the SDK delivers becomes a stored, unread banner message and a notification;
 * opening it marks it read.
 */
@RunWith(RobolectricTestRunner.class)
public class GexinPushTest {
    private Application app;
    private int lastError;
    private int lastEvent;

    private final GexinEventListener listener = new GexinEventListener() {
        @Override
        public void onEvent(int errorCode, int eventCode) {
            lastError = errorCode;
            lastEvent = eventCode;
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // MIN_VALUE marks "listener not called", distinct from the 0 a success reports.
        lastError = lastEvent = Integer.MIN_VALUE;
    }

    @Test
    public void messageDeliveredByTheSdkActionIsStoredAndNotified() {
        // as the push SDK hands a message to the app: its action, "action" 10001 and the payload
        Intent delivery = new Intent("com.igexin.sdk.action.com.norvovik.client");
        delivery.setPackage(app.getPackageName());
        delivery.putExtra("action", 10001);
        // The payload arrives as bytes. Its "uesUrl" key is read as spelled and becomes the "URL"
        // extra of the notice's intent.
        delivery.putExtra("payload", "{\"msgId\":\"m1\",\"title\":\"New book\",\"summary\":\"s\",\"uesUrl\":\"http://127.0.0.1/1\"}".getBytes());
        app.sendBroadcast(delivery);
        // Lets the receiver handle the broadcast before the checks.
        ShadowLooper.idleMainLooper();

        GexinItem stored = (GexinItem) ReadRecordStore.getInstance(app).query("is_read", 0, "date").get(0);
        assertEquals("New book", stored.title);
        List<Notification> shown = Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("New book", Shadows.shadowOf(shown.get(0)).getContentTitle().toString());
        Intent open = Shadows.shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals("http://127.0.0.1/1", open.getStringExtra("URL"));
        assertTrue(open.getBooleanExtra("jump_detailed_information", false));
    }

    @Test
    public void samePayloadTwiceKeepsOneRecordAndBadPayloadIsIgnored() {
        GexinSdkClient client = new GexinSdkClient(app);
        client.sendPayload("{\"msgId\":\"m1\",\"title\":\"A\"}");
        client.sendPayload("{\"msgId\":\"m1\",\"title\":\"B\"}");
        // Counted after the valid payloads, so the two bad ones must add no broadcast.
        int broadcasts = Shadows.shadowOf(app).getBroadcastIntents().size();
        client.sendPayload("not json");
        client.sendPayload("{\"title\":\"no id\"}");

        List unread = ReadRecordStore.getInstance(app).query("is_read", 0, "date");
        // The same msgId twice keeps one record, holding the later title "B".
        assertEquals(1, unread.size());
        assertEquals("B", ((GexinItem) unread.get(0)).title);
        assertEquals(broadcasts, Shadows.shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void openedMessageIsMarkedReadAndReported() {
        new GexinSdkClient(app).sendPayload("{\"msgId\":\"m7\",\"title\":\"T\"}");
        GexinItem item = (GexinItem) ReadRecordStore.getInstance(app).query("is_read", 0, "date").get(0);

        GexinRegistry.getInstance(app).register(item, listener);

        assertEquals(0, lastError);
        // A known message reports error 0 with event 101 and moves from unread to read.
        assertEquals(101, lastEvent);
        assertTrue(ReadRecordStore.getInstance(app).query("is_read", 0, "date").isEmpty());
        assertEquals(1, ReadRecordStore.getInstance(app).query("is_read", 1, "date").size());

        GexinItem unknown = new GexinItem();
        unknown.msgId = "nope";
        GexinRegistry.getInstance(app).register(unknown, listener);
        // An unknown id and a null item both report -1.
        assertEquals(-1, lastError);
        GexinRegistry.getInstance(app).register(null, listener);
        assertEquals(-1, lastError);
    }
}
