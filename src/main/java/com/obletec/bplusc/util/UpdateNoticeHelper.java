package com.obletec.bplusc.util;

import android.app.Activity;
import android.app.AlertDialog;

import com.obletec.bplusc.settings.AppSettings;

/** The notice shown once after an upgrade: the update text the server sent with the version. */
public class UpdateNoticeHelper {

    private static UpdateNoticeHelper instance;

    public static synchronized UpdateNoticeHelper getInstance() {
        if (instance == null) {
            instance = new UpdateNoticeHelper();
        }
        return instance;
    }

    /** There is an update text to show. */
    public boolean isReady() {
        String info = AppSettings.getUpdateInfo();
        // Whitespace-only text counts as no text.
        return info != null && info.trim().length() > 0;
    }

    public void show(Activity activity) {
        // A finishing activity is skipped, because a dialog shown on it can fail for lack of a
        // valid window.
        if (activity == null || activity.isFinishing() || !isReady()) {
            return;
        }
        // The title is the app's label. OK has no listener, so it only closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(activity.getApplicationInfo().loadLabel(activity.getPackageManager()))
                .setMessage(AppSettings.getUpdateInfo())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
