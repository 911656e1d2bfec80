package com.obletec.bplusc.login;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.layout.LoginActivity;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.StorageUtil;

import java.io.File;

/**
 * Entry to the login screen for actions that need a logged-in user. The callback of the login
 * under way is kept here until {@link LoginActivity} finishes: then it hears the result
 * ({@link #onLoginFinished}).
 */
public class LoginHelper
{
    /** What the login/logout menu entry does: log in, or leave the current account. */
    public enum LoginOption
    {
        OPTION_LOGIN, OPTION_LOGOUT
    }

    /**
     * Only one login waits at a time. Each start sets one of these two slots and clears the other.
     */
    private static LoginCallback2 pendingCallback;

    /**
     * A new login replaces the waiting callback. The replaced callback is never told the result.
     */
    private static LoginCallback pendingResend;

    /** Log in when there is no valid session or the account was left, otherwise log out. */
    public static LoginOption getLoginOption()
    {
        // A valid session alone is not enough. Once the logout state is set, the entry offers
        // login again.
        return LoginModel.hasValidSession() && !AppSettings.isLogoutState() ? LoginOption.OPTION_LOGOUT
                : LoginOption.OPTION_LOGIN;
    }

    /** The login page image downloaded after an earlier login, or null when there is none. */
    public static String getLoginPageInfo()
    {
        File image = new File(StorageUtil.getImagePath() + "LoginPage.png");
        return image.exists() ? image.getPath() : null;
    }

    /** Runs the callback's action at once when logged in, otherwise after the login. */
    public static void checkLogin(Context context, LoginCallback2 callback)
    {
        if (LoginModel.hasValidSession())
        {
            if (callback != null)
            {
                // With no callback the call does nothing when already logged in.
                callback.execute();
            }
            return;
        }
        startLogin(context, getLoginPageInfo(), callback);
    }

    /** Sends the callback's request again at once when logged in, otherwise after the login. */
    public static void checkLogin(Context context, LoginCallback callback)
    {
        if (LoginModel.hasValidSession())
        {
            if (callback != null)
            {
                // true here, because the session is already valid and no login took place.
                callback.resendRequest(true);
            }
            return;
        }
        showLoginDialog(context, callback);
    }

    public static void startLogin(Context context, LoginCallback2 callback)
    {
        startLogin(context, getLoginPageInfo(), callback);
    }

    /** Opens the login screen; the callback hears its result. */
    public static void startLogin(Context context, String loginPageInfo, LoginCallback2 callback)
    {
        // Clearing the other slot means onLoginFinished reports to this caller only.
        pendingCallback = callback;
        pendingResend = null;
        open(context, loginPageInfo, false);
    }

    /** Opens the login screen; the callback's request is sent again once it is done. */
    public static void showLoginDialog(Context context, LoginCallback callback)
    {
        pendingCallback = null;
        pendingResend = callback;
        open(context, getLoginPageInfo(), false);
    }

    /** The session is gone: the user logs in again, with the account fields emptied. */
    public static void reLogin(Context context, LoginCallback2 callback)
    {
        pendingCallback = callback;
        pendingResend = null;
        open(context, getLoginPageInfo(), true);
    }

    public static void login(Context context, LoginCallback2 callback)
    {
        startLogin(context, getLoginPageInfo(), callback);
    }

    /**
     * The login/logout menu entry: logging out leaves the account (the portal session goes to a
     * visitor) and opens the login screen.
     */
    public static void login(Context context, LoginOption option, LoginCallback2 callback)
    {
        if (option == LoginOption.OPTION_LOGOUT)
        {
            // The logout state is set before the visitor login and the new screen, so
            // getLoginOption already answers OPTION_LOGIN.
            AppSettings.setLogoutState(true);
            LoginModel.getInstance(context).visitorLogin2(true, null);
            reLogin(context, callback);
        }
        else
        {
            startLogin(context, getLoginPageInfo(), callback);
        }
    }

    private static void open(Context context, String loginPageInfo, boolean clearEditText)
    {
        Context c = context;
        // The context falls back from the argument, to the current activity, to the application
        // context.
        if (c == null)
        {
            c = CMActivity.getCurrentActivity();
        }
        if (c == null)
        {
            c = AppConfig.getContext();
        }
        Intent intent = new Intent(c, LoginActivity.class);
        if (loginPageInfo != null)
        {
            intent.putExtra("loginPageInfo", loginPageInfo);
        }
        if (clearEditText)
        {
            intent.putExtra("clearEditText", true);
        }
        // Android refuses to start an activity from a non-activity context without
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(c instanceof android.app.Activity))
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        c.startActivity(intent);
    }

    /**
     * Called by the login screen when it closes: statusCode "0" when the user is logged in, null
     * when the user left without logging in.
     */
    public static void onLoginFinished(String statusCode, Handler handler)
    {
        // Both slots are read and cleared before any callback runs. A callback that starts a new
        // login keeps its own new slot.
        LoginCallback2 callback = pendingCallback;
        LoginCallback resend = pendingResend;
        pendingCallback = null;
        pendingResend = null;
        boolean success = "0".equals(statusCode);
        if (callback != null)
        {
            // null means the user left. Any other code, including failures, goes to onLoginResult,
            // and execute runs only for "0".
            if (statusCode == null)
            {
                callback.onCancel();
            }
            else
            {
                callback.onLoginResult(statusCode, handler);
                if (success)
                {
                    callback.execute();
                }
            }
        }
        if (resend != null)
        {
            // A resend caller is told false on both cancel and failure.
            resend.resendRequest(success);
        }
    }
}
