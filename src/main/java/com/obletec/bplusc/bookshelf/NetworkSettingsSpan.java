/*
 * Clickable text span that dismisses the alert opened through NoContextAlertDialog and opens a
 * system settings screen. The link is drawn in a themed color without an underline.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.obletec.bplusc.login.NoContextAlertDialog;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.norvovik.client.R;

/**
 * Link that opens the system network settings
 */
class NetworkSettingsSpan extends ClickableSpan {
	private Context context;

	public NetworkSettingsSpan(Context context) {
		this.context = context;
	}

	@Override
	public void onClick(View widget) {
		NoContextAlertDialog.dismissDialog();
		// A tap in the offline text view opens airplane-mode settings. Any other view, including
		// the DNS hint text LoginManager attaches this span to, opens wireless settings.
		if (widget.getId() == R.id.alert_offline_text) {
			context.startActivity(new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS));
		} else {
			Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
			context.startActivity(intent);
		}
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(ColorUtil.getColor(R.color.offline_dns_dialog_link_color));
		ds.setUnderlineText(false);
	}
}
