package com.obletec.bplusc.reader.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The SMS share's recent contacts and the contacts handed between the share screens. */
@RunWith(RobolectricTestRunner.class)
public class ReaderUiShareContactsTest {

    @Test
    public void savedRecentContactsAreTheOnesStillInThePhone() {
        Application app = RuntimeEnvironment.getApplication();
        // The form ShareSMSActivity.saveRecentContacts writes.
        app.getSharedPreferences("recent_contacts", 0).edit().putString("recent",
                "{\"recents\":[{\"name\":\"Ann\",\"phone\":\"13800000001\"},{\"name\":\"Bob\",\"phone\":\"13800000002\"}]}")
                .commit();
        ArrayList<ContactInfo> phone = new ArrayList<ContactInfo>();
        ContactInfo bob = new ContactInfo("Bob", "13800000002");
        phone.add(bob);
        phone.add(new ContactInfo("Cid", "13800000003"));

        ArrayList<ContactInfo> recent = ContactQuery.queryRecentContacts(app, phone);
        assertEquals(1, recent.size());
        assertSame(bob, recent.get(0));
        assertEquals(2, ContactQuery.queryRecentContacts(app, null).size());

        app.getSharedPreferences("recent_contacts", 0).edit().putString("recent", "not json").commit();
        assertTrue(ContactQuery.queryRecentContacts(app, phone).isEmpty());
    }
}
