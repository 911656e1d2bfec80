/*
 * Shows the help index: ten topic titles from string resources listed in a BlockListView through
 * HelpListAdapter, with clicks handled by HelpItemClickListener. The static instance field records
 * the live page, and each onCreate finishes an earlier, different instance that is still recorded.
 * Back pressed down finishes the page, and menu key events are consumed.
 */
package com.obletec.bplusc.help;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.controls.BlockListView;
import com.obletec.bplusc.settings.AppSettings;
import com.norvovik.client.R;

import java.util.ArrayList;

public class HelpMainPage extends CMActivity {
	private HelpListAdapter adapter;

	private BlockListView listView;

	static HelpMainPage instance = null;

	ArrayList items;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		/* 去掉标题 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		// 获取通用设置,使设置生效
		AppSettings.init(this);

		// 设置当前页面
		setContentView(R.layout.help_main);

		if (null != instance && instance != this) {
			instance.finish();
			instance = null;
		}

		instance = this;

		// initItems must come before initViews, which gives the adapter built there to the list.
		initItems();

		initViews();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {

		// Clears the static reference so the finished page is no longer held, then drops the
		// adapter and empties the topic list.
		instance = null;
		if (adapter != null) {
			adapter = null;
		}

		if (items != null) {
			items.clear();
			items = null;
		}

		super.onDestroy();
	}

	/**
	 * 初始化页面数据项
	 */
	private void initItems() {
		items = new ArrayList();
		items.add(getString(R.string.help_software));
		items.add(getString(R.string.help_opreate));
		items.add(getString(R.string.help_set));
		items.add(getString(R.string.help_personal));
		items.add(getString(R.string.help_paid));
		items.add(getString(R.string.help_payway));
		items.add(getString(R.string.help_protocal));
		items.add(getString(R.string.help_copright));
		items.add(getString(R.string.help_complain));
		items.add(getString(R.string.help_private));
		adapter = new HelpListAdapter(this, items);
	}

	/**
	 * 初始化页面元素
	 * 
	 */
	private void initViews() {
		setTitleBarText(getResources().getString(R.string.title_help));

		listView = (BlockListView) findViewById(R.id.list);
		listView.setAdapter(adapter);
		listView.setSelector(new ColorDrawable(0));	//去掉Listview的默认选中颜色
		listView.setOnItemClickListener(new HelpItemClickListener(this));
	}

	/**
	 * 重写键盘事件
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back finishes the page on ACTION_DOWN and still passes the event to super. Menu returns
		// true for both down and up, so it is swallowed.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}
}
