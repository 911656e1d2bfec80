/*
 * Handles result messages for the PresentBook activity: msg.arg1, as a decimal string, is the
 * result code and msg.what is 74 or 73. Codes -1, 7071, 9003 and 9002 close both progress dialogs
 * and start the session-error flow, and 7187 shows the login warning, whatever what is. For 74 the
 * payload's own result code, stored in book.extraInfo, chooses between the success dialog, a
 * custom prompt for 2053, a fixed toast for 2017 and a server message. For 73 a 0 code with data
 * fills the description; any other code toasts and finishes the activity.
 */
package com.obletec.bplusc.reader.ui;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.layout.ErrorDialogManager;
import com.obletec.bplusc.login.LoginDialogs;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.util.AppConfig;
import com.norvovik.client.R;

/**
 * 赠送书籍Handler
 */
class PresentBookHandler extends Handler {
	/**
	 * Activity whose loadingDialog, sendingDialog, extraInfo and bookName this handler reads and
	 * writes.
	 */
	final PresentBook book;

	PresentBookHandler(PresentBook presentBook) {
		this.book = presentBook;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		int what = msg.what;
		// For example, arg1 = 9003 gives "9003" for the comparisons below.
		String errorCode = String.valueOf(msg.arg1);

		if (errorCode != null
				&& (errorCode.equalsIgnoreCase("-1")
						|| errorCode.equalsIgnoreCase("7071")
						|| errorCode.equalsIgnoreCase("9003")
						|| errorCode.equalsIgnoreCase("9002"))) {
			// Each dismiss is guarded by isProgressShowing, so a dialog that is already closed is
			// left alone.
			if (book.loadingDialog.isProgressShowing()) {
				book.loadingDialog.dismissProgress();
			}
			if (book.sendingDialog.isProgressShowing()) {
				book.sendingDialog.dismissProgress();
			}
			if (!ErrorDialogManager.dismissDialogsIfNeeded(PresentBook.instance)) {
				// The listener receives what along with this handler.
				new ErrorDialogManager(PresentBook.instance).handleSessionError(true, errorCode,
						new PresentSessionErrorListener(this, what));
			}
		} else if ("7187".equals(errorCode)) {
			if (book.loadingDialog.isProgressShowing()) {
				book.loadingDialog.dismissProgress();
			}
			if (book.sendingDialog.isProgressShowing()) {
				book.sendingDialog.dismissProgress();
			}
			LoginDialogs.showDefaultWarning(PresentBook.instance);
		} else if (what == 74) {
			// 回调返回的值为null时
			if (errorCode == null) {
				if (book.loadingDialog.isProgressShowing()) {
					book.loadingDialog.dismissProgress();
				}
				Toast.makeText(PresentBook.instance, book.getString(R.string.network_error_hint), Toast.LENGTH_SHORT).show();
			} else {
				// For 74 the loading dialog is dismissed here without the showing check, and the
				// sending dialog is not touched.
				book.loadingDialog.dismissProgress();
				ResponseData data = (ResponseData) msg.obj;
				if (data == null) {
					if (book.loadingDialog.isProgressShowing()) {
						book.loadingDialog.dismissProgress();
					}
					Toast.makeText(PresentBook.instance, book.getString(R.string.network_error_hint), Toast.LENGTH_SHORT).show();
				} else {
					// The code is taken from the payload, not from arg1, and kept on the activity.
					book.extraInfo = book.getResultCode(data);
					// 回调返回结果不为null时
					if (book.extraInfo != null) {
						if (book.extraInfo.equalsIgnoreCase("0")) {
							// bookName is set from the payload before showSuccessDialog is called.
							book.bookName = book.getReqDescription(data);
							book.showSuccessDialog();
						} else if (book.extraInfo.equalsIgnoreCase("2053")) {
							// 余额不足
							ReaderDialog dialog = new ReaderDialog(PresentBook.instance, 0, 2);
							LayoutInflater inflater = LayoutInflater.from(PresentBook.instance);
							View screenResizeDialog = inflater.inflate(R.layout.bookstore_dialog, null);
							TextView textView = (TextView) screenResizeDialog.findViewById(R.id.TitleText);
							textView.setText(PresentBook.instance.getResources().getString(R.string.book_reader_exit_remind));
							TextView dialogText = (TextView) screenResizeDialog.findViewById(R.id.DialogText);
							dialogText.setTextColor(ColorUtil.getColor(R.color.content_text_color));

							RelativeLayout relativeLayout = (RelativeLayout) screenResizeDialog.findViewById(R.id.DialogLinearLayout_checkbox);
							dialogText.setText(PresentBook.instance.getResources().getString(
									R.string.subscribe_Content_booktoken_not_enough_confirm_to_pay));
							// The checkbox row of the shared bookstore_dialog layout is hidden for
							// this prompt.
							relativeLayout.setVisibility(View.GONE);
							dialog.setCustomContent(screenResizeDialog).setOkButton(R.string.subscribe_Content_booktoken_not_enough_immediately_to_pay,
									new TokenRechargeConfirmListener(this, dialog))
									.setCancelButton(R.string.boutique_reserve_cancel, new TokenRechargeCancelListener(this, dialog));
							dialog.show();
						} else if (book.extraInfo.equalsIgnoreCase("2017")) {
							Toast.makeText(PresentBook.instance, R.string.server_response_2017_present, Toast.LENGTH_SHORT).show();
						} else {
							String resultInfo = AppConfig.getServerResponseMessage(book.extraInfo);
							// An empty lookup is dropped silently here, while a null payload code
							// uses the arg1 lookup below.
							if (resultInfo != null && !resultInfo.equalsIgnoreCase("")) {
								Toast.makeText(PresentBook.instance, resultInfo, Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						// Reached when getResultCode returns null; falls back to the network-error
						// text if the lookup is empty.
						String requestInfo = AppConfig.getServerResponseMessage(errorCode);
						if (requestInfo != null && requestInfo.length() > 0) {
							Toast.makeText(PresentBook.instance, requestInfo, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(PresentBook.instance, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		} else if (what == 73) {
			// 回调返回的值为null时
			if (errorCode == null) {
				if (book.sendingDialog.isProgressShowing()) {
					book.sendingDialog.dismissProgress();
				}
				if (book.loadingDialog.isProgressShowing()) {
					book.loadingDialog.dismissProgress();
				}
				Toast.makeText(PresentBook.instance, book.getString(R.string.network_error_hint), Toast.LENGTH_SHORT).show();
				book.finish();
			}
			// 回调返回结果为"0"时
			else if (errorCode.equalsIgnoreCase("0")) {
				// For 73 the arg1 code decides, and showDescription needs the payload.
				ResponseData data = (ResponseData) msg.obj;
				if (data == null) {
					if (book.sendingDialog.isProgressShowing()) {
						book.sendingDialog.dismissProgress();
					}
					if (book.loadingDialog.isProgressShowing()) {
						book.loadingDialog.dismissProgress();
					}
					Toast.makeText(PresentBook.instance, book.getString(R.string.network_error_hint), Toast.LENGTH_SHORT).show();
				} else {
					// The description is shown before the dialogs close; on success the activity
					// stays open.
					book.showDescription(data);
					if (book.sendingDialog.isProgressShowing()) {
						book.sendingDialog.dismissProgress();
					}
					if (book.loadingDialog.isProgressShowing()) {
						book.loadingDialog.dismissProgress();
					}
				}
			} else {
				if (book.sendingDialog.isProgressShowing()) {
					book.sendingDialog.dismissProgress();
				}
				if (book.loadingDialog.isProgressShowing()) {
					book.loadingDialog.dismissProgress();
				}
				String requestInfo = AppConfig.getServerResponseMessage(errorCode);
				if (requestInfo != null && requestInfo.length() > 0) {
					Toast.makeText(PresentBook.instance, requestInfo, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(PresentBook.instance, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
				}
				// Every non-zero code ends the activity after its toast.
				book.finish();
			}
		}
	}
}
