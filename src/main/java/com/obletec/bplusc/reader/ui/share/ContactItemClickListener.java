/*
 * Handles a tap on a search-result row of the SMS share screen. It clears the typed receiver text
 * and refuses the tap once 50 contacts are chosen. Otherwise it moves the tapped contact to the
 * end of the activity's selected list and redraws the selected rows from scratch.
 */
package com.obletec.bplusc.reader.ui.share;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.norvovik.client.R;

/**
 * 短信分享选择联系人回调
 */
class ContactItemClickListener implements AdapterView.OnItemClickListener {
	final ShareSMSActivity activity;

	ContactItemClickListener(final ShareSMSActivity activity) {
		this.activity = activity;
	}

	public void onItemClick(AdapterView arg0, View arg1, int index, long arg3) {
		// 选择后清空邮箱/手机号码
		activity.contactEditText.setText(null);

		// 达到最大可以发送数，则不可再添加联系人
		if (activity.selectedContacts.size() >= 50) {
			// The limit is checked before duplicates are removed, so tapping a contact that is
			// already chosen is also refused when 50 are selected.
			String hintFromRes = activity.getResources().getString(R.string.share_number_reach_max);
			String hintContent = String.format(hintFromRes, 50);
			Toast.makeText(activity.getBaseContext(), hintContent, Toast.LENGTH_LONG).show();
			return;
		}

		// The row's tag must hold the ContactInfo the adapter bound to it.
		ContactInfo selectedContact = (ContactInfo) arg1.getTag();
		for (int i = 0; i < activity.selectedContacts.size(); i++) {
			if (((ContactInfo) activity.selectedContacts.get(i)).getName().equalsIgnoreCase(
					selectedContact.getName()) && ((ContactInfo) activity.selectedContacts.get(i)).getPhone()
					.equalsIgnoreCase(selectedContact.getPhone())) {
				activity.selectedContacts.remove(i);
			}
		}
		activity.selectedContacts.add(selectedContact);
		activity.searchLayout.setVisibility(View.GONE);
		if (activity.selectedLayout != null && activity.selectedLayout.getChildCount() > 0) {
			activity.selectedLayout.removeAllViews();
		}
		activity.showSelectedContacts(activity.selectedContacts);
	}
}
