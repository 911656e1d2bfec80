/*
 * Shows a long Toast with a localized message for a numeric error code, using codes like those
 * that DrmService and RegCodeService pass to listener.onError. It is a singleton whose Context is
 * replaced on every getInstance call, so toasts use the most recently supplied context.
 */
package com.obletec.bplusc.drm;

import android.content.Context;
import android.widget.Toast;

import com.norvovik.client.R;

/**
 * 错误Toast提示器
 *
 */
public class ErrorToaster {
	private static ErrorToaster instance;

	private Context context;

	public static ErrorToaster getInstance(Context context) {
		if (instance == null) {
			instance = new ErrorToaster(context);
		} else {
			instance.context = context;
		}
		return instance;
	}

	private ErrorToaster(Context context) {
		this.context = context;
	}

	/**
	 * 显示错误信息
	 *
	 * @param error 错误类别
	 */
	public void showError(int error) {
		String prompt;

		// Several codes share a prompt. Codes 2, 8, 90 and 104 show the parser-failed text. Codes
		// 100, 101 and 103 show the file-error text. Any other code, such as 0 or 401, shows the
		// unknown-failure text.
		switch (error) {
			case 1:
				prompt = loadString(R.string.meb_sale_not_avaliable);
				break;
			case 2:
				prompt = loadString(R.string.meb_parser_failed);
				break;
			case 3:
				prompt = loadString(R.string.meb_busy);
				break;
			case 8:
				prompt = loadString(R.string.meb_parser_failed);
				break;
			case 90:
				prompt = loadString(R.string.meb_parser_failed);
				break;
			case 91:
				prompt = loadString(R.string.meb_invoke_failed);
				break;
			case 92:
				prompt = loadString(R.string.meb_invalid_invokecode);
				break;
			case 100:
				prompt = loadString(R.string.meb_file_error);
				break;
			case 101:
				prompt = loadString(R.string.meb_file_error);
				break;
			case 102:
				prompt = loadString(R.string.meb_cant_find_chapter);
				break;
			case 103:
				prompt = loadString(R.string.meb_file_error);
				break;
			case 104:
				prompt = loadString(R.string.meb_parser_failed);
				break;
			case 105:
				prompt = loadString(R.string.meb_tourist_function_limited);
				break;
			default:
				prompt = loadString(R.string.meb_unknown_failed);
				break;
		}

		// loadString returns null when the resource lookup throws, and then no toast is shown.
		if (prompt != null) {
			Toast.makeText(context, prompt, Toast.LENGTH_LONG).show();
		}
	}

	private String loadString(int id) {
		String result = null;
		try {
			result = context.getString(id);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
}
