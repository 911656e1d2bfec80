/*
 * Restores the full, unfiltered file list in the popup's activity when the "all" option is
 * clicked: it passes over the popup's files, updates the count, folder label and buttons, then
 * closes the popup.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

import com.norvovik.client.R;

class AllStyleClickListener implements View.OnClickListener {

	final FileStylePopupWindow popupWindow;

	AllStyleClickListener(FileStylePopupWindow popupWindow) {
		this.popupWindow = popupWindow;
	}

	@Override
	public void onClick(View v) {
		popupWindow.activity.setFileItems(popupWindow.files);
		popupWindow.activity.updateScanCount(popupWindow.files.size());
		popupWindow.activity.setFolderLabel(popupWindow.context
				.getString(R.string.local_file_style_all));
		popupWindow.activity.updateButtons();
		popupWindow.dismiss();
	}
}
