package com.obletec.bplusc.reader.ui.share;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The recently shared-to contacts that ShareSMSActivity saves (SharedPreferences
 * "recent_contacts", key "recent" = {"recents":[{"name","phone"}]}).
 */
class ContactQuery {

    /**
     * The saved recent contacts, newest first. With a device contact list given, only those still
     * in it are returned, as the list's own entries; without one, new entries are made.
     */
    static ArrayList<ContactInfo> queryRecentContacts(Context context, ArrayList<ContactInfo> contacts) {
        ArrayList<ContactInfo> result = new ArrayList<ContactInfo>();
        // Mode 0 is MODE_PRIVATE.
        SharedPreferences preference = context.getSharedPreferences("recent_contacts", 0);
        String recent = preference.getString("recent", null);
        // When nothing is saved yet, the result is an empty list, never null.
        if (recent == null) {
            return result;
        }
        try {
            JSONArray recents = new JSONObject(recent).getJSONArray("recents");
            for (int i = 0; i < recents.length(); i++) {
                JSONObject item = recents.getJSONObject(i);
                // A missing field becomes an empty string, which then matches only a contact with
                // an empty name or number.
                String name = item.optString("name", "");
                String phone = item.optString("phone", "");
                if (contacts == null) {
                    result.add(new ContactInfo(name, phone));
                    continue;
                }
                for (int j = 0; j < contacts.size(); j++) {
                    ContactInfo contact = contacts.get(j);
                    // Name and number must both match, with case ignored. The device list's own
                    // object is added, so its checked state carries over.
                    if (name.equalsIgnoreCase(contact.getName()) && phone.equalsIgnoreCase(contact.getPhone())) {
                        result.add(contact);
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            // Malformed saved JSON stops the loop, and the entries read before it are still
            // returned.
            e.printStackTrace();
        }
        return result;
    }
}
