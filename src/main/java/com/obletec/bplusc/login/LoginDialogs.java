/*
 * Builds the login dialogs: offline notice, account locked, password not set, wrong password,
 * generic failure and two warnings. showLoginFailed maps a server result code to one of these
 * dialogs. The four failure dialogs share one pattern: inflate dns_dialog_content, hide unused
 * views, close any showing currentDialog, then show a new ReaderDialog and attach retry and cancel
 * buttons. Static state is shared across the package and survives between calls.
 */
package com.obletec.bplusc.login;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.httpservice.data.ResponseInfo;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.util.Logger;
import com.norvovik.client.R;

public class LoginDialogs {
    /**
     * Set only by the four login-failure dialogs; the offline and warning dialogs are never stored
     * here. LoginFailureSpan reads it to close the dialog before navigating.
     */
    static ReaderDialog currentDialog = null;
    /**
     * Overwritten by every method that takes a callback, so only the most recent caller's handler
     * is kept.
     */
    static Handler handler = null;

    /**
     * The title is the server's message when ResponseInfo.serverMessage is non-null, otherwise the
     * 7070 fallback string.
     */
    public static void showOfflineDialog(Context c, Handler callback) {
        handler = callback;

        ReaderDialog dialog = new ReaderDialog(c, 0, 2);
        if (ResponseInfo.serverMessage != null) {
            dialog.setTitle(ResponseInfo.serverMessage);
        } else {
            dialog.setTitle(c.getResources().getString(R.string.server_response_7070));
        }
        dialog.setOkButton(R.string.dialog_platform_upgrade_button_offline, new OfflineListener(dialog)).setCancelButton(R.string.dialog_platform_upgrade_button_quit, new QuitUpgradeListener(dialog));
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void showAccountLocked(Activity context, Handler callback) {
        handler = callback;
        LayoutInflater inflater = LayoutInflater.from(context);
        View dnsLayout = inflater.inflate(R.layout.dns_dialog_content, null);
        TextView dnsTv = (TextView) dnsLayout.findViewById(R.id.alert_offline_text);
        dnsTv.setText(context.getString(R.string.accountnumber_locked));

        TextView tvOffLine = (TextView) dnsLayout.findViewById(R.id.alert_offline_title_text);
        tvOffLine.setVisibility(View.GONE);

        dnsLayout.findViewById(R.id.dns_dialog_dns_layout).setVisibility(View.GONE);
        // The old dialog is dismissed only if it is showing. Either way the reference is replaced
        // at the next assignment.
        if (currentDialog != null) {
            if (currentDialog.isShowing()) {
                currentDialog.dismiss();
                currentDialog = null;
            }
        }

        currentDialog = new ReaderDialog(context, 0, 2);
        currentDialog.setTitle(R.string.login_failed);
        currentDialog.setCustomContent(dnsLayout);
        currentDialog.show();

        // Buttons are attached after show() in all four failure dialogs.
        currentDialog.setOkButton(R.string.button_retry, new AccountLockedRetryListener(context));
        currentDialog.setCancelButton(R.string.button_cancel, new AccountLockedCancelListener());
    }

    /**
     * 显示连续点阅警告
     */
    public static void showConsumeWarning(Context c) {
        ReaderDialog readerDialog = new ReaderDialog(c, 0, 0);
        readerDialog.setTitle(R.string.consume_warning_title);
        readerDialog.setMessage(R.string.server_response_7087_7088_7089_7090);
        readerDialog.setMessageLineSpacing(0, 1.25f);

        Resources resource = c.getResources();
        // The dimension is truncated to whole pixels and used on all four sides.
        int padding = (int) resource.getDimension(R.dimen.cmreader_dialog_text_padding);
        readerDialog.setMessagePadding(padding, padding, padding, padding);

        // 设置按钮
        readerDialog.setOkButton(R.string.button_confirm, new ConsumeWarningListener(readerDialog));
        readerDialog.show();
    }

    public static void showDefaultWarning(Context c) {
        ReaderDialog dialog = new ReaderDialog(c, 0, 0);
        dialog.setTitle(R.string.default_title_text);
        dialog.setMessage(R.string.warning_text_7187);
        dialog.setMessageLineSpacing(0, 1.25f);

        Resources resource = c.getResources();
        int padding = (int) resource.getDimension(R.dimen.cmreader_dialog_text_padding);
        dialog.setMessagePadding(padding, padding, padding, padding);
        // 设置按钮
        dialog.setOkButton(R.string.button_confirm, new DefaultWarningListener(dialog));
        dialog.show();
    }

    /**
     * 显示登录失败:账户未设登陆密码
     */
    public static void showNotSetPassword(Activity ctx, Handler callback) {
        handler = callback;
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View dnsLayout = inflater.inflate(R.layout.dns_dialog_content, null);
        TextView dnsTv = (TextView) dnsLayout.findViewById(R.id.alert_offline_text);

        TextView tvOffLine = (TextView) dnsLayout.findViewById(R.id.alert_offline_title_text);
        tvOffLine.setVisibility(View.GONE);

        String dnsTipString = ctx.getString(R.string.not_set_password);
        SpannableString span = new SpannableString(dnsTipString);
        // The link covers characters 9 to 13 of not_set_password; action 2 opens WLanRegister. The
        // offsets are fixed, so each translation must place the link text there. A string shorter
        // than 13 characters makes setSpan throw IndexOutOfBoundsException.
        span.setSpan(new LoginFailureSpan(ctx, 2), 9, 13, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        dnsTv.setText(span);
        // Without LinkMovementMethod, taps on the span would not reach its onClick.
        dnsTv.setMovementMethod(LinkMovementMethod.getInstance());

        dnsLayout.findViewById(R.id.dns_dialog_dns_layout).setVisibility(View.GONE);
        if (currentDialog != null) {
            if (currentDialog.isShowing()) {
                currentDialog.dismiss();
                currentDialog = null;
            }
        }

        currentDialog = new ReaderDialog(ctx, 0, 2);
        currentDialog.setTitle(R.string.login_failed);
        currentDialog.setCustomContent(dnsLayout);

        currentDialog.show();

        currentDialog.setOkButton(R.string.button_retry, new NotSetPasswordRetryListener(ctx));
        currentDialog.setCancelButton(R.string.button_cancel, new NotSetPasswordCancelListener());
    }

    /**
     * 显示登录失败:密码错误
     */
    public static void showPasswordWrong(Activity ctx, Handler callback) {
        handler = callback;
        Logger.d("lmq", "loading showPasswordWrong");
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View dnsLayout = inflater.inflate(R.layout.dns_dialog_content, null);
        TextView dnsTv = (TextView) dnsLayout.findViewById(R.id.alert_offline_text);

        TextView tvOffLine = (TextView) dnsLayout.findViewById(R.id.alert_offline_title_text);
        tvOffLine.setVisibility(View.GONE);

        String dnsTipString = ctx.getString(R.string.accountnumber_password_wrong);
        SpannableString span = new SpannableString(dnsTipString);
        // Here the link covers characters 10 to 14; action 1 reopens LoginActivity with its fields
        // cleared.
        span.setSpan(new LoginFailureSpan(ctx, 1), 10, 14, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        dnsTv.setText(span);
        dnsTv.setMovementMethod(LinkMovementMethod.getInstance());

        dnsLayout.findViewById(R.id.dns_dialog_dns_layout).setVisibility(View.GONE);
        if (currentDialog != null) {
            if (currentDialog.isShowing()) {
                currentDialog.dismiss();
                currentDialog = null;
            }
        }

        currentDialog = new ReaderDialog(ctx, 0, 2);
        currentDialog.setTitle(R.string.login_failed);
        currentDialog.setCustomContent(dnsLayout);

        currentDialog.show();

        currentDialog.setOkButton(R.string.button_retry, new PasswordWrongRetryListener(ctx));
        currentDialog.setCancelButton(R.string.button_cancel, new PasswordWrongCancelListener(ctx));
    }

    /**
     * Example: 2010 or 7076 shows the wrong-password dialog, 7073 the not-set-password dialog and
     * 7075 the locked dialog. Any of 7087 to 7090 shows the consume warning without using callback
     * or touching handler. Any other code falls through to the generic dialog.
     */
    public static void showLoginFailed(Activity ctx, int result, Handler callback) {
        Logger.log("LoginActivity", "loading AlertLoginFailed: " + result);
        switch (result) {
            case 2010:
            case 7076:
                showPasswordWrong(ctx, callback);
                break;
            case 7073:
                showNotSetPassword(ctx, callback);
                break;
            case 7075:
                showAccountLocked(ctx, callback);// 账户被锁
                break;

            case 7087:
            case 7088:
            case 7089:
            case 7090:
                showConsumeWarning(ctx.getApplicationContext());// 连续点阅警告
                break;

            default:
                showLoginFail(ctx, callback);
                break;
        }
    }

    /**
     * 显示登录失败通用的弹框
     */
    public static void showLoginFail(Activity ctx, Handler callback) {
        // The current foreground activity from CMActivity takes precedence over ctx. The method
        // returns without a dialog only when both are null.
        Activity cc = CMActivity.getCurrentActivity();
        if (cc == null) {
            if (ctx == null) {
                return;
            }
        } else {
            ctx = cc;
        }

        handler = callback;

        final Activity context = ctx;

        LayoutInflater inflater = LayoutInflater.from(context);
        View dnsLayout = inflater.inflate(R.layout.dns_dialog_content, null);
        TextView dnsTv = (TextView) dnsLayout.findViewById(R.id.alert_offline_text);
        String dnsTipString = context.getString(R.string.login_fail_text1);
        SpannableString span = new SpannableString(dnsTipString);
        dnsTv.setText(span);
        dnsTv.setMovementMethod(LinkMovementMethod.getInstance());

        // Unlike the other failure dialogs, this one shows the second text line instead of hiding
        // the title view.
        TextView tvOffLine = (TextView) dnsLayout.findViewById(R.id.alert_dns_text);
        tvOffLine.setVisibility(View.VISIBLE);

        String dnsTipString1 = context.getString(R.string.login_fail_text2);
        SpannableString span1 = new SpannableString(dnsTipString1);
        // This span sits on alert_dns_text, not alert_offline_text, so NetworkSettingsSpan's id
        // check sends a click to the wireless settings.
        span1.setSpan(new NetworkSettingsSpan(context), 5, 9, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tvOffLine.setText(span1);
        tvOffLine.setMovementMethod(LinkMovementMethod.getInstance());

        if (currentDialog != null) {
            if (currentDialog.isShowing()) {
                currentDialog.dismiss();

                currentDialog = null;
            }
        }

        currentDialog = new ReaderDialog(context, 0, 2);
        currentDialog.setTitle(R.string.login_failed);
        currentDialog.setCustomContent(dnsLayout);

        currentDialog.show();

        currentDialog.setOkButton(R.string.button_retry, new LoginFailRetryListener());
        currentDialog.setCancelButton(R.string.button_cancel, new LoginFailCancelListener());
        // The title view is looked up only to recolor it. All three texts are set to black after
        // the dialog is shown, each guarded by a null check.
        TextView tvOffLine1 = (TextView) dnsLayout.findViewById(R.id.alert_offline_title_text);
        if (dnsTv != null) {
            dnsTv.setTextColor(ColorUtil.getColor(R.color.black));
        }
        if (tvOffLine != null) {
            tvOffLine.setTextColor(ColorUtil.getColor(R.color.black));
        }
        if (tvOffLine1 != null) {
            tvOffLine1.setTextColor(ColorUtil.getColor(R.color.black));
        }
    }

}
