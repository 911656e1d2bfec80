/*
 * Singleton holding the SIM login state. It reads the IMSI from TelephonyManager and falls back to
 * the copy cached in AppSettings. The token, its save time and the request counter are kept in
 * AppSettings, and values are signed with a hex MD5 digest. The login runs prepare, then
 * startConnection: that call texts the device id to serviceNumber and arms a 60-second timeout on
 * the main looper. onConnectionTimeout resends once when retry is allowed, and cancelTimeout ends
 * the wait.
 */
package com.obletec.bplusc.httpservice.network;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.util.ContextUtil;
import com.obletec.bplusc.util.Logger;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The SIM side of the phone login: SIM state, IMSI and operator, the stored login token and the
 * request counter, the signed tokens built from them (stoken = digest of key, IMSI and counter),
 * and sending an SMS through the platform's SmsManager.
 */
public class PhoneState {

    private static final String TAG = "PhoneState";
    /**
     * Receivers must register for this exact action to learn the outcome of a single-part send.
     */
    public static final String SMS_SENT_ACTION = "send_sms_broadcast_receiver";

    /** SMS login parameters from the server's configuration. */
    public static int sendMode;
    /**
     * Target of the login SMS; when it is null or empty, sendLoginSms does nothing.
     */
    public static String serviceNumber;
    /**
     * Non-zero lets onConnectionTimeout send the login SMS one more time.
     */
    public static int sendRetryFlag;
    public static String carrier3Number;
    public static int sendTimeoutFlag;
    public static String carrier2Number;
    /** Token requests left before the login gives up. */
    public static int tokenRetryCount = 2;

    /** Stored token lifetime. */
    static final long TOKEN_LIFETIME_MS = 7L * 24 * 3600 * 1000;

    private static PhoneState instance;

    /**
     * Synchronized, so two threads cannot each create an instance.
     */
    public static synchronized PhoneState getInstance() {
        if (instance == null) {
            instance = new PhoneState();
        }
        return instance;
    }

    private Context context() {
        // Set by AppSettings.init; until then it is null, and every telephony read answers as if
        // there were no SIM.
        return ContextUtil.getContext();
    }

    private TelephonyManager telephony() {
        Context c = context();
        return c == null ? null : (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** True when a SIM card is present and ready. */
    public boolean isSimReady() {
        TelephonyManager tm = telephony();
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /** The device can send SMS (a SIM is ready and the device has telephony). */
    public boolean isSmsSupported() {
        TelephonyManager tm = telephony();
        return tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE && isSimReady();
    }

    /** The device cannot send SMS or the send mode is negative; it stays 0 until the SMS configuration sets it. */
    public boolean isSmsLoginDisabled() {
        return !isSmsSupported() || sendMode < 0;
    }

    public boolean checkNetworkAvailable() {
        return NetworkManager.getInstance().isNetworkAvailable();
    }

    /** The SIM's IMSI, or null when it cannot be read. */
    public String getImsi() {
        TelephonyManager tm = telephony();
        if (tm == null) {
            return null;
        }
        try {
            // This call may throw SecurityException without the phone-state permission, or it may
            // return null or empty; both cases fall through to the IMSI that registerPhoneListener
            // cached.
            String imsi = tm.getSubscriberId();
            if (imsi != null && imsi.length() > 0) {
                return imsi;
            }
        } catch (SecurityException e) {
            Logger.warn(TAG, "no permission to read the IMSI");
        }
        String stored = AppSettings.getImsi();
        // An empty stored value becomes null, so callers test only one case.
        return stored == null || stored.length() == 0 ? null : stored;
    }

    /** The stored ISIM value (the IMSI the last login used); "" clears it. */
    public void storeIsim(String isim) {
        AppSettings.put("isim", isim);
        AppSettings.commit();
    }

    public String getSimsi() {
        String isim = AppSettings.getString("isim", "");
        // A non-empty stored value wins over the live IMSI, so signatures keep using the identity
        // of the last login.
        return isim.length() > 0 ? isim : getImsi();
    }

    /** Digest of the IMSI, sent instead of the IMSI itself. */
    public String getCachedImsiHash() {
        String imsi = getSimsi();
        // Gives "" when no IMSI is found anywhere.
        return imsi == null ? "" : digest(imsi);
    }

    /** The terminal's unique id (the device id the client created). */
    public String getCachedStoredId() {
        return AppSettings.getDeviceId();
    }

    /** Operator of the SIM: 1 China Mobile, 2 China Unicom, 3 China Telecom, 0 other or none. */
    public int getOperatorType(String imsi) {
        // A null argument means that the current IMSI is read.
        String s = imsi != null ? imsi : getImsi();
        if (s == null || s.length() < 5) {
            return 0;
        }
        // Only the first five digits are compared; for example, "46001…" gives 2, and an IMSI
        // shorter than five characters gives 0.
        String mccMnc = s.substring(0, 5);
        if (mccMnc.equals("46000") || mccMnc.equals("46002") || mccMnc.equals("46004") || mccMnc.equals("46007")
                || mccMnc.equals("46008")) {
            return 1;
        }
        if (mccMnc.equals("46001") || mccMnc.equals("46006") || mccMnc.equals("46009")) {
            return 2;
        }
        if (mccMnc.equals("46003") || mccMnc.equals("46005") || mccMnc.equals("46011")) {
            return 3;
        }
        return 0;
    }

    public int getCardType(String imsi) {
        // Same result as getOperatorType.
        return getOperatorType(imsi);
    }

    /** The login token stored by the last SMS login, "" when none. */
    public String getToken() {
        return AppSettings.getString("sim_token", "");
    }

    public void saveToken(String token) {
        AppSettings.put("sim_token", token == null ? "" : token);
        // The save time is kept next to the token so that isTokenExpired can measure its age; a
        // null token is stored as "", which counts as no token.
        AppSettings.put("sim_token_time", System.currentTimeMillis());
        AppSettings.commit();
    }

    public boolean isTokenExpired() {
        long saved = AppSettings.getLong("sim_token_time", 0L);
        // A token with no save time reads its time as 0, so its age is the whole clock value and
        // it counts as expired.
        return getToken().length() == 0 || System.currentTimeMillis() - saved > TOKEN_LIFETIME_MS;
    }

    /** The key the stoken is signed with: the stored token. */
    public String getKey() {
        return getToken();
    }

    public String getDecryptedStoredValue() {
        // Answers the stored token as it is; nothing is decrypted here.
        return getToken();
    }

    public int getCounter() {
        return AppSettings.getInt("sim_counter", 0);
    }

    public void setCounter(int counter) {
        storeCounter(counter);
    }

    public void storeCounter(int counter) {
        AppSettings.put("sim_counter", counter);
        AppSettings.commit();
    }

    /** Advances the request counter and answers the new value. */
    public synchronized int incrementCounter() {
        // Read, increment and write run under the instance lock, so concurrent callers get
        // distinct values; for example, a stored 4 becomes 5, which is saved and returned.
        int next = getCounter() + 1;
        storeCounter(next);
        return next;
    }

    /** Signed token for one request: digest of key, SIM and counter. */
    public String getStoken(String key, int counter) {
        if (key == null) {
            return null;
        }
        String simsi = getSimsi();
        // The counter is appended as decimal text; for example, key "abc", SIM "123" and counter 5
        // give the digest of "abc1235". A missing SIM adds nothing.
        return digest(key + (simsi == null ? "" : simsi) + counter);
    }

    public String getSTokenWithCounter(String key, int counter) {
        return getStoken(key, counter);
    }

    /** Token of a third-party login: the third party's token signed with the device id. */
    public String buildTpAuthToken(String tpToken) {
        if (tpToken == null) {
            return null;
        }
        // Appends the stored device id before digesting, so changing the device id changes every
        // result.
        return digest(tpToken + getCachedStoredId());
    }

    /** Starts reading the SIM (caches the IMSI for later reads). */
    public void registerPhoneListener() {
        // Fills the fallback that getImsi uses when a later live read fails.
        String imsi = getImsi();
        if (imsi != null) {
            AppSettings.put("imsi", imsi);
            AppSettings.commit();
        }
    }

    /** Sends a text message; the sent state is broadcast as {@link #SMS_SENT_ACTION}. */
    public boolean sendShortSms(String phone, String content, Context ctx) {
        // Any null argument fails without trying to send.
        if (phone == null || content == null || ctx == null) {
            return false;
        }
        try {
            SmsManager sms = SmsManager.getDefault();
            // Recent Android versions require an explicit mutability flag on a PendingIntent.
            PendingIntent sent = PendingIntent.getBroadcast(ctx, 0, new Intent(SMS_SENT_ACTION),
                    PendingIntent.FLAG_IMMUTABLE);
            sms.sendTextMessage(phone, null, content, sent, null);
            return true;
        } catch (RuntimeException e) {
            Logger.error(TAG, "sms not sent: " + e);
            return false;
        }
    }

    /** Sends the message, split into parts when it is too long for one SMS. */
    public boolean sendSmsWithFallback(String phone, String content, Context ctx) {
        if (phone == null || content == null || ctx == null) {
            return false;
        }
        try {
            SmsManager sms = SmsManager.getDefault();
            // divideMessage splits the text by the SMS length for its encoding. One part goes
            // through sendShortSms, so it gets the sent broadcast; a multipart send passes no sent
            // intents.
            ArrayList<String> parts = sms.divideMessage(content);
            if (parts.size() <= 1) {
                return sendShortSms(phone, content, ctx);
            }
            sms.sendMultipartTextMessage(phone, null, parts, null, null);
            return true;
        } catch (RuntimeException e) {
            Logger.error(TAG, "sms not sent: " + e);
            return false;
        }
    }

    /** How long the SMS login waits for its token before the login SMS is sent again. */
    static final long CONNECTION_TIMEOUT_MS = 60 * 1000;

    private Context loginContext;
    private Handler timeoutHandler;
    /**
     * A single Runnable instance, so removeCallbacks can find and drop the pending timeout.
     */
    private final Runnable connectionTimeout = new ConnectionTimeout(this);
    /**
     * Limits resending to once per startConnection.
     */
    private boolean resent;

    /** Keeps the context the login SMS is sent from. */
    public void prepare(Context ctx) {
        loginContext = ctx;
    }

    /**
     * SMS login: sends the terminal id to the service number the server named, so that the server
     * can tie this phone to the token the client asks for next, and starts the wait for that token.
     */
    public synchronized void startConnection() {
        // Reset so that each new connection may resend once.
        resent = false;
        sendLoginSms();
    }

    private void sendLoginSms() {
        // Falls back to the application context when prepare was not called.
        Context ctx = loginContext != null ? loginContext : context();
        // When no number is configured or the send fails, it returns before the timeout is armed,
        // so that attempt gets no retry.
        if (serviceNumber == null || serviceNumber.length() == 0 || !sendShortSms(serviceNumber, getCachedStoredId(), ctx)) {
            return;
        }
        if (timeoutHandler == null) {
            // Bound to the main looper, so the timeout runs on the main thread whatever thread
            // started the login.
            timeoutHandler = new Handler(Looper.getMainLooper());
        }
        // Removing first keeps only one timeout pending when the SMS is resent.
        timeoutHandler.removeCallbacks(connectionTimeout);
        timeoutHandler.postDelayed(connectionTimeout, CONNECTION_TIMEOUT_MS);
    }

    /** The token did not come in time: the SMS is sent once more when the server allows a retry. */
    synchronized void onConnectionTimeout() {
        // With the flag at 1, the first timeout sets resent and sends again, which arms a new
        // 60-second wait; a second timeout finds resent true and stops.
        if (sendRetryFlag != 0 && !resent) {
            resent = true;
            sendLoginSms();
        }
    }

    /** The token answer came, or the login was given up: the wait ends. */
    public synchronized void cancelTimeout() {
        // Null before the first successful send, when nothing is pending.
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacks(connectionTimeout);
        }
    }

    /**
     * Lowercase hex of the MD5 of the UTF-8 bytes, two digits per byte, so 32 characters; %02x
     * prints a negative byte as its unsigned value, for example -1 as "ff". Any exception gives
     * "".
     */
    static String digest(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] d = md.digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format(Locale.US, "%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
