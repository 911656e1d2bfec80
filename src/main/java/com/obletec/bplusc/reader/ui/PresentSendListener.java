/*
 * Click handler on PresentBook that checks the entered friend number, hides the keyboard, shows
 * the loading dialog and sends contentId, msisdn and message through a new PresentPresenter given
 * the activity's handler. An empty number or one holding a comma is refused with a toast and
 * nothing is sent.
 */
package com.obletec.bplusc.reader.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.obletec.bplusc.presenter.PresentPresenter;
import com.norvovik.client.R;

class PresentSendListener implements View.OnClickListener {
	final PresentBook book;

	PresentSendListener(PresentBook presentBook) {
		this.book = presentBook;
	}

	@Override
	public void onClick(View arg0) {
		// The text is not trimmed, so a number made only of spaces passes the empty check.
		book.friendNumber = book.friendNumInput.getText().toString();
		// 确保用户输入的手机号码不能为空
		if (book.friendNumber != null && book.friendNumber.length() > 0) {
			// 一次只能发送一个用户，号码中不能含有逗号
			if (book.friendNumber.indexOf(",") != -1) {
				Toast.makeText(book, R.string.toast_present_only_one, Toast.LENGTH_SHORT).show();
			} else {
				InputMethodManager imm = (InputMethodManager) book.getSystemService(Context.INPUT_METHOD_SERVICE);
				// The focused view's window token is used to close the soft keyboard before
				// sending.
				imm.hideSoftInputFromWindow(book.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				// Skipped when loadingDialog is null or already showing.
				if (book.loadingDialog != null && !book.loadingDialog.isProgressShowing()) {
					book.loadingDialog.show();
				}
				Bundle bundle = new Bundle();
				// A fresh presenter is built on each valid tap with the activity's handler.
				PresentPresenter presentPresenter = new PresentPresenter(PresentBook.instance, book.handler);
				bundle.putString("contentId", book.bookId);
				// 赠送好友的电话号码
				bundle.putString("msisdn", book.friendNumber);
				// 赠送信息
				bundle.putString("message", book.sendInfoInput.getText().toString());

				presentPresenter.request(bundle);
			}

		} else {
			Toast.makeText(book, R.string.toast_number_not_null, Toast.LENGTH_SHORT).show();
		}
	}
}
