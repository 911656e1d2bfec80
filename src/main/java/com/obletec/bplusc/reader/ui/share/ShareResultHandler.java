/*
 * Receives the share request's reply and routes it by the error code carried in arg1. Codes -1 and
 * 7071 hide loading and, unless ErrorDialogManager reports it dismissed dialogs, go to its
 * session-error handling with a RetryCallback for the same what. Code -2 shows the server message
 * for that code. For what 115, code 0 applies the parsed result and sends the SMS, while other
 * codes show their server message when one exists. A cancelled request or a what of 0 only hides
 * loading.
 */
package com.obletec.bplusc.reader.ui.share;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.layout.ErrorDialogManager;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.util.AppConfig;
import com.norvovik.client.R;

/**
 * 分享请求结果Handler
 */
class ShareResultHandler extends Handler {
	final ShareSMSActivity activity;

	ShareResultHandler(final ShareSMSActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		int what = msg.what;
		// arg1 becomes a string so it can be compared with the code strings and passed to
		// AppConfig's message lookup.
		String errorCode = String.valueOf(msg.arg1);
		if (!activity.cancelled && what != 0 && errorCode != null) {
			if (!(errorCode.equalsIgnoreCase("-1") || 
					errorCode.equalsIgnoreCase("7071"))) {
				if (!errorCode.equals("-2")) {
					switch (what) {							
					case 115:
						if (errorCode.equals("0")) {
							ResponseData result = (ResponseData) msg.obj;
							if (result != null) {
								activity.dismissLoading();
								//得到短链地址后，关闭对话框并发送短信
								activity.applyShareResult(result);
								// sendSms starts the sending service and finishes this activity,
								// so it must come after the result fields are applied.
								activity.sendSms();
							} else {
								activity.dismissLoading();
								Toast.makeText(activity.getBaseContext(), activity.getString(R.string.network_error_hint), Toast.LENGTH_LONG).show();
							}
						} else {
							activity.dismissLoading();
							if (AppConfig.getServerResponseMessage(errorCode) != null && !"".equals(AppConfig.getServerResponseMessage(errorCode))) {
								Toast.makeText(activity.getBaseContext(), AppConfig.getServerResponseMessage(errorCode), Toast.LENGTH_SHORT).show();
							}
						}
						break;					
					}
				} else {
					activity.dismissLoading();					
					Toast.makeText(activity.getBaseContext(), AppConfig.getServerResponseMessage(errorCode), Toast.LENGTH_SHORT).show();
				}
			} else {
				activity.dismissLoading();	
				if (!ErrorDialogManager.dismissDialogsIfNeeded(activity.getBaseContext())) {
					new ErrorDialogManager(activity.getBaseContext()).handleSessionError(true, errorCode, new RetryCallback(this, what));				
				}
			}
		} else {
			activity.dismissLoading();
		}
	}
}
