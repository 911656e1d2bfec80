/*
 * Builds a panel that inflates the default_set_dialog layout and hosts it as the single child of
 * this RelativeLayout, sized to the full screen width and its content height. The constructor
 * inflates first, then initViews finds the title, line and message views in the inflated tree and
 * tints title and message through ColorUtil. Only after that is the tree added under the given
 * window layout parameters.
 */
package com.obletec.bplusc.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.view.ScreenUtil;
import com.norvovik.client.R;

public class DefaultSettingDialog extends RelativeLayout
{
	private View dialogView = null;
	private TextView titleText;
	private TextView lineText;
	private TextView messageText;
	public DefaultSettingDialog(Context context)
	{
		super(context);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService
		(Context.LAYOUT_INFLATER_SERVICE);
		dialogView = inflater.inflate(R.layout.default_set_dialog, null);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(ScreenUtil.getScreenWidth(context), 
						LayoutParams.WRAP_CONTENT, 0, 0, WindowManager.LayoutParams.TYPE_APPLICATION_PANEL, 135168, -2);
		initViews();
		addView(dialogView, params);
	}
	
	private void initViews()
	{
		titleText = (TextView) dialogView.findViewById(R.id.defaultSettingTitle);
		titleText.setTextColor(ColorUtil.getColor(R.color.blue));
		lineText = (TextView) dialogView.findViewById(R.id.line_layout);
		messageText = (TextView) dialogView.findViewById(R.id.defaultSettingMessage);
		messageText.setTextColor(ColorUtil.getColor(R.color.content_text_color));
	}
}
