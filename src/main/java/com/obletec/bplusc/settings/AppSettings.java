/*
 * Each setter only records its value in an in-memory pending map. Getters look there first and
 * then in the SharedPreferences file, so unsaved values and removals, marked by null, are already
 * visible. commit copies the map into one editor and picks the typed put from each value's Java
 * type. The typed getters convert back, narrowing numbers and parsing text where the stored type
 * differs. init must run first: before it, getters give their defaults, commit gives false, and
 * the context helpers give 0 or false.
 */
package com.obletec.bplusc.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.accessibility.AccessibilityManager;

import com.obletec.bplusc.util.ContextUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's one preference store: static accessors over one SharedPreferences file. Values set
 * are seen at once by the getters and written to the file by {@link #commit()} (also called as
 * save). A value that the code sets under one name and
 * reads under another is kept under one key.
 */
public class AppSettings {

    /**
     * Values live in the file of this name, so changing it starts from an empty store.
     */
    public static final String PREFS_NAME = "app_settings";

    /**
     * Created by init; it carries no state, because all accessors are static.
     */
    private static AppSettings instance;
    /**
     * The store is reopened only when a different application context arrives.
     */
    private static Context appContext;
    private static SharedPreferences prefs;
    /**
     * Values set since the last commit; a null entry marks a key for removal. It is guarded by the
     * class lock through the synchronized methods.
     */
    private static final Map<String, Object> pending = new HashMap<String, Object>();

    private AppSettings() {
    }

    /** Opens the store of the context's application; later calls with that application keep it. */
    public static synchronized void init(Context context) {
        // A null context leaves an already-opened store as it is.
        if (context == null) {
            return;
        }
        // The application context is kept, not an activity, so the static field outlives screens;
        // when there is none, the given context is used.
        Context app = context.getApplicationContext();
        if (app == null) {
            app = context;
        }
        // Reopens only on the first call or for a different application, so repeated calls keep
        // the pending values.
        if (prefs == null || app != appContext) {
            appContext = app;
            prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            // Values put before this point are dropped, including any put before the first init.
            pending.clear();
            instance = new AppSettings();
            // PhoneState gets its context for telephony and SMS from here.
            ContextUtil.setContext(appContext);
        }
    }

    /**
     * Null until init has opened a store.
     */
    public static AppSettings getInstance() {
        return instance;
    }

    /** Writes the values set since the last commit to the preference file. */
    public static synchronized boolean commit() {
        // Gives false before init; with nothing pending it gives true without touching the file.
        if (prefs == null || pending.isEmpty()) {
            return prefs != null;
        }
        // One editor for all pending values, so they are written together.
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, Object> e : pending.entrySet()) {
            // Each value is written with the typed put that matches its Java type, so getAll later
            // returns that same type.
            Object v = e.getValue();
            // Null comes from clearState or from any setter given null, and removes the key.
            if (v == null) {
                editor.remove(e.getKey());
            } else if (v instanceof Integer) {
                editor.putInt(e.getKey(), (Integer) v);
            } else if (v instanceof Long) {
                editor.putLong(e.getKey(), (Long) v);
            } else if (v instanceof Float) {
                editor.putFloat(e.getKey(), (Float) v);
            } else if (v instanceof Boolean) {
                editor.putBoolean(e.getKey(), (Boolean) v);
            } else {
                // Any other type is stored as its text; for example, a Double 1.5 becomes "1.5",
                // which getFloat parses and getInt replaces with its default.
                editor.putString(e.getKey(), v.toString());
            }
        }
        // Emptied before the write, so nothing stays pending whatever the editor reports.
        pending.clear();
        // Editor.commit writes synchronously and returns whether the write succeeded, so the
        // caller waits for the disk.
        return editor.commit();
    }

    /**
     * Same as commit, without the result.
     */
    public static void save() {
        commit();
    }

    /** Clears the binding state of the payment number dialog. */
    public static synchronized void clearState() {
        // The null entries remove all three keys in the commit below; afterwards isBindStateSaved
        // answers false.
        pending.put("payment_number_entered", null);
        pending.put("payment_number_bound", null);
        pending.put("bind_state_saved", null);
        commit();
    }

    private static synchronized Object read(String key) {
        // containsKey rather than get, so a pending removal hides the file's value even before
        // commit.
        if (pending.containsKey(key)) {
            return pending.get(key);
        }
        // Gives null before init or for an unknown key; the typed getters then use their default.
        if (prefs == null || !prefs.contains(key)) {
            return null;
        }
        // getAll gives the value in its stored type, whatever getter asked, so one helper serves
        // all the getters.
        return prefs.getAll().get(key);
    }

    public static synchronized void put(String key, Object value) {
        // Nothing reaches the file until commit; null schedules the key's removal.
        pending.put(key, value);
    }

    public static String getString(String key, String def) {
        Object v = read(key);
        // Any type becomes text; for example, a stored Integer 5 reads as "5".
        return v == null ? def : v.toString();
    }

    public static int getInt(String key, int def) {
        Object v = read(key);
        // Numbers of any type are narrowed; for example, a Float 2.9 reads as 2.
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        try {
            // Text is trimmed and parsed, so " 12" gives 12; text that is not a whole number, such
            // as "1.5", gives the default.
            return v == null ? def : Integer.parseInt(v.toString().trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static long getLong(String key, long def) {
        Object v = read(key);
        if (v instanceof Number) {
            // An Integer that was stored widens to long without loss.
            return ((Number) v).longValue();
        }
        try {
            return v == null ? def : Long.parseLong(v.toString().trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static float getFloat(String key, float def) {
        Object v = read(key);
        if (v instanceof Number) {
            return ((Number) v).floatValue();
        }
        try {
            // For example, "1.5" gives 1.5f, and text that cannot be parsed gives the default.
            return v == null ? def : Float.parseFloat(v.toString().trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static boolean getBoolean(String key, boolean def) {
        Object v = read(key);
        // A stored Boolean passes through. Otherwise the text must equal "true", ignoring case, so
        // "1", "yes" or a stored number read as false.
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        return v == null ? def : Boolean.parseBoolean(v.toString());
    }

    /** Height of the status bar from the platform's dimension, 0 before init. */
    public static int getStatusBarHeight() {
        // Resource lookups need the context from init.
        if (appContext == null) {
            return 0;
        }
        // getIdentifier gives 0 when the platform has no such dimension, and that becomes 0 here.
        int id = appContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? appContext.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getDefaultStatusBarHeight() {
        return getStatusBarHeight();
    }

    /** True when the system's touch exploration (screen reader) is on. */
    public static boolean isScreenReaderEnabled() {
        if (appContext == null) {
            return false;
        }
        AccessibilityManager am = (AccessibilityManager) appContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Both switches must be on: accessibility being enabled for some other service alone does
        // not count.
        return am != null && am.isEnabled() && am.isTouchExplorationEnabled();
    }

    public static int getBackgroundIndex() {
        return getInt("background_index", 0);
    }

    public static int getBackgroundStyle() {
        return getInt("background_style", 0);
    }

    public static int getBgType() {
        return getInt("bg_type", 0);
    }

    public static int getBlueFilterPercent() {
        return getInt("blue_filter_percent", 40);
    }

    public static String getBoundPhoneNumber() {
        return getString("bound_phone_number", "");
    }

    public static int getBrightness() {
        // setBrightness stores a Float here, which getInt narrows; for example, 128.0 reads as 128
        // and 0.5 as 0. The value is -1 when never set.
        return getInt("brightness", -1);
    }

    public static int getBrightnessPercent() {
        return getInt("brightness_percent", 30);
    }

    public static String getCatalogTimestamp() {
        return getString("catalog_timestamp", "");
    }

    public static String getCatalogVersion() {
        return getString("catalog_version", "");
    }

    public static String getChannelId() {
        // Null, not "", when unset, unlike most string getters here.
        return getString("channel_id", null);
    }

    public static String getClientId() {
        return getString("client_id", "");
    }

    public static String getClientVersion() {
        return getString("client_version", "");
    }

    public static int getColorScheme() {
        return getInt("color_scheme", 0);
    }

    public static int getColorTemperature() {
        return getInt("color_temperature", 0);
    }

    public static String getCookies() {
        return getString("cookies", "");
    }

    public static int getDayBackgroundColor() {
        return getInt("day_background_color", 0);
    }

    public static int getDayFontColor() {
        return getInt("day_font_color", 0);
    }

    public static String getDefaultInfo() {
        return getString("default_info", "");
    }

    public static int getDensityLevel() {
        return getInt("density_level", 0);
    }

    public static String getDeviceId() {
        // PhoneState sends this value in the login SMS and signs third-party tokens with it.
        return getString("device_id", "");
    }

    public static int getDisplayMode() {
        return getInt("display_mode", 0);
    }

    public static int getDownloadCodeRate() {
        return getInt("download_code_rate", 0);
    }

    public static String getEncryptedToken() {
        return getString("encrypted_token", "");
    }

    public static int getExtraSpaceValue() {
        return getInt("extra_space_value", 0);
    }

    public static String getFontName() {
        return getString("font_name", "");
    }

    public static int getFontSize() {
        return getInt("font_size", 20);
    }

    public static String getFreeFlowNumber() {
        return getString("free_flow_number", "");
    }

    public static float getHorizontalSpace() {
        // This float key is separate from the int key that getHorizontalSpaceValue reads.
        return getFloat("horizontal_space", 0f);
    }

    public static int getHorizontalSpaceValue() {
        return getInt("horizontal_space_value", 0);
    }

    public static String getImsi() {
        // Written by PhoneState.registerPhoneListener; PhoneState.getImsi uses it when the live
        // read fails.
        return getString("imsi", "");
    }

    public static String getInt() {
        return getString("int", "");
    }

    public static String getLastLoginToken() {
        return getString("last_login_token", "");
    }

    public static int getLastLoginType() {
        return getInt("last_login_type", -1);
    }

    public static String getLastVersion() {
        return getString("last_version", "");
    }

    public static String getLatestVersion() {
        return getString("latest_version", "");
    }

    public static int getLayoutType() {
        return getInt("layout_type", 0);
    }

    public static float getLetterSpacing() {
        return getFloat("letter_spacing", 0f);
    }

    public static int getLineSpaceValue() {
        // An int key, separate from the float line_space that getLineSpacing and setLineSpacing
        // use.
        return getInt("line_space_value", 0);
    }

    public static float getLineSpacing() {
        return getFloat("line_space", 1.0f);
    }

    public static String getLoginPageId() {
        return getString("login_page_id", "");
    }

    public static String getLong() {
        return getString("long", "");
    }

    public static String getMsisdn() {
        // hasUserMsisdn tests this same key for non-empty text.
        return getString("msisdn", "");
    }

    public static int getNightBackgroundColor() {
        return getInt("night_background_color", 0);
    }

    public static int getNightFontColor() {
        return getInt("night_font_color", 0);
    }

    public static int getNightModeLevel() {
        return getInt("night_mode_level", 0);
    }

    public static String getOfficePluginSize() {
        return getString("office_plugin_size", "0");
    }

    public static int getPageFlipMode() {
        return getInt("page_flip_mode", 1);
    }

    public static int getParagraphSpaceValue() {
        // An int key, separate from the float paragraph_space of getParagraphSpacing and
        // setParagraphSpacing.
        return getInt("paragraph_space_value", 0);
    }

    public static float getParagraphSpacing() {
        return getFloat("paragraph_space", 1.0f);
    }

    public static int getProcessId() {
        return getInt("process_id", -99);
    }

    public static String getRandom() {
        return getString("random", "");
    }

    public static String getRecommendJson() {
        return getString("recommend_list", "");
    }

    public static String getRecommendTitle() {
        return getString("recommend_title", "");
    }

    public static String getSavedAccount() {
        return getString("saved_account", "");
    }

    public static String getSavedPassword() {
        // Null, not "", when unset.
        return getString("saved_password", null);
    }

    public static float getScalePercent() {
        return getFloat("scale_percent", 0f);
    }

    public static int getScreenLevel() {
        return getInt("screen_level", 0);
    }

    public static int getScreenOffTimeout() {
        return getInt("screen_off_timeout", -1);
    }

    public static String getSessionId() {
        return getString("session_id", "");
    }

    public static int getShowCount() {
        return getInt("show_count", 0);
    }

    public static int getSleepMode() {
        return getInt("sleep_mode", 0);
    }

    public static String getStorePosition() {
        return getString("store_position", "");
    }

    public static String getString() {
        return getString("string", "");
    }

    public static int getSystemBrightness() {
        return getInt("system_brightness", 0);
    }

    public static int getSystemScreenOffTimeout() {
        return getInt("system_screen_off_timeout", 0);
    }

    public static int getTextSpacing() {
        return getInt("text_spacing", 0);
    }

    public static int getTheme() {
        return getInt("theme", 0);
    }

    public static String getTpToken() {
        return getString("tp_token", null);
    }

    public static int getTpType() {
        return getInt("tp_type", 0);
    }

    public static int getTtsSpeed() {
        return getInt("tts_speed", 5);
    }

    public static int getTtsType() {
        // Shares voice_type and its default with getVoiceType; there is no separate key for this.
        return getVoiceType();
    }

    public static String getUpdateInfo() {
        return getString("update_info", "");
    }

    public static String getUpdatePromptCount() {
        return getString("update_prompt_count", "0");
    }

    public static String getUpdateUrl() {
        return getString("update_url", "");
    }

    public static String getUserId() {
        // Null when unset, so a removal through setUserId(null) and commit also reads as null.
        return getString("user_id", null);
    }

    public static float getVerticalSpace() {
        return getFloat("vertical_space", 0f);
    }

    public static int getVerticalSpaceValue() {
        return getInt("vertical_space_value", 0);
    }

    public static String getVisitorId() {
        return getString("visitor_msisdn", "");
    }

    public static int getVoiceCodeRate() {
        return getInt("voice_code_rate", 0);
    }

    public static int getVoiceIndex() {
        return getInt("voice_index", 0);
    }

    public static int getVoiceSpeed() {
        return getInt("voice_speed", 0);
    }

    public static int getVoiceType() {
        return getInt("voice_type", 11);
    }

    public static int getWelcomeShowCount() {
        return getInt("welcome_show_count", 0);
    }

    public static boolean hasNewPlugin() {
        return getBoolean("new_plugin", false);
    }

    public static boolean hasUserMsisdn() {
        // getString never answers null here, because the default is "", so only the length
        // decides.
        String v = getString("msisdn", "");
        return v != null && v.length() > 0;
    }

    public static boolean isAlertDisabled() {
        return getBoolean("no_prompt", false);
    }

    public static boolean isAnimationFlipEnabled() {
        return getBoolean("animation_flip_enabled", true);
    }

    public static boolean isAutoBrightness() {
        return getBoolean("auto_brightness", false);
    }

    public static boolean isAutoLoginEnabled() {
        return getBoolean("auto_login_enabled", false);
    }

    public static boolean isBindPromptDisabled() {
        return getBoolean("bind_prompt_disabled", false);
    }

    public static boolean isBindStateSaved() {
        // clearState removes this key, after which it reads false.
        return getBoolean("bind_state_saved", false);
    }

    public static boolean isBlindModeEnabled() {
        return getBoolean("blind_mode_enabled", false);
    }

    public static boolean isBlindModePreferred() {
        return getBoolean("blind_mode_preferred", false);
    }

    public static boolean isBookOpenAnimationEnabled() {
        return getBoolean("book_open_animation_enabled", true);
    }

    public static boolean isCloudVoice() {
        return getBoolean("cloud_voice", false);
    }

    public static boolean isComicShowPageEnabled() {
        return getBoolean("comic_show_page", false);
    }

    public static boolean isContinuePlayEnabled() {
        return getBoolean("continue_play_enabled", true);
    }

    public static boolean isEyeProtectionAdjusted() {
        return getBoolean("eye_protection_adjusted", false);
    }

    public static boolean isEyeProtectionOn() {
        return getBoolean("eye_protection", false);
    }

    public static boolean isFirstInReader() {
        return getBoolean("first_in_reader", true);
    }

    public static boolean isFirstTts() {
        return getBoolean("first_tts", true);
    }

    public static boolean isFullScreen() {
        return getBoolean("full_screen", false);
    }

    public static boolean isGiftNoticeShowing() {
        return getBoolean("gift_notice_showing", false);
    }

    public static boolean isListenNoticeShown() {
        return getBoolean("listen_notice_shown", false);
    }

    public static boolean isLocationUploaded() {
        return getBoolean("location_uploaded", false);
    }

    public static boolean isLoginPageDisabled() {
        // Inverts the flag that setLoginPageEnabled writes, so it reads false until something
        // disables the page.
        return !getBoolean("login_page_enabled", true);
    }

    public static boolean isLoginRequired() {
        return getBoolean("login_required", false);
    }

    /** True from a logout until the next sign-in: the account is left. */
    public static boolean isLogoutState() {
        return getBoolean("logout_state", false);
    }

    public static boolean isMandatoryUpdate() {
        return getBoolean("mandatory_update", false);
    }

    public static boolean isMemoryResident() {
        return getBoolean("memory_resident", false);
    }

    public static boolean isNightMode() {
        return getBoolean("night_mode", false);
    }

    public static boolean isNoticePending() {
        return getBoolean("notice_pending", false);
    }

    public static boolean isNoticeShown() {
        return getBoolean("notice_shown", false);
    }

    public static boolean isOfficePluginViewed() {
        return getBoolean("office_plugin_shown", false);
    }

    public static boolean isOfflineDownloadEnabled() {
        return getBoolean("offline_download", true);
    }

    public static boolean isOnlineVoice() {
        return getBoolean("online_voice", false);
    }

    public static boolean isPasswordFeatureDisabled() {
        return getBoolean("password_feature_disabled", false);
    }

    public static boolean isPhoneBound() {
        return getBoolean("phone_bound", false);
    }

    public static boolean isRememberAccount() {
        return getBoolean("remember_account", false);
    }

    public static boolean isScreenAlwaysOn() {
        return getBoolean("screen_always_on", false);
    }

    public static boolean isShortcutCreated() {
        return getBoolean("shortcut_created", false);
    }

    public static boolean isSleepModeResetNeeded() {
        return getBoolean("sleep_mode_reset_needed", false);
    }

    public static boolean isSoundEnabled() {
        return getBoolean("sound_enabled", true);
    }

    public static boolean isThemeChanged() {
        return getBoolean("theme_changed", false);
    }

    public static boolean isThemeColorEnabled() {
        return getBoolean("theme_color_enabled", false);
    }

    public static boolean isUpdateIgnored() {
        return getBoolean("update_ignored", false);
    }

    public static boolean isUpgradeNoticePending() {
        return getBoolean("upgrade_notice_pending", false);
    }

    public static boolean isVolumeKeyFlipEnabled() {
        return getBoolean("volume_key_flip", false);
    }

    public static boolean isWapDownloadEnabled() {
        return getBoolean("wap_download_enabled", false);
    }

    public static boolean needSendOnRefresh() {
        return getBoolean("send_on_refresh", false);
    }

    public static boolean useAlternateMenu() {
        return getBoolean("alternate_menu", false);
    }

    public static void setAesPassword(String value) {
        put("aes_password", value);
    }

    public static void setAutoDownloadNext(boolean value) {
        put("auto_download_next", value);
    }

    public static void setAutoPurchase(boolean value) {
        put("auto_purchase", value);
    }

    public static void setAutoScroll(boolean value) {
        put("auto_scroll", value);
    }

    public static void setAutoScrollSpeed(int value) {
        put("auto_scroll_speed", value);
    }

    public static void setBackgroundColor(int value) {
        // The key is shared with getDayBackgroundColor, which reads this value back.
        put("day_background_color", value);
    }

    public static void setBackgroundImage(int value) {
        put("background_image", value);
    }

    public static void setBindStateSaved(boolean value) {
        // clearState removes this together with the payment-number flags.
        put("bind_state_saved", value);
    }

    public static void setBindSucceeded(boolean value) {
        put("bind_succeeded", value);
    }

    public static void setBlueFilterColor(int value) {
        put("blue_filter_color", value);
    }

    public static void setBlueFilterPercent(int value) {
        put("blue_filter_percent", value);
    }

    public static void setBoundPhoneNumber(String value) {
        put("bound_phone_number", value);
    }

    public static void setBrightness(float value) {
        // getBrightness reads this through getInt, which drops the fraction; for example, 0.75f
        // reads as 0.
        put("brightness", value);
    }

    public static void setBrightness(int value) {
        // Widened to float, so both overloads store one type under the key; an int 200 reads back
        // as 200.
        put("brightness", (float) value);
    }

    public static void setBrightnessColor(int value) {
        put("brightness_color", value);
    }

    public static void setBrightnessPercent(int value) {
        put("brightness_percent", value);
    }

    public static void setCatalogTimestamp(String value) {
        put("catalog_timestamp", value);
    }

    public static void setChannelId(String value) {
        // null removes the key on commit, after which getChannelId answers null again.
        put("channel_id", value);
    }

    public static void setClientId(String value) {
        put("client_id", value);
    }

    public static void setCloudVoice(boolean value) {
        put("cloud_voice", value);
    }

    public static void setColorTemperature(int value) {
        put("color_temperature", value);
    }

    public static void setComicShowPageEnabled(boolean value) {
        put("comic_show_page", value);
    }

    public static void setContinuePlayEnabled(boolean value) {
        put("continue_play_enabled", value);
    }

    public static void setCookies(String value) {
        put("cookies", value);
    }

    public static void setCustomFontEnabled(boolean value) {
        put("custom_font_enabled", value);
    }

    public static void setDensityLevel(int value) {
        put("density_level", value);
    }

    public static void setDiscoveryHintShown(boolean value) {
        put("discovery_hint_shown", value);
    }

    public static void setDownloadCodeRate(int value) {
        put("download_code_rate", value);
    }

    public static void setExitFlag(boolean value) {
        put("exit_flag", value);
    }

    public static void setEyeProtectionOn(boolean value) {
        put("eye_protection", value);
    }

    public static void setFirstTts(boolean value) {
        put("first_tts", value);
    }

    public static void setFlowType(String value) {
        put("flow_type", value);
    }

    public static void setFontName(String value) {
        put("font_name", value);
    }

    public static void setFontSize(int value) {
        put("font_size", value);
    }

    public static void setFullScreen(boolean value) {
        put("full_screen", value);
    }

    public static void setHorizontalMargin(int value) {
        put("horizontal_margin", value);
    }

    public static void setHorizontalSpace(float value) {
        put("horizontal_space", value);
    }

    public static void setImeiChanged(boolean value) {
        put("imei_changed", value);
    }

    public static void setImeiChecked(boolean value) {
        put("imei_checked", value);
    }

    public static void setLandscapeMode(boolean value) {
        put("landscape_mode", value);
    }

    public static void setLastLoginType(int value) {
        put("last_login_type", value);
    }

    public static void setLastVersion(String value) {
        put("last_version", value);
    }

    public static void setLayoutType(int value) {
        put("layout_type", value);
    }

    public static void setLineSpacing(float value) {
        put("line_space", value);
    }

    public static void setListenNoticeShown(boolean value) {
        put("listen_notice_shown", value);
    }

    public static void setListenVoice(String value) {
        put("listen_voice", value);
    }

    /** Marks the location as uploaded (and when: "yyyyMMddHHmmss"), or not. */
    public static void setLocationUploaded(boolean value) {
        // Only true refreshes the time; false leaves the last stamp in place.
        put("location_uploaded", value);
        if (value) {
            // The stamp uses the device clock in the default time zone, and Locale.US keeps the
            // digits ASCII.
            put("last_location_upload_time",
                    new java.text.SimpleDateFormat("yyyyMMddHHmmss", java.util.Locale.US).format(new java.util.Date()));
        }
    }

    public static void setLoginFailed(boolean value) {
        put("login_failed", value);
    }

    public static void setLoginImageIndex(int value) {
        put("login_image_index", value);
    }

    public static void setLoginPageEnabled(boolean value) {
        // isLoginPageDisabled reads the inverse of this flag.
        put("login_page_enabled", value);
    }

    public static void setLoginPageId(String value) {
        put("login_page_id", value);
    }

    public static void setLoginRequired(boolean value) {
        put("login_required", value);
    }

    public static void setLogoutState(boolean value) {
        put("logout_state", value);
    }

    public static void setMemoryResident(boolean value) {
        put("memory_resident", value);
    }

    public static void setMsisdn(String value) {
        put("msisdn", value);
    }

    public static void setMustUpdate(boolean value) {
        // isMandatoryUpdate reads the same key.
        put("mandatory_update", value);
    }

    public static void setNeedReloadShelf(boolean value) {
        put("need_reload_shelf", value);
    }

    public static void setNightBackgroundColor(int value) {
        put("night_background_color", value);
    }

    public static void setNightBrightness(float value) {
        put("night_brightness", value);
    }

    public static void setNightMode(boolean value) {
        put("night_mode", value);
    }

    public static void setNightModeLevel(int value) {
        put("night_mode_level", value);
    }

    public static void setNightTextColor(int value) {
        // getNightFontColor reads the same key.
        put("night_font_color", value);
    }

    public static void setNoPromptFlag(boolean value) {
        // isAlertDisabled reads this flag.
        put("no_prompt", value);
    }

    public static void setNoteColor(int value) {
        put("note_color", value);
    }

    public static void setNoticePending(boolean value) {
        put("notice_pending", value);
    }

    public static void setOfficePluginShown(boolean value) {
        // isOfficePluginViewed reads the same key.
        put("office_plugin_shown", value);
    }

    public static void setOfflineDownloadEnabled(boolean value) {
        put("offline_download", value);
    }

    public static void setOneKeyReadEnabled(boolean value) {
        put("one_key_read_enabled", value);
    }

    public static void setOnlineFlag(boolean value) {
        put("online_flag", value);
    }

    public static void setPageFlipMode(int value) {
        put("page_flip_mode", value);
    }

    public static void setPageId(String value) {
        put("page_id", value);
    }

    public static void setPageName(String value) {
        put("page_name", value);
    }

    public static void setParagraphSpacing(float value) {
        put("paragraph_space", value);
    }

    public static void setPaymentNumber(String value) {
        put("payment_number", value);
    }

    public static void setPaymentNumberBound(boolean value) {
        // clearState removes this key together with payment_number_entered and bind_state_saved.
        put("payment_number_bound", value);
    }

    public static void setPaymentNumberEntered(boolean value) {
        put("payment_number_entered", value);
    }

    public static void setPendingLogin(boolean value) {
        put("pending_login", value);
    }

    public static void setPhoneBound(boolean value) {
        put("phone_bound", value);
    }

    public static void setProcessId(int value) {
        put("process_id", value);
    }

    public static void setRecommendList(String value) {
        // getRecommendJson reads this key.
        put("recommend_list", value);
    }

    public static void setRecommendTitle(String value) {
        put("recommend_title", value);
    }

    public static void setSavedPassword(String value) {
        put("saved_password", value);
    }

    public static void setScreenOffTimeout(int value) {
        put("screen_off_timeout", value);
    }

    public static void setSelectionColor(int value) {
        put("selection_color", value);
    }

    public static void setSessionId(String value) {
        put("session_id", value);
    }

    public static void setShakeEnabled(boolean value) {
        put("shake_enabled", value);
    }

    public static void setShareEnabled(boolean value) {
        put("share_enabled", value);
    }

    public static void setShelfInitialized(boolean value) {
        put("shelf_initialized", value);
    }

    public static void setShelfRefreshNeeded(boolean value) {
        put("shelf_refresh_needed", value);
    }

    public static void setShortcutCreated(boolean value) {
        put("shortcut_created", value);
    }

    public static void setShowBattery(boolean value) {
        put("show_battery", value);
    }

    public static void setShowCount(int value) {
        put("show_count", value);
    }

    public static void setShowReadingProgress(boolean value) {
        put("show_reading_progress", value);
    }

    public static void setShowStatusBar(boolean value) {
        put("show_status_bar", value);
    }

    public static void setSleepMode(int value) {
        put("sleep_mode", value);
    }

    public static void setSleepModeResetNeeded(boolean value) {
        put("sleep_mode_reset_needed", value);
    }

    public static void setSleepTimerEnabled(boolean value) {
        put("sleep_timer_enabled", value);
    }

    public static void setSoundEnabled(boolean value) {
        put("sound_enabled", value);
    }

    public static void setStorePosition(String value) {
        put("store_position", value);
    }

    public static void setStoreRefreshNeeded(boolean value) {
        put("store_refresh_needed", value);
    }

    public static void setSyncTime(String value) {
        put("sync_time", value);
    }

    public static void setSystemBrightness(int value) {
        put("system_brightness", value);
    }

    public static void setSystemScreenOffTimeout(int value) {
        put("system_screen_off_timeout", value);
    }

    public static void setTextColor(int value) {
        // getDayFontColor reads this key.
        put("day_font_color", value);
    }

    public static void setTheme(int value) {
        put("theme", value);
    }

    public static void setTtsSpeed(int value) {
        put("tts_speed", value);
    }

    public static void setUpdateIgnored(boolean value) {
        put("update_ignored", value);
    }

    public static void setUpdateMessage(String value) {
        // getUpdateInfo reads this key.
        put("update_info", value);
    }

    public static void setUpdatePromptCount(String value) {
        put("update_prompt_count", value);
    }

    public static void setUpdateReminder(boolean value) {
        put("update_reminder", value);
    }

    public static void setUpdateUrl(String value) {
        put("update_url", value);
    }

    public static void setUpdateVersion(String value) {
        // getLatestVersion reads this key.
        put("latest_version", value);
    }

    public static void setUpgradeNoticePending(boolean value) {
        put("upgrade_notice_pending", value);
    }

    public static void setUseSavedAccount(boolean value) {
        // isRememberAccount reads this key.
        put("remember_account", value);
    }

    public static void setUserChanged(boolean value) {
        put("user_changed", value);
    }

    public static void setUserId(String value) {
        put("user_id", value);
    }

    public static void setUserPasswordLogin(boolean value) {
        put("user_password_login", value);
    }

    public static void setVerticalMargin(int value) {
        put("vertical_margin", value);
    }

    public static void setVerticalSpace(float value) {
        put("vertical_space", value);
    }

    public static void setVisitorMsisdn(String value) {
        // getVisitorId reads this key.
        put("visitor_msisdn", value);
    }

    public static void setVoiceIndex(int value) {
        put("voice_index", value);
    }

    public static void setVolumeKeyTurnPage(boolean value) {
        // isVolumeKeyFlipEnabled reads this key.
        put("volume_key_flip", value);
    }

    public static void setWelcomeShowCount(int value) {
        put("welcome_show_count", value);
    }

    public static void setWifiOnlyDownload(boolean value) {
        put("wifi_only_download", value);
    }

    /** Day of the last location upload, "yyyyMMdd...". */
    public static String getLastLocationUploadTime() {
        // The default is fourteen zeros, the width of the stamp that setLocationUploaded writes,
        // so any prefix of that width, such as the first eight characters, is always present.
        return getString("last_location_upload_time", "00000000000000");
    }

    public static boolean isPushEnabled() {
        return getBoolean("push_enabled", true);
    }

    public static void setSavedAccount(String value) {
        put("saved_account", value);
    }

    public static void setQuickReadGuideEnabled(boolean value) {
        put("quick_read_guide_enabled", value);
    }

    public static void setNoticeShown(boolean value) {
        put("notice_shown", value);
    }

    public static void setClientVersion(String value) {
        put("client_version", value);
    }

    public static void setDeviceId(String value) {
        // PhoneState reads this through getCachedStoredId, so a new value changes the login SMS
        // text and every buildTpAuthToken result.
        put("device_id", value);
    }

    public static void setEncryptedToken(String value) {
        put("encrypted_token", value);
    }

    public static void setLetterSpacing(float value) {
        put("letter_spacing", value);
    }

    public static void setWordSpace(float value) {
        put("word_space", value);
    }

    public static void setMargin(float value) {
        put("margin", value);
    }

    public static void setOnlineVoice(boolean value) {
        put("online_voice", value);
    }

    public static void setVoiceSpeed(int value) {
        put("voice_speed", value);
    }

    public static void setVoiceType(int value) {
        put("voice_type", value);
    }

    public static void setTicketInfo(String value) {
        put("ticket_info", value);
    }

    /** Adds a preset book's content id to the comma-separated list of preset ids. */
    public static void addPresetContentId(String contentId) {
        // Null or empty ids are ignored.
        if (contentId == null || contentId.length() == 0) {
            return;
        }
        // Reads through the pending map, so ids added but not yet committed are seen; this method
        // does not commit, so the caller must.
        String ids = getString("preset_content_ids", "");
        // Whole items are matched. With "12,34", adding "3" is not a duplicate and gives
        // "12,34,3", while adding "34" changes nothing. An empty list splits into one empty item,
        // which no non-empty id matches.
        for (String id : ids.split(",")) {
            if (id.equals(contentId)) {
                return;
            }
        }
        // The first id is stored without a leading comma.
        put("preset_content_ids", ids.length() == 0 ? contentId : ids + "," + contentId);
    }
}
