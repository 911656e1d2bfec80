/*
 * Turns request failures into user feedback and recovery for the register and login screens.
 * Handlers create a manager for each failure and call handleSessionError, which queues the
 * caller's LoginCallback. Then, depending on network availability and the server status, it logs
 * in again, opens the login screen, sends an about request, shows a confirm dialog or shows a
 * toast. Queued callbacks sit in static lists shared by all instances and are flushed together
 * through resendRequests, each told whether to resend. The alert and progress dialogs and their
 * showing flags are also static, which is how dismissDialogsIfNeeded reaches dialogs created by
 * another instance.
 */
package com.obletec.bplusc.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.httpservice.network.NetworkType;
import com.obletec.bplusc.httpservice.network.PhoneState;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.AboutPresenter;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.upgrade.UpgradeDialog;
import com.obletec.bplusc.util.AnalyticsTracker;
import com.obletec.bplusc.util.AppConstants;
import com.obletec.bplusc.util.ErrorInfo;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.view.LoadingDialog;
import com.norvovik.client.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ErrorDialogManager {
    /**
     * Raised just before showErrorDialog shows its dialog and cleared on each relogin path in
     * handleSessionError; static, so every manager instance reads the same value.
     */
    static boolean alertDialogShowing = false;
    Context context;
    /**
     * Set to 406 by the constructor and not reassigned in this class, so getErrorMessage yields
     * the network-error hint.
     */
    private int errorCode;
    /**
     * Receives the results of the login calls started by handleSessionError and relogin.
     */
    private Handler handler;
    static ReaderDialog alertDialog = null;
    /**
     * Callbacks queued by addCallback and waiting for the next flush; created lazily, together
     * with pendingScreens.
     */
    static List pendingCallbacks;
    /** The screen each pending callback came from, at the same index. */
    static List pendingScreens;
    static boolean progressDialogShowing = false;
    static LoadingDialog progressDialog = null;


    public ErrorDialogManager(Context context) {
        this.handler = new LoginResultHandler(this);
        this.context = context;
        this.errorCode = 406;
    }
    /**
     * Unknown codes get the generic message with the number appended, so 500 yields that text
     * followed by "500".
     */
    private String getErrorMessage(int errorCode2) {
        String errMsg;
        switch (errorCode2) {
            case 401:
                errMsg = this.context.getString(R.string.error_dialog_msg_401);
                break;
            case 406:
                errMsg = this.context.getString(R.string.network_error_hint);
                break;
            case 600:
                errMsg = this.context.getString(R.string.error_dialog_msg_600);
                break;
            default:
                errMsg = this.context.getString(R.string.error_dialog_msg_other) + errorCode2;
                break;
        }
        return errMsg;
    }
    // Dismisses open dialogs for a non-null context; reports true only for a null context while a dialog is flagged as showing.
    public static boolean dismissDialogsIfNeeded(Context c) {
        Logger.debug("zzh", "AlertDialogShowing: " + alertDialogShowing);
        Logger.debug("zzh", "ProgressDialogShowing: " + progressDialogShowing);
        if (c != null) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss2();
            }
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            return false;
        } else if (alertDialogShowing || progressDialogShowing) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * When force is false the callback is only queued and left for a later flush; errMsg is used
     * only when the offline branch shows the dialog.
     */
    public void handleSessionError(boolean force, String status, LoginCallback callback) {
        Logger.info("ErrorDialog", "SESSION_TIMEOUT 0");
        // Queued before any branching, so every later flush includes this caller.
        addCallback(callback, this.context);
        String errMsg = getErrorMessage(this.errorCode);
        if (!force) {
            return;
        }
        if (NetworkManager.getInstance().isNetworkAvailable()) {
            // These three statuses are reported and then branch on login type. Type 2 clears the
            // stored isim and starts an SMS direct login, type 5 opens LoginActivity with
            // tpTokenExpired set, and any other type does nothing further.
            if ("9002".equalsIgnoreCase(status) || "9003".equalsIgnoreCase(status) || "9011".equalsIgnoreCase(status)) {
                String distinctId = AppConstants.ERROR_CODE_PREFIX + (AppConstants.ERROR_CODE_BASE + 14);
                ErrorReporter.getInstance().report(this.context, new ErrorInfo("Service", distinctId, null), null, "ErrorDialog.showDisconnectDialog(), token expired: status =" + status);
                if (LoginModel.getInstance(this.context) == null || LoginModel.getInstance(this.context).getLoginType() != 2) {
                    if (LoginModel.getInstance(this.context).getLoginType() == 5) {
                        alertDialogShowing = false;
                        Intent intent = new Intent(this.context, LoginActivity.class);
                        intent.putExtra("tpTokenExpired", true);
                        intent.addFlags(268435456);
                        this.context.startActivity(intent);
                        return;
                    }
                    return;
                }
                alertDialogShowing = false;
                PhoneState.getInstance().storeIsim("");
                LoginModel.getInstance(this.context).smsDirectLogin2(this.context, true, this.handler);
            } else if ("7071".equalsIgnoreCase(status)) {
                Logger.info("ErrorDialog", "SESSION_TIMEOUT 1");
                String distinctId2 = AppConstants.ERROR_CODE_PREFIX + (AppConstants.ERROR_CODE_BASE + 13);
                ErrorReporter.getInstance().report(this.context, new ErrorInfo("Service", distinctId2, null), null, "ErrorDialog.showDisconnectDialog() session timeout: status =" + status);
                alertDialogShowing = false;
                relogin(this.context);
            } else if ("2005".equals(status)) {
                alertDialogShowing = false;
                // With no login type or no session, the about request carries header
                // x-obletec-login-type 4; otherwise it is sent without extra headers, and
                // ReloginCallback gets the result either way.
                if (LoginModel.getInstanceOrCreate().getLoginType() == -1 || !LoginModel.getInstanceOrCreate().isLoggedIn()) {
                    Bundle headersData = new Bundle();
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("x-obletec-login-type", "4");
                    headersData.putSerializable("headers", headers);
                    new AboutPresenter(this.context, new ReloginCallback(this)).sendRequest(headersData);
                    return;
                }
                new AboutPresenter(this.context, new ReloginCallback(this)).sendRequest();
            } else if ("6000".equals(status)) {
                alertDialogShowing = false;
                LoginModel.getInstance(this.context).smsLoginWithToken(this.context, false, this.handler);
            } else {
                Logger.info("ErrorDialog", "SESSION_TIMEOUT 2");
                // For an unrecognised status while online, the toast shows only if callbacks are
                // queued, and the flush passes false so each caller is told not to resend.
                if (pendingCallbacks != null) {
                    Toast.makeText(this.context, R.string.network_error_hint, 1).show();
                    resendRequests(false);
                }
            }
        } else if (status == null || status.equalsIgnoreCase("7071")) {
            Logger.info("ErrorDialog", "SESSION_TIMEOUT 3");
            showErrorDialog(errMsg);
        } else {
            Logger.info("ErrorDialog", "toast to show ");
            Toast.makeText(this.context, R.string.network_error_hint, 1).show();
            if (pendingCallbacks != null) {
                resendRequests(false);
            }
        }
    }

    /**
     * Kept in the static alertDialog so dismissDialogsIfNeeded, called from any screen's handler,
     * can close it.
     */
    private void showErrorDialog(String message) {
        alertDialog = new ReaderDialog(this.context, 0, 0);
        alertDialog.setTitle(message);
        alertDialog.setButton(4, this.context.getString(R.string.wlan_error_dialog_confirm_button), new ErrorDialogConfirmListener(this));
        alertDialog.setCancelable(true);
        alertDialog.setDismissListener(new ErrorDialogDismissListener(this));
        alertDialogShowing = true;
        alertDialog.show();
    }

    /**
     * Starts autoLogin2 with false and routes the outcome to this manager's handler.
     */
    final void relogin(Context mContext) {
        LoginModel.getInstance(this.context).autoLogin2(false, this.handler);
    }

    public void reset() {
    }
    /**
     * true shows a two-button dialog whose listeners are given the dialog itself; false shows the
     * same message as a toast.
     */
    public void showRetryPrompt(boolean showDialog) {
        Context c = this.context;
        String errMsg = getErrorMessage(this.errorCode);
        if (showDialog) {
            ReaderDialog dialog = new ReaderDialog(c, 0, 2);
            dialog.setTitle(errMsg).setOkButton(R.string.bookstore_reserve_confirm, new RetryConfirmListener(this, dialog)).setCancelButton(R.string.bookstore_reserve_cancel, new RetryCancelListener(this, dialog)).show();
            return;
        }
        Toast.makeText(c, errMsg, 1).show();
    }
    private void logEvent(String event, String id) {
        AnalyticsTracker.getInstance().trackEvent(this.context, event, id);
    }

    /**
     * Collects the proxy type, device model and the subscriber and device identifiers from
     * TelephonyManager into the params sent with the event, with failure stored as resultcode.
     */
    private void logEventWithDevice(String event, String id, String failure) {
        NetworkType type = NetworkManager.getInstance().getProxyType();
        TelephonyManager etManager = (TelephonyManager) this.context.getSystemService("phone");
        String imsi = etManager.getSubscriberId();
        String imei = etManager.getDeviceId();
        String phoneType = Build.MODEL;
        Map<String, String> params = new HashMap<>();
        params.put("resultcode", failure);
        params.put("phone_type", phoneType);
        params.put("imsi", imsi);
        params.put("imei", imei);
        params.put("network_type", String.valueOf(type));
        AnalyticsTracker.getInstance().trackEvent(this.context, event, id, params);
    }
    private static void addCallback(LoginCallback callback, Context screen) {
        manageCallbacks(true, callback, screen, false);
    }

    static void resendRequests(boolean resend) {
        manageCallbacks(false, null, null, resend);
    }

    /**
     * Adding and flushing share one synchronized method, so a flush never overlaps an add; each
     * callback is invoked once, unless its screen has closed meanwhile, and the list is cleared
     * afterwards.
     */
    private static synchronized void manageCallbacks(boolean add, LoginCallback cb, Context screen, boolean resend) {
        if (add) {
            // Both lists are created and appended together, so index i of each belongs to the same
            // entry; a null callback is not queued, but the lists are still created.
            if (pendingCallbacks == null) {
                pendingCallbacks = new ArrayList();
                pendingScreens = new ArrayList();
            }
            if (cb != null) {
                pendingCallbacks.add(cb);
                pendingScreens.add(screen);
            }
            Logger.debug("", "zxc addCallback  count = " + pendingCallbacks.size());
        } else {
            Logger.debug("", "zxc resendRequest  start count = " + (pendingCallbacks == null ? 0 : pendingCallbacks.size()));
            if (pendingCallbacks != null) {
                for (int i = 0; i < pendingCallbacks.size(); i++) {
                    Object from = pendingScreens.get(i);
                    // Contexts that are not Activities are always called back, while an Activity
                    // is skipped once it is finishing or destroyed. With two entries, the first
                    // from a destroyed Activity, only the second gets resendRequest, and then both
                    // lists are emptied.
                    if (!(from instanceof Activity) || !((Activity) from).isFinishing() && !((Activity) from).isDestroyed()) {
                        ((LoginCallback) pendingCallbacks.get(i)).resendRequest(resend);
                    }
                }
                pendingCallbacks.clear();
                pendingScreens.clear();
            }
            Logger.debug("", "zxc resendRequest  end count = " + (pendingCallbacks == null ? 0 : pendingCallbacks.size()));
        }
    }

    /**
     * Opens UpgradeDialog with the requirement as its dialog type and the URL under update_url.
     */
    void startUpgrade(int requirement, String url) {
        Intent upgrade = new Intent(this.context, UpgradeDialog.class);
        upgrade.putExtra(UpgradeDialog.EXTRA_DIALOG_TYPE, requirement);
        upgrade.putExtra("update_url", url);
        this.context.startActivity(upgrade);
    }
}
