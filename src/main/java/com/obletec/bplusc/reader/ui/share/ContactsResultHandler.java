/*
 * Reacts to the contact-loading result codes on the contacts screen. Code -2 shows a permission
 * message and closes the screen, and -1 only hides the loading dialog; other codes are ignored.
 * Code 0 builds the recent list and marks each previously selected contact as selected in both the
 * full and the recent lists, matching name and phone without case. It then refreshes the lists and
 * hides loading. With a valid login and a pageFrom other than 2, it also queries contact status.
 */
package com.obletec.bplusc.reader.ui.share;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.login.LoginModel;
import com.norvovik.client.R;

/**
 * 联系人获取Handler
 */
class ContactsResultHandler extends Handler {
	final ContactsActivity activity;

	ContactsResultHandler(final ContactsActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch(msg.what) {
		case -2:
			Toast.makeText(activity.getBaseContext(), activity.getResources().getString(R.string.contact_insufficient_permissions), Toast.LENGTH_LONG).show();
			activity.finish();
			break;
		case -1:
			activity.dismissLoading();
			break;
		case 0:
			try {			
				//取出最近联系人
				if (activity.pageFrom != 2 && activity.contacts != null) {
					activity.recentContacts = ContactQuery.queryRecentContacts(activity.getBaseContext(), activity.contacts);
					//对于历史选定的联系人，需要作出选定标记
					if (activity.selectedContacts != null) {									
						if (activity.contacts != null && activity.contacts.size() > 0) {
							for (int i = 0; i < activity.selectedContacts.size(); i++) {
								String selName = ((ContactInfo) activity.selectedContacts.get(i)).getName();
								String phone = ((ContactInfo) activity.selectedContacts.get(i)).getPhone();
								// Every selected entry is compared with every contact, so 5
								// selected and 300 contacts make 1500 comparisons.
								for (int j = 0; j < activity.contacts.size(); j++) {
									if (((ContactInfo) activity.contacts.get(j)).getName().equalsIgnoreCase(selName) 
										&& ((ContactInfo) activity.contacts.get(j)).getPhone().equalsIgnoreCase(phone)) {							
										((ContactInfo) activity.contacts.get(j)).setSelected(true);
									}							
								}
							}
						}						
						if (activity.recentContacts != null && activity.recentContacts.size() > 0) {
							for (int i = 0; i < activity.selectedContacts.size(); i++) {
								String selName = ((ContactInfo) activity.selectedContacts.get(i)).getName();
								String phone = ((ContactInfo) activity.selectedContacts.get(i)).getPhone();
								for (int j = 0; j < activity.recentContacts.size(); j++) {
									if (((ContactInfo) activity.recentContacts.get(j)).getName().equalsIgnoreCase(selName) 
										&& ((ContactInfo) activity.recentContacts.get(j)).getPhone().equalsIgnoreCase(phone)) {							
										((ContactInfo) activity.recentContacts.get(j)).setSelected(true);
									}							
								}
							}
						}
					}
					activity.refreshContactLists();
				} else if (activity.pageFrom == 2 && activity.contacts != null) {
					activity.refreshContactLists();
				}
				activity.dismissLoading();
				//查询可推荐、可赠送状态
				if (LoginModel.hasValidSession() && activity.pageFrom != 2) {
					activity.queryContactStatus();
				}
			
			} catch(Exception e) {
				e.printStackTrace();
				activity.dismissLoading();
			}		
			break;
		default:
			break;			
		}
	}
}
