/*
 * Shows a bottom-anchored, full-width dialog with two choices over a dimmed screen. Tapping a
 * choice logs an analytics event, turns its label to the selected color and sends message 2 or 3
 * to the Handler given through setCallback. The dialog then dismisses itself while
 * CloudDialogHandler turns both labels back to black 200 ms later. setCallback must be called
 * before the user can tap, since onClick uses the handler without a null check.
 */
package com.obletec.bplusc.bookshelf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.util.AnalyticsTracker;
import com.norvovik.client.R;

public class CloudBackupDialog extends Dialog implements
		android.view.View.OnClickListener {
	private LinearLayout bakLayout;
	private LinearLayout syncLayout;
	private ImageView bakIcon;
	private ImageView sysIcon;
	TextView bakText;
	TextView syncText;
	private Context context;
	private Handler callback;

	private Handler delayHandler = new CloudDialogHandler(this);

	public CloudBackupDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature has to come before setContentView, because Android rejects window
		// features once content has been added.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		// Color 0 is fully transparent, so only the layout's own background is drawn.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));

		setContentView(R.layout.bookshelf_cloud_dialog);

		bakLayout = (LinearLayout) findViewById(R.id.cloud_bak_layout);
		syncLayout = (LinearLayout) findViewById(R.id.cloud_sync_layout);
		bakIcon = (ImageView) findViewById(R.id.cloud_bak_icon);
		sysIcon = (ImageView) findViewById(R.id.cloud_sys_icon);

		bakLayout.setOnClickListener(this);
		syncLayout.setOnClickListener(this);
		Drawable defFace = ColorUtil
				.getDrawable(R.drawable.cloud_bak_icon);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Both icons are scaled from the backup icon's intrinsic size by screen width: up to 320
		// px half size, 321 to 719 two thirds, 720 to 800 unchanged, above 800 one and a half. For
		// a 480 px screen and a 90 px icon, the height becomes 90 * 2 / 3 = 60.
		if (dm.widthPixels <= 320) {
			// Both icons receive this same LayoutParams object, so they end up the same size.
			ViewGroup.LayoutParams para = bakIcon.getLayoutParams();
			para.height = defFace.getIntrinsicHeight() / 2;
			para.width = defFace.getIntrinsicWidth() / 2;
			bakIcon.setLayoutParams(para);
			sysIcon.setLayoutParams(para);
		} else if (dm.widthPixels < 720) {
			ViewGroup.LayoutParams para = bakIcon.getLayoutParams();
			para.height = defFace.getIntrinsicHeight() * 2 / 3;
			para.width = defFace.getIntrinsicWidth() * 2 / 3;
			bakIcon.setLayoutParams(para);
			sysIcon.setLayoutParams(para);
		} else if (dm.widthPixels > 800) {
			ViewGroup.LayoutParams para = bakIcon.getLayoutParams();
			para.height = defFace.getIntrinsicHeight() * 3 / 2;
			para.width = defFace.getIntrinsicWidth() * 3 / 2;
			bakIcon.setLayoutParams(para);
			sysIcon.setLayoutParams(para);
		} else {
			ViewGroup.LayoutParams para = bakIcon.getLayoutParams();
			para.height = defFace.getIntrinsicHeight();
			para.width = defFace.getIntrinsicWidth();
			bakIcon.setLayoutParams(para);
			sysIcon.setLayoutParams(para);
		}
		bakText = (TextView) findViewById(R.id.cloud_bak);
		bakText.setTextColor(ColorUtil.getColor(R.color.black));
		syncText = (TextView) findViewById(R.id.cloud_sync);
		syncText.setTextColor(ColorUtil.getColor(R.color.black));

		Display display = getWindow().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams wmlParams = getWindow().getAttributes();
		// FLAG_DIM_BEHIND is what makes dimAmount take effect. The 0.25 value lightly dims the
		// screen behind, and alpha 0.95 leaves the dialog slightly translucent.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		wmlParams.alpha = 0.95f;
		wmlParams.dimAmount = 0.25f;
		wmlParams.width = display.getWidth();
		getWindow().setAttributes(wmlParams);

		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle); // 添加动画
		setCanceledOnTouchOutside(true);
	}

	public void setCallback(Handler callback) {
		this.callback = callback;
	}

	/**
	 * Every click, including ids matched by neither case, ends with the delayed label reset and
	 * the dismissal. The labels are therefore black again if this dialog is shown later.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.cloud_bak_layout:
			sendStat("bs_menu_cloudCopy", "");
			bakText.setTextColor(ColorUtil
					.getColor(R.color.bookshelf_sort_txt_selected));
			callback.sendEmptyMessage(2);
			break;

		case R.id.cloud_sync_layout:
			sendStat("bs_menu_cloudReset", "");
			syncText.setTextColor(ColorUtil
					.getColor(R.color.bookshelf_sort_txt_selected));
			callback.sendEmptyMessage(3);
			break;

		default:
			break;
		}
		delayHandler.sendEmptyMessageDelayed(0, 200);
		this.dismiss();
	}

	private void sendStat(final String first, final String second) {
		AnalyticsTracker.getInstance().trackEvent(context, first, second);
	}

}
