package com.obletec.bplusc.reader;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.obletec.bplusc.reader.ui.share.ContactInfo;

import java.util.ArrayList;

/**
 * Typing a payment number offers the phone's contacts whose number contains it; a number picked
 * from the list is not searched again.
 */
class PaymentNumberWatcher implements TextWatcher {
    final BindPaymentNumber activity;

    PaymentNumberWatcher(BindPaymentNumber activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String keyword = s.toString().trim();
        // Text set by picking a contact clears the flag and hides the list once, so the next edit
        // searches again. Empty input just hides the list.
        if (activity.selectedFromContacts || keyword.length() == 0) {
            activity.selectedFromContacts = false;
            activity.smsSearchLayout.setVisibility(View.GONE);
            return;
        }
        ArrayList<ContactInfo> matches = new ArrayList<ContactInfo>();
        Cursor cursor = null;
        try {
            // The keyword is a bound argument, so quotes cannot break the query, but % and _ in it
            // still act as LIKE wildcards.
            cursor = activity.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER },
                    ContactsContract.CommonDataKinds.Phone.NUMBER + " LIKE ?",
                    new String[] { "%" + keyword + "%" }, null);
            while (cursor != null && cursor.moveToNext()) {
                // Column indexes follow the projection: 0 is the name, 1 the number.
                String number = cursor.getString(1);
                if (number != null) {
                    String name = cursor.getString(0);
                    // "138-1234 5678" becomes "13812345678".
                    number = number.replace(" ", "").replace("-", "");
                    // A contact without a name shows its number instead.
                    matches.add(new ContactInfo(name == null ? number : name, number));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The adapter fields are replaced before the notify, so the redraw sees the new keyword
        // and results together.
        activity.smsAdapter.keyword = keyword;
        activity.smsAdapter.results = matches;
        activity.smsAdapter.notifyDataSetChanged();
        // Hidden when nothing matched.
        activity.smsSearchLayout.setVisibility(matches.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
