package com.obletec.bplusc.reader.ui.share;

import android.database.Cursor;
import android.os.Message;
import android.provider.ContactsContract;

import java.util.ArrayList;

/**
 * Looks up the phone's contacts whose name or number contain the keyword and hands the matches
 * to the share screen's handler (what 0, obj = the list, arg1 unused).
 */
class ContactSearchTask implements Runnable {
    final ShareSMSActivity activity;
    final String keyword;

    ContactSearchTask(ShareSMSActivity activity, String keyword) {
        this.activity = activity;
        this.keyword = keyword;
    }

    @Override
    public void run() {
        ArrayList<ContactInfo> matches = new ArrayList<ContactInfo>();
        Cursor cursor = null;
        try {
            // The keyword is passed as a bound argument, but a % or _ typed in it still acts as a
            // LIKE wildcard.
            String like = "%" + keyword + "%";
            cursor = activity.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER },
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " LIKE ? OR "
                            + ContactsContract.CommonDataKinds.Phone.NUMBER + " LIKE ?",
                    new String[] { like, like },
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
            while (cursor != null && cursor.moveToNext()) {
                String number = cursor.getString(1);
                if (number != null) {
                    // Spaces and dashes are stripped, and other characters such as + stay.
                    number = number.replace(" ", "").replace("-", "");
                    String name = cursor.getString(0);
                    // A contact without a name is listed under its number.
                    matches.add(new ContactInfo(name == null ? number : name, number));
                }
            }
        } catch (Exception e) {
            // Any failure, refused contact access included, still sends the matches found so far.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // This runs on a worker thread, and the message hands the list over to the activity's
        // handler.
        Message msg = activity.activityHandler.obtainMessage(0, matches);
        msg.getData().putString("keyword", keyword);
        activity.activityHandler.sendMessage(msg);
    }
}
