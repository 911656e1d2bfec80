package com.obletec.bplusc.gexin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

/**
 * Push messages: a payload becomes a stored, unread banner message; opening it marks it read;
 * starting the SDK reports the client id.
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
        lastError = lastEvent = Integer.MIN_VALUE;
    }

    @Test
    public void payloadIsStoredUnreadNewestFirstAndAnnounced() throws Exception {
        GexinSdkClient client = new GexinSdkClient(app);
        client.sendPayload("{\"msgId\":\"m1\",\"title\":\"Old\",\"type\":\"1\",\"uesUrl\":\"http://localhost/1\"}");
        Thread.sleep(5);
        client.sendPayload("{\"msgId\":\"m2\",\"title\":\"New\",\"summary\":\"s\"}");

        List unread = ReadRecordStore.getInstance(app).query("is_read", 0, "date");
        assertEquals(2, unread.size());
        GexinItem newest = (GexinItem) unread.get(0);
        assertEquals("m2", newest.msgId);
        assertEquals("New", newest.title);
        assertEquals("s", newest.summary);
        assertEquals("0", newest.isRead);
        assertEquals("http://localhost/1", ((GexinItem) unread.get(1)).uesUrl);

        List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
        assertEquals("action_local_advertise_updatecom.norvovik.client", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void samePayloadTwiceKeepsOneRecordAndBadPayloadIsIgnored() {
        GexinSdkClient client = new GexinSdkClient(app);
        client.sendPayload("{\"msgId\":\"m1\",\"title\":\"A\"}");
        client.sendPayload("{\"msgId\":\"m1\",\"title\":\"B\"}");
        int broadcasts = Shadows.shadowOf(app).getBroadcastIntents().size();
        client.sendPayload("not json");
        client.sendPayload("{\"title\":\"no id\"}");

        List unread = ReadRecordStore.getInstance(app).query("is_read", 0, "date");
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
        assertEquals(101, lastEvent);
        assertTrue(ReadRecordStore.getInstance(app).query("is_read", 0, "date").isEmpty());
        assertEquals(1, ReadRecordStore.getInstance(app).query("is_read", 1, "date").size());

        GexinItem unknown = new GexinItem();
        unknown.msgId = "nope";
        GexinRegistry.getInstance(app).register(unknown, listener);
        assertEquals(-1, lastError);
        GexinRegistry.getInstance(app).register(null, listener);
        assertEquals(-1, lastError);
    }

    @Test
    public void startingTheSdkReportsClientId() {
        new GexinSdkClient(app).init(listener);

        assertEquals(0, lastError);
        assertEquals(100, lastEvent);
        assertNotNull(com.igexin.c.a_2.a().c(app));
    }
}
