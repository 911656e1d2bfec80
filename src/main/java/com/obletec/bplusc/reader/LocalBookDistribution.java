/*
 * Shows a full-screen loading image as a hand-off page before a local book opens, then routes the
 * book named by the launching intent's data URI. onCreate builds the image view and, when this is
 * the first tracked activity, saves the process id. onResume posts a delayed message to a
 * DistributionHandler built on this activity, and onDestroy recycles the background bitmap.
 * openLocalBook picks the PDF plugin page, the bookshelf activity or the reader from the path's
 * suffix and from whether LocalMainActivity has a live instance.
 */
package com.obletec.bplusc.reader;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.plugin.PluginInfo;
import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.BitmapUtil;
import com.norvovik.client.R;

/**
 * 
 * 本地书分发的Activity，这个界面用做在阅读器之前的转接页面
 * */
public class LocalBookDistribution extends CMActivity {
	
	private Bitmap backgroundBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.getWindow().setBackgroundDrawableResource(R.color.white);

		ImageView iv = new ImageView(this);					// 使用一个View来显示加载页面
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		iv.setLayoutParams(lp);
		applyBackground(iv);
		setContentView(iv);

		// True when activityList is empty or holds only this activity, e.g. a size of 1 whose
		// single entry is this; with any other activity already listed, the saved pid is left
		// unchanged.
		if (activityList.size() == 0 || (activityList.size() == 1 && activityList.get(0) == this)) {
			// 此界面是第一次启动，记住正常打开APP时的pid；
			// 这样拦截非正常启动APP的打开本地书事件
			AppSettings.setProcessId(android.os.Process.myPid());
			AppSettings.commit();
		}
	}

	/**
	 * 加载背景图片
	 * */
	private void applyBackground(ImageView iv) {
		// Passes 2 instead of 1 to BitmapUtil.decodeResource when AppConfig reports a screen width
		// below 480, e.g. a width of 320 takes the 2 path and 720 takes the 1 path.
		if (AppConfig.getScreenWidth() < 480) {
			backgroundBitmap = BitmapUtil.decodeResource(R.drawable.offline_loading_bg, 2, true, true);
		}
		else {
			backgroundBitmap = BitmapUtil.decodeResource(R.drawable.offline_loading_bg, 1, true, true);
		}
		
		// The bitmap is kept in a field so that onDestroy can recycle it. It must not be recycled
		// while this drawable is still on screen.
		iv.setBackgroundDrawable(new BitmapDrawable(getResources(), backgroundBitmap));
	}
	
	/** 
	 * 释放背景图片
	 * */
	private void releaseBackground() {
		// Guarded so repeated calls, or a call after the bitmap was already recycled, do nothing;
		// the field is nulled only when this call recycled it.
		if(backgroundBitmap != null && 
				!backgroundBitmap.isRecycled()) {
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 延时后再打开本地书
		new DistributionHandler(this).sendEmptyMessageDelayed(0, 1000L);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseBackground();
	}

	final void openLocalBook() {
		String path = getIntent().getData().getPath();

		// 需要判断是否已安装插件才可以打开本地PDF
		if(path != null && !path.equals("")) {
			// A case-sensitive suffix test: "/books/a.pdf" takes this branch, while "/books/a.PDF"
			// goes to the non-PDF branch below.
			if (path.endsWith("pdf")) {
				if (!PluginUtils.isPdfPluginInstalled()) {
					LocalMainActivity main = LocalMainActivity.getInstance();
					if (null == main) {
						Toast.makeText(this, R.string.plug_in_pdf_download_toast, Toast.LENGTH_LONG).show();
						startActivity(new Intent(this, LocalMainActivity.class));
					}
					else {
						Toast.makeText(this, R.string.plug_in_pdf_download_toast, Toast.LENGTH_LONG).show();
						Intent intent = new Intent(this, PluginInfo.class);
						// If PluginInfo already reports the PDF plugin id, an existing plugin page
						// is brought forward; otherwise activities above an existing PluginInfo
						// are cleared.
						if (PluginInfo.getPluginId() != null && PluginInfo.getPluginId().equals("0203")) {
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						}
						else {
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						}
						intent.putExtra("PLUGIN_ID_TAG", "0203"); // PDF插件ID
						startActivity(intent);
					}

				}
			}
			else {
				// LocalMainActivity如果为空，需要显式的打开该Activity，并设置SMS标签为true(与SMS使用相同处理机制)
				LocalMainActivity main = LocalMainActivity.getInstance();
				if (null == main) {
					// The original launch intent rides along as "SMS_wakeupintent", together with
					// the SMS and IS_FROM_DOWNLOAD flags, so the bookshelf is started with the
					// book request attached.
					Intent intent = new Intent(this.getApplicationContext(), LocalMainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.putExtra("SMS", true);
					intent.putExtra("IS_FROM_DOWNLOAD", true);
					intent.putExtra("SMS_wakeupintent", this.getIntent());
					startActivity(intent);
				}
				else {// 首页已存在时，直接打开阅读器界面
					// Reuses the launching intent so its data URI and extras reach
					// LocalBookReader; only the target class changes.
					Intent intent = getIntent();
					intent.setClass(this, LocalBookReader.class);
					startActivity(intent);
				}
			}
		}
	}
}
