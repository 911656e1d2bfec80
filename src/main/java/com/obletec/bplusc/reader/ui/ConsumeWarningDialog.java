/*
 * Builds and shows a cancelable warning dialog from consume_warning_layout, with the title in blue
 * and the given message. The layout's close button and the dialog's OK button each get a listener
 * holding the same dialog.
 */
package com.obletec.bplusc.reader.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvovik.client.R;

public class ConsumeWarningDialog {

	/**
	 * Every call inflates a fresh view and creates a new dialog from the given context.
	 */
	public static void showConsumeWarning(Context context, String title, String message) {
		ReaderDialog dlg = new ReaderDialog(context, 0, 0);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with a null parent because the view is handed to the dialog through
		// setCustomContent.
		View dialogView = inflater.inflate(R.layout.consume_warning_layout, null);

		TextView titleView = (TextView) dialogView.findViewById(R.id.title);
		titleView.setTextColor(ColorUtil.getColor(R.color.blue));
		titleView.setText(title);
		
		TextView consumeWarningText = (TextView) dialogView.findViewById(R.id.consume_warning_text);
		consumeWarningText.setText(message);
		Button closeButton = (Button) dialogView.findViewById(R.id.close);
		
		closeButton.setOnClickListener(new ConsumeWarningCloseListener(dlg));

		dlg.setCustomContent(dialogView).setOkButton(R.string.setting_alert_ok, new ConsumeWarningOkListener(dlg));
		// Both back press and an outside touch dismiss it.
		dlg.setCancelable(true);
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
	}
	
}
