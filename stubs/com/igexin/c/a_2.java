// Stand-in for the Getui push SDK's manager (com.igexin.c.a_2, an obfuscated name): a(ctx) turns
// the push service on, b(ctx) turns it off, c(ctx) gives the client id while it is on. The state
// and the client id (made once, then kept) live in the app's SharedPreferences; no server is
// contacted, so no message ever arrives.
package com.igexin.c;

import android.content.Context;
import android.content.SharedPreferences;

import com.igexin.sdk.aidl.ClientidInfo;

import java.util.UUID;

public class a_2 {

    private static final String PREFS = "igexin_push";
    private static final String KEY_ON = "service_on";
    private static final String KEY_CID = "client_id";

    private static a_2 instance;

    private a_2() {
    }

    /** The manager. */
    public static synchronized a_2 a() {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    /** Turns the push service on; the first time, a client id is made for this installation. */
    public void a(Context context) {
        SharedPreferences prefs = prefs(context);
        SharedPreferences.Editor editor = prefs.edit().putBoolean(KEY_ON, true);
        if (prefs.getString(KEY_CID, null) == null) {
            editor.putString(KEY_CID, UUID.randomUUID().toString().replace("-", ""));
        }
        editor.commit();
    }

    /** Turns the push service off. */
    public void b(Context context) {
        prefs(context).edit().putBoolean(KEY_ON, false).commit();
    }

    /** The client id while the service is on, else null. */
    public ClientidInfo c(Context context) {
        SharedPreferences prefs = prefs(context);
        String cid = prefs.getString(KEY_CID, null);
        if (!prefs.getBoolean(KEY_ON, false) || cid == null) {
            return null;
        }
        return new ClientidInfo(cid);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
