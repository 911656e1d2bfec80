/*
 * Shows the About page: a description, the version followed by the build time, website text, and a
 * check-update button half the screen wide. Clicks on the version text go to VersionClickListener
 * and clicks on the button go to CheckUpdateListener. Both listeners, and uiHandler, are built in
 * field initializers with this activity, before onCreate runs. The package-visible fields and the
 * methods resetClick, startUpgradeDialog, showProgress and hideProgress can be reached from those
 * classes, which share this package.
 */
package com.obletec.bplusc.help;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.presenter.AboutPresenter;
import com.obletec.bplusc.upgrade.UpgradeDialog;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.view.LoadingDialog;
import com.norvovik.client.R;

public class HelpAbout extends CMActivity {

	AboutPresenter presenter;
	private Button checkUpdateButton;

	/**
	 * 页面用于显示版本号的textView
	 */
	private TextView versionView;

	/**
	 * 页面用于显示关于简介信息的textView
	 */
	private TextView descriptionBody;

	/**
	 * 官网的简介
	 */
	private TextView websiteView;

	/**
	 * 进度对话框
	 */
	private LoadingDialog upgradeDialog;

	/**
	 * 升级的url
	 */
	String updateUrl;

	String sourceCode = "xjq";

	/**
	 * 版本号点击次数
	 */
	int clickCount = 0;

	/**
	 * 用于延时的handler
	 */
	Handler handler;

	/**
	 * 清除
	 */
	Runnable hideRunnable;

	/**
	 * 延时时长
	 */
	private final int delayMillis = 1500;

	/**
	 * 编译时间
	 */
	private final String buildTime="2015.05.22 10:00";

	/**
	 * 版本号点击事件处理类
	 */

	private View.OnClickListener versionClickListener = new VersionClickListener(this);
	
	/**
	 * 检查更新点击事件处理类
	 */
	View.OnClickListener checkUpdateListener = new CheckUpdateListener(this);

	/**
	 * 升级结果处理handler
	 */
	Handler uiHandler = new UiHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		/* 去掉标题 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature has to come before setContentView, or the platform throws.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_page_view);
		// initHandlers runs before initViews, so handler and hideRunnable exist before any click
		// can reach resetClick.
		initHandlers();
		initViews();
	}

	private void initHandlers() {
		// 延时方法的初始化
		handler = new Handler();
		hideRunnable = new DismissRunnable(this);

	}

	/**
	 * <p>
	 * 初始化view
	 * </p>
	 */
	private void initViews() {
		setTitleBarText(getResources().getString(R.string.menu_about));
		descriptionBody = (TextView) findViewById(R.id.version_description_body);
		versionView = (TextView) findViewById(R.id.version_txt);
		websiteView = (TextView) findViewById(R.id.official_website_body);
		checkUpdateButton = (Button) findViewById(R.id.check_update);
		// Half the screen width in pixels, such as 360 on a 720 px screen.
		checkUpdateButton.setWidth(this.getScreenWidth() / 2);
		checkUpdateButton.setOnClickListener(checkUpdateListener);

		// 关于简介
		final StringBuilder about = new StringBuilder(500);
		// One builder is reused for all three texts, and each delete(0, length) empties it before
		// the next block is built.
		about.append(getString(R.string.helppage_text_74)).append("\n")
				.append(getString(R.string.helppage_text_70));
		descriptionBody.setText(about);

		about.delete(0, about.length());
		about.append(AppConfig.getAppVersion()).append("\n").append(getString(R.string.helppage_text_75)).append(buildTime);
		versionView.setText(about);
		versionView.setOnClickListener(versionClickListener);

		// 官网
		about.delete(0, about.length());
		about.append(getString(R.string.helppage_text_119)).append("\n")
				.append(getString(R.string.helppage_text_120));
		websiteView.setText(about);
	}

	/**
	 * 
	 * 获得屏幕宽度
	 * 
	 */
	private int getScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public void resetClick() {
		clickCount = 0;
		// Also cancels any pending run of hideRunnable posted on this handler.
		handler.removeCallbacks(hideRunnable);
	}

	/**
	 * @category 启动对话框
	 * @param dialogType
	 *            对话框类型
	 */
	final void startUpgradeDialog(int dialogType) {
		Intent intent = new Intent(this, UpgradeDialog.class);
		intent.putExtra(UpgradeDialog.EXTRA_DIALOG_TYPE, dialogType);
		// Passes whatever updateUrl holds at this moment, which is null if it was never set.
		intent.putExtra("update_url", updateUrl);
		startActivity(intent);
	}

	/**
	 * 显示进度
	 */
	final void showProgress() {
		// Makes a new dialog on each call, and the back key cannot cancel it. hideProgress
		// dismisses only the latest one, and only while it is showing.
		upgradeDialog = new LoadingDialog(this, false);
		upgradeDialog.setCancelable(false);
		upgradeDialog.show();
	}

	/**
	 * 关闭进度
	 */
	final void hideProgress() {
		if (upgradeDialog != null && upgradeDialog.isShowing()) {
    		upgradeDialog.dismiss2();
		}
	}

	/**
	 * 禁止MENU键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Menu key events are consumed here and never reach the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
