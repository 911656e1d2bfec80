/*
 * Tests how the SMS share reads back its recent contacts and how PickContactsNew20 returns a
 * picked contact. The first test seeds the "recent_contacts" preferences with JSON and checks what
 * ContactQuery.queryRecentContacts keeps against a list of phone contacts. The picker tests
 * replace the contacts provider with one that answers every query with a MatrixCursor. They then
 * start the activity, pump the main looper until the list or the confirm button is ready, and read
 * the result intent's extras.
 */
package com.obletec.bplusc.reader.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.norvovik.client.R;
import com.obletec.bplusc.contacts.PickContactsNew20;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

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
        // Only Bob is both saved and in the phone list: Ann is saved but absent, and Cid is
        // present but was never saved.
        ArrayList<ContactInfo> phone = new ArrayList<ContactInfo>();
        ContactInfo bob = new ContactInfo("Bob", "13800000002");
        phone.add(bob);
        phone.add(new ContactInfo("Cid", "13800000003"));

        ArrayList<ContactInfo> recent = ContactQuery.queryRecentContacts(app, phone);
        assertEquals(1, recent.size());
        // assertSame requires the returned entry to be the phone list's own object, not one built
        // from the JSON.
        assertSame(bob, recent.get(0));
        // With a null phone list nothing is filtered, so both saved entries come back.
        assertEquals(2, ContactQuery.queryRecentContacts(app, null).size());

        // An unparsable stored value gives an empty list rather than an exception.
        app.getSharedPreferences("recent_contacts", 0).edit().putString("recent", "not json").commit();
        assertTrue(ContactQuery.queryRecentContacts(app, phone).isEmpty());
    }

    @Test
    public void aContactWithoutANameIsPickedWithItsNumber() throws Exception {
        // The columns are named after the contacts columns: data1 holds the number, then
        // display_name and _id. The one row has a null display name.
        final MatrixCursor phones = new MatrixCursor(new String[] { "data1", "display_name", "_id" });
        phones.addRow(new Object[] { "13800000004", null, 1 });
        // Every query under the contacts authority returns this same cursor, whatever the uri,
        // selection or order.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) { return phones; }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        PickContactsNew20 picker = Robolectric.buildActivity(PickContactsNew20.class).setup().get();
        ListView list = picker.getListView();
        // The loop idles the main looper for up to 10 s of wall time until rows appear; if none
        // ever appear, getView(0) below fails.
        long end = System.currentTimeMillis() + 10000;
        while (list.getCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }

        // the user taps the number and confirms
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        picker.findViewById(R.id.picker_button_confirm).performClick();
        // A contact with no name still comes back, with its number under PICKER_CONTACT_NUMBER.
        assertEquals("13800000004", shadowOf(picker).getResultIntent().getStringExtra("PICKER_CONTACT_NUMBER"));
    }

    @Test
    public void aContactFoundByItsWholeLongNameIsReturnedWithThatName() throws Exception {
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            // Unlike the first test, each query gets a new cursor that holds the same single row.
            public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
                MatrixCursor phones = new MatrixCursor(new String[] { "data1", "display_name", "_id" });
                phones.addRow(new Object[] { "13800000005", "Alexandra Konstantinou", 1 });
                return phones;
            }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        PickContactsNew20 picker = Robolectric.buildActivity(PickContactsNew20.class).setup().get();
        View confirm = picker.findViewById(R.id.picker_button_confirm);

        // the user types the whole name: its row is ticked and OK enabled; then confirms
        ((EditText) picker.findViewById(R.id.picker_search)).setText("Alexandra Konstantinou");
        // The test waits until the confirm button is enabled, and takes that as the sign that the
        // typed name matched and ticked its row.
        long end = System.currentTimeMillis() + 10000;
        while (!confirm.isEnabled() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        confirm.performClick();
        // The long name must come back whole under PICKER_CONTACT_NAME.
        assertEquals("Alexandra Konstantinou", shadowOf(picker).getResultIntent().getStringExtra("PICKER_CONTACT_NAME"));
    }
}
