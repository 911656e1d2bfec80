package com.obletec.bplusc.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Restarts the app: starts its launcher screen anew and ends the old process. */
public class RestartHandler extends Handler {

    public RestartHandler() {
        // Bound to the main looper, so the restart runs on the UI thread whichever thread sends
        // the message.
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        Context context = ContextUtil.getContext();
        if (context != null) {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launch != null) {
                // NEW_TASK is needed to start from a non-activity context. CLEAR_TASK drops the
                // old screens.
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(launch);
            }
        }
        // Runs even without a context or launch intent, so the app then just exits.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
