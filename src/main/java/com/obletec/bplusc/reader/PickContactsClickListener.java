/*
 * Opens a contact picker for the recommend-book screen, first probing the contacts provider with a
 * query so that a failure, such as missing permission, ends in a toast instead of the picker.
 */
package com.obletec.bplusc.reader;

import android.content.Intent;
import android.os.Build;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.contacts.PickContactsNew;
import com.obletec.bplusc.contacts.PickContactsNew20;
import com.norvovik.client.R;

class PickContactsClickListener implements View.OnClickListener {

	final RecommendBook book;

	PickContactsClickListener(RecommendBook book) {
		this.book = book;
	}

	@Override
	public void onClick(View v) {
		int version = Build.VERSION.SDK_INT;

		// 验证是否具有读写联系人的权限
		try {
			book.context.getContentResolver().query(
					ContactsContract.Data.CONTENT_URI, null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(
					book.context,
					book.context.getResources().getString(
							R.string.contact_insufficient_permissions),
					Toast.LENGTH_LONG).show();
			return;
		}

		// Each picker gets its own request code, 1 or 2, so the result returned to the book
		// activity shows which one answered.
		if (version == 4) { // 判断为低版本(1.6)
			//新建一个Intent对象
			Intent intent = new Intent(book, PickContactsNew.class);
			//第二个参数为请求码
			book.startActivityForResult(intent, 1);
		} else {
			//新建一个Intent对象
			Intent intent = new Intent(book, PickContactsNew20.class);
			//第二个参数为请求码
			book.startActivityForResult(intent, 2);
		}
	}
}
