package com.obletec.bplusc.reader.ui.share;

import android.database.Cursor;
import android.provider.ContactsContract;

/**
 * Reads the phone's contacts (name and number, sorted by name) into the picker's list, then tells
 * its handler: 0 when loaded, -2 when contact access is refused.
 */
class ContactsLoader implements Runnable {
    final ContactsActivity activity;

    ContactsLoader(ContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER },
                    null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
            // The list is built locally and assigned whole, so the activity never sees a
            // half-filled list.
            java.util.ArrayList<ContactInfo> loaded = new java.util.ArrayList<ContactInfo>();
            while (cursor != null && cursor.moveToNext()) {
                String name = cursor.getString(0);
                String number = cursor.getString(1);
                // Entries without a number are skipped.
                if (number == null) {
                    continue;
                }
                // This is the same cleanup as in ContactSearchTask, so numbers from both lists
                // compare alike.
                number = number.replace(" ", "").replace("-", "");
                loaded.add(new ContactInfo(name == null ? number : name, number));
            }
            activity.contacts = loaded;
            activity.contactsLoadHandler.sendEmptyMessage(0);
        } catch (SecurityException e) {
            // A refused permission sends -2, and any other failure sends -1. In both cases
            // contacts is left as it was.
            activity.contactsLoadHandler.sendEmptyMessage(-2);
        } catch (Exception e) {
            e.printStackTrace();
            activity.contactsLoadHandler.sendEmptyMessage(-1);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
