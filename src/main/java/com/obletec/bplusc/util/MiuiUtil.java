/*
 * Reads Android system properties by running getprop, and uses the MIUI version name and SDK level
 * from them to decide whether the device is supported. It also opens the system page showing an
 * installed app's details, and shows a dialog that cannot be cancelled, whose OK button is handled
 * by MiuiDialogClickListener. Instances come from the lazily created singleton.
 */
package com.obletec.bplusc.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.norvovik.client.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 小米专用工具类
 */
public class MiuiUtil {
	private static MiuiUtil instance = null;
	private Context context = null;

	private MiuiUtil() {

	}

	public static MiuiUtil getInstance() {
		if (instance == null) {
			instance = new MiuiUtil();
		}
		return instance;
	}

	/**
	 * 判断是否是小米手机，并且系统版本满足要求（SDK 19及以上，或无SDK信息时MIUI版本为V6）
	 * 
	 * @return
	 */
	public boolean isMiuiVersionSupported() {
		// Supported only when the MIUI name is set and either the SDK property is at least 19, or
		// the SDK property is empty and the name is V6 ignoring case. So V5 with SDK 19 gives
		// true, V6 with no SDK gives true, and an empty name gives false.
		String mui = getMiuiVersionName();
		String sdk = getSdkVersionProp();
		boolean isSupported = false;
		if (!StringUtils.isEmpty(mui)) { // miui版本号不为空
			if (!StringUtils.isEmpty(sdk)) { // build sdk不为空
				// A non-numeric SDK value makes parseInt throw NumberFormatException, which is not
				// caught here.
				if (Integer.parseInt(sdk) >= 19) {
					isSupported = true;
				}
			} else { // build sdk为空时，使用miui版本号进行判断
				isSupported = mui.equalsIgnoreCase("V6");
			}
		}
		return isSupported;
	}

	public String getMiuiVersionName() {
		return getSystemProperty("ro.miui.ui.version.name");
	}

	public String getSdkVersionProp() {
		return getSystemProperty("ro.build.version.sdk");
	}

	/**
	 * Returns the first line getprop prints for the property, or null when the process cannot be
	 * started or prints nothing.
	 */
	public String getSystemProperty(String name) {
		Process process =null;
		BufferedReader reader = null;
		String line = null;
		try {
			process = Runtime.getRuntime().exec("getprop " + name);
			reader = new BufferedReader(new InputStreamReader(
					process.getInputStream()), 1024);
			line = reader.readLine();
			reader.close();
		} catch (IOException e) {
			return null;
		} finally {
			// Closes the reader on the failure path as well; after the close in the try block, a
			// second close has no effect.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		return line;
	}
	
	/**
	 * 跳转到程序权限信息页面
	 * 
	 * @param context
	 */
	public void openAppDetails(Context context, String packageName) {
		Intent intent = new Intent();
		final int apiLevel = Build.VERSION.SDK_INT;
		if (apiLevel >= 9) { // 2.3（ApiLevel 9）以上，使用SDK提供的接口
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			Uri uri = Uri.fromParts("package", packageName, null);
			intent.setData(uri);

		} else { // 2.3以下，使用非公开的接口（查看InstalledAppDetails源码）
			// 2.2 和 2.1 中，InstalledAppDetails使用的APP_PKG_NAME不同。
			final String appPkgName = (apiLevel == 8 ? "pkg" : "com.android.settings.ApplicationPkgName");
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
			intent.putExtra(appPkgName, packageName);
		}
		context.startActivity(intent);
	}
	
	/**
	 * 显示小米手机MIUI提示弹窗
	 * @param ctx
	 */
	public void showMiuiDialog(Context ctx) {
		
		if (ctx == null) {
			return;
		}
		
		LayoutInflater miuiViewFlater = LayoutInflater.from(ctx);
		View miuiDialogView = miuiViewFlater.inflate(R.layout.miui_dialog_layout, null);
		((TextView) miuiDialogView.findViewById(R.id.TitleText)).setText(R.string.miui_windowmanager_dialog_title);
		TextView dialogTextView = (TextView) miuiDialogView.findViewById(R.id.DialogText);
		dialogTextView.setTextColor(ColorUtil.getColor(R.color.content_text_color));
		dialogTextView.setText(ctx.getResources().getString(R.string.miui_windowmanager_hint_info));
		LinearLayout miuiDialogLine = (LinearLayout) miuiDialogView.findViewById(R.id.line_layout);
		miuiDialogLine.setVisibility(LinearLayout.VISIBLE);

		ReaderDialog alertDialog = new ReaderDialog(ctx, 0, 2);
		alertDialog.setCustomContent(miuiDialogView);
		// With cancelling off, the dialog is left only through the OK button listener attached
		// below, which receives this helper, the context and the dialog.
		alertDialog.setCancelable(false);
		alertDialog.show();
		miuiDialogView.findViewById(R.id.single_btn_ok).setOnClickListener(new MiuiDialogClickListener(this, ctx, alertDialog));
	}
}
