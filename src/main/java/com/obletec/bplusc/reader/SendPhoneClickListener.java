/*
 * Validates and sends the recommend-book message: it hides the soft keyboard for each input whose
 * flag is set, then requires one non-empty phone number and a trimmed message of at most 255
 * characters before showing progress and sending.
 */
package com.obletec.bplusc.reader;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.norvovik.client.R;

class SendPhoneClickListener implements View.OnClickListener {

	final RecommendBook book;

	SendPhoneClickListener(RecommendBook book) {
		this.book = book;
	}

	@Override
	public void onClick(View v) {
		book.contactNumber = book.friendsNumInput.getText().toString();

		// 隐藏号码输入框的软键盘
		if (book.friendsFlag) {
			((InputMethodManager) RecommendBook.activeInstance.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(book.friendsNumInput.getWindowToken(), 0);
		}

		if (book.sendInfoFlag) {
			((InputMethodManager) RecommendBook.activeInstance.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(book.sendInfoInput.getWindowToken(), 0);
		}

		// 手机号码不能为空
		if (book.contactNumber == null || book.contactNumber.length() == 0) {
			Toast.makeText(book, R.string.rcm_book_send_need_phonenum, Toast.LENGTH_SHORT).show();
		} else if (book.contactNumber.indexOf(",") != -1) {
			// A comma means several numbers, as in "123,456", which this screen rejects.
			Toast.makeText(book, R.string.rcm_book_send_many_phonenums,Toast.LENGTH_SHORT).show();

		} else {
			// The trimmed text is stored on the book before the length check, so sendRequest works
			// with the same text that passed it.
			book.messageText = book.sendInfoInput.getText().toString().trim();
			if (book.messageText.length() > 255) {
				Toast.makeText(book, R.string.rcm_book_send_info_error,Toast.LENGTH_SHORT).show();
			} else {
				book.showProgress();
				book.sendRequest();
			}
		}
	}
}
