/*
 * Clickable link inside login-failure messages. A click first cancels LoginDialogs.currentDialog
 * if it is showing, then starts an activity chosen by the action code. Code 1 opens LoginActivity
 * with clearEditText set to true, code 2 opens WLanRegister, and any other value only closes the
 * dialog. The link is drawn in the link color without an underline.
 */
package com.obletec.bplusc.login;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.obletec.bplusc.layout.LoginActivity;
import com.obletec.bplusc.layout.WLanRegister;
import com.obletec.bplusc.util.Logger;
import com.norvovik.client.R;

class LoginFailureSpan extends ClickableSpan {
    private Context context = null;
    private int action = -1;

    public LoginFailureSpan(Context context, int action) {
        this.context = context;
        this.action = action;
    }

    @Override
    public void onClick(View widget) {
        // Assumes currentDialog is non-null. In LoginDialogs it is assigned as soon as the span's
        // dialog is built, before any click can happen.
        if (LoginDialogs.currentDialog.isShowing()) {
            LoginDialogs.currentDialog.cancel();
        }

        switch (action) {
            case 1:
                Logger.log("zhou lan", "open LoginActivity activityAlertDialogForLogin:886");
                Intent intent = new Intent(context, LoginActivity.class);
                intent.putExtra("clearEditText", true);
                context.startActivity(intent);
                break;
            case 2:
                Intent intent1 = new Intent(context, WLanRegister.class);
                context.startActivity(intent1);
                break;
            default:
                break;
        }
    }

    // 改写父类文本样式的方法
    @Override
    public void updateDrawState(TextPaint ds) {
        // The color comes from the stored context's resources, whereas NetworkSettingsSpan uses
        // ColorUtil.
        ds.setColor(context.getResources().getColor(R.color.offline_dns_dialog_link_color));
        // 去掉下划线
        ds.setUnderlineText(false);
    }
}
