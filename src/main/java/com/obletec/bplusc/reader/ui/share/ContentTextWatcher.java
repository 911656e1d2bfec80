/*
 * Keeps the SMS share text to at most 40 characters, counted with all whitespace removed, and
 * rewrites the counter label after every change.
 */
package com.obletec.bplusc.reader.ui.share;

import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.widget.Toast;

import com.norvovik.client.R;

/**
 * 短信分享内容监听
 */
class ContentTextWatcher implements TextWatcher {
	final ShareSMSActivity activity;

	ContentTextWatcher(final ShareSMSActivity activity) {
		this.activity = activity;
	}

	public void onTextChanged(CharSequence string, int arg1, int arg2, int arg3) {

		if (null != activity.contentEditText && null != activity.contentEditText.getText()) {
			// When the limit is passed, the text written back is the whitespace-free version. For
			// example, 41 letters with 3 spaces give a length of 41, so the field becomes the
			// first 40 letters and the spaces are lost.
			String curContent = activity.contentEditText.getText().toString().replaceAll("\\s*", "");
			activity.contentLength = curContent.length();
			if (activity.contentLength > 40) {
				Toast.makeText(activity.getBaseContext(),
						activity.getResources().getString(R.string.share_content_limited), Toast.LENGTH_LONG)
						.show();
				String newContent = curContent.substring(0, 40);
				// setText runs this watcher again, but the new text is exactly 40 long, so this
				// branch is not entered a second time.
				activity.contentEditText.setText(newContent);
				activity.contentEditText.setSelection(newContent.length());
				activity.contentLength = newContent.length();
			}
		}

		String numberString = activity.contentLength + "<font color='#000000'>"
				+ activity.getResources().getString(R.string.share_sms_total_text_size) + "</font>";
		activity.numberText.setText(Html.fromHtml(numberString));
	}

	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

	}

	public void afterTextChanged(Editable arg0) {

	}

}
