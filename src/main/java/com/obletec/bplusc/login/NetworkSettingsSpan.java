/*
 * Clickable link that opens a system settings screen, chosen by the id of the TextView that was
 * tapped. It uses the same link color and no-underline style as LoginFailureSpan.
 */
package com.obletec.bplusc.login;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.obletec.bplusc.reader.ui.ColorUtil;
import com.norvovik.client.R;

class NetworkSettingsSpan extends ClickableSpan {
    private Context context;

    public NetworkSettingsSpan(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View widget) {
        // Tapping alert_offline_text opens airplane-mode settings; any other view opens wireless
        // settings. LoginDialogs attaches this span to alert_dns_text, so that usage takes the
        // second branch.
        if (widget.getId() == R.id.alert_offline_text) {
            context.startActivity(new Intent(android.provider.Settings.ACTION_AIRPLANE_MODE_SETTINGS));
        } else {
            Intent callGPRSIntent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
            context.startActivity(callGPRSIntent);
        }
    }

    // 改写父类文本样式的方法
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ColorUtil.getColor(R.color.offline_dns_dialog_link_color));
        // 去掉下划线
        ds.setUnderlineText(false);
    }
}
