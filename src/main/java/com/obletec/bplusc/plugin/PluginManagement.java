/*
 * Shows a plugin list screen with a font row, a TTS row and rows built from
 * PluginUtils.loadPluginInfo for ids "0203", "0204" and, on API 14 and above, "0202". All rows are
 * inflated from the plugin_item layout into one vertical container. Installed state comes from
 * PluginUtils and AppSettings, is drawn into each row's icon and status text, and is read again on
 * every onResume so that changes made elsewhere appear. Rows built by createPluginItem keep their
 * PluginInfoData as the view tag, which refreshItemStatus and the badge methods read back.
 * onCreate also registers an unzip-completed receiver and sends a plugin list request whose reply
 * goes to presenterHandler.
 */
package com.obletec.bplusc.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.reader.PluginListPresenter;
import com.obletec.bplusc.reader.book.FontParser;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.norvovik.client.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PluginManagement extends CMActivity {
	private LinearLayout managerLayout;
	private RelativeLayout fontItem;
	private RelativeLayout officeItem;
	/**
	 * Shared by every row added in initViews: full width, with the plugin_manage_item_height
	 * dimension as height.
	 */
	private LinearLayout.LayoutParams itemLayoutParams;
	private RelativeLayout ttsItem;
	RelativeLayout videoItem;
	RelativeLayout extraItem;
	private LayoutInflater inflater;
	List pluginList;
	PluginInfoData selectedPlugin;
	String pluginDir;
	PluginListPresenter pluginPresenter;
	/**
	 * The new-marker image inside officeItem, found in initViews; it is null before that, so both
	 * badge methods check it.
	 */
	private ImageView newBadge;

	/**
	 * 插件管理项点击事件
	 */
	private View.OnClickListener itemClickListener = new PluginItemClickListener(this);

	/**
	 * Listens for the unzip-completed action; it is registered in onCreate and unregistered in
	 * onDestroy.
	 */
	private BroadcastReceiver unzipReceiver = new PluginManagementReceiver(this);
			

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before content is set, so this call stays ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugin_management);
		
		// Builds every row synchronously, so officeItem and the other row fields are set before
		// onResume first runs.
		initViews();

		IntentFilter intentFilter = new IntentFilter(); // 启动广播监听
		// TTSManagement broadcasts this same action after it removes installed TTS files, so its
		// deletes also reach this receiver.
		intentFilter.addAction("PLUGIN_UNZIP_COMPLETEDcom.norvovik.client");
		registerReceiver(unzipReceiver, intentFilter);

		loadPlugins();
	}

	private void initViews() {
		// When isFontInstalled returns true, the saved font name is reset to "normal", and
		// refreshFontItem below then shows the default name and icon.
		if (isFontInstalled()) {
			AppSettings.setFontName("normal");
		}

		setTitleBarText(this.getString(R.string.plug_in_manage_title));

		managerLayout = (LinearLayout) findViewById(R.id.plugin_manage_layout);

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		int item_default_height = (int) getResources().getDimension(
				R.dimen.plugin_manage_item_height);
		itemLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, item_default_height);

		// The null checks on fontItem and ttsItem reuse an existing row instead of inflating a
		// second one.
		if (fontItem == null) {
			fontItem = (RelativeLayout) inflater.inflate(R.layout.plugin_item,
					null);
			fontItem.setOnClickListener(new FontEntryClickListener(this));
		}

		refreshFontItem();
		managerLayout.addView(fontItem, itemLayoutParams);

		// Rows from createPluginItem take their tag, name, status and the shared click listener
		// from the loaded PluginInfoData.
		extraItem = createPluginItem(PluginUtils.loadPluginInfo(this, "0203"), R.drawable.setting_plugin_icon_pdf_d);
		managerLayout.addView(extraItem, itemLayoutParams);

		if (ttsItem == null) {
			ttsItem = (RelativeLayout) inflater.inflate(R.layout.plugin_item, null);
			ttsItem.setOnClickListener(new TtsEntryClickListener(this));
		}
		refreshTtsItem();
		managerLayout.addView(ttsItem, itemLayoutParams);
		
		PluginInfoData officeInfo = PluginUtils.loadPluginInfo(this, "0204");
		officeItem = createPluginItem(officeInfo, R.drawable.setting_plugin_icon_office_d);
		// Only the "0204" row supplies newBadge, and the badge methods also require the tag's id
		// to be "0204".
		newBadge = (ImageView) officeItem.findViewById(R.id.plugin_icon_new);
		managerLayout.addView(officeItem, itemLayoutParams);
		
		// The "0202" row exists only on API 14 and above; elsewhere videoItem stays null, and
		// onResume and onDestroy skip it.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			PluginInfoData videoPlugin = PluginUtils.loadPluginInfo(this, "0202");
			videoItem = createPluginItem(videoPlugin, R.drawable.setting_plugin_icon_video_d);
			managerLayout.addView(videoItem, itemLayoutParams);
		}
	}

	/**
	 * 设置各个item
	 */
	private void bindItem(RelativeLayout itemView, int iconId, int nameId,
			int statusId) {
		// Used for the font and TTS rows, whose text comes from string resources rather than a
		// PluginInfoData; these rows get no tag.
		ImageView icon = (ImageView) itemView
				.findViewById(R.id.plugin_item_icon);
		icon.setBackgroundDrawable(ColorUtil.getDrawable(iconId));

		TextView name = (TextView) itemView.findViewById(R.id.plugin_item_name);
		name.setTextColor(ColorUtil.getColor(R.color.Unite_Gray_High));
		name.setText(nameId);

		TextView status = (TextView) itemView
				.findViewById(R.id.plugin_item_status);
		status.setTextColor(ColorUtil.getColor(R.color.Unite_Gray_High));
		status.setText(statusId);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Badge visibility follows AppSettings.isOfficePluginViewed on each resume, so the badge
		// disappears once the flag is set elsewhere.
		if (AppSettings.isOfficePluginViewed()) {
			hideNewBadge();
		} else {
			showNewBadge();
		}
		
		// Each refresh is guarded because onDestroy nulls these fields, and videoItem is never
		// created below API 14.
		if (fontItem != null) {
			refreshFontItem();
		}
		if (videoItem != null) {
			refreshItemStatus(videoItem);
		}
		
		if (extraItem != null) {
			refreshItemStatus(extraItem);
		}

		if (ttsItem != null) {
			refreshTtsItem();
		}
		
		if (officeItem != null) {
			refreshItemStatus(officeItem);
		}
	}
	
	private void refreshItemStatus(RelativeLayout item) {
		// Expects a row built by createPluginItem; the installed flag is updated in place on the
		// object stored with the row.
		PluginInfoData info = (PluginInfoData) item.getTag();
		TextView status = (TextView) item.findViewById(R.id.plugin_item_status);
		ImageView icon = (ImageView) item.findViewById(R.id.plugin_item_icon);
		// A fresh load supplies the current installed state, while the icon ids still come from
		// the stored object.
		PluginInfoData newestInfo = PluginUtils.loadPluginInfo(this, info.pluginId);
		if (newestInfo.installed) {
			info.installed = true;
			status.setText(R.string.plug_in_manage_status_installed);
			icon.setBackgroundDrawable(ColorUtil.getDrawable(info.iconResId));
		} else {
			info.installed = false;
			status.setText(R.string.plug_in_manage_status_uninstalled);
			icon.setBackgroundDrawable(ColorUtil.getDrawable(info.iconUninstalled));
		}
	}

	final void refreshTtsItem() {
		// Starts with the uninstalled text and greyed icon, and switches to the installed pair
		// only when PluginUtils.isTtsInstalled is true.
		int statusId = R.string.plug_in_manage_status_uninstalled;
		int iconId = R.drawable.setting_tts_icon_default_d;
		if (PluginUtils.isTtsInstalled()) {
			statusId = R.string.plug_in_manage_status_installed;
			iconId = R.drawable.setting_tts_icon_default;
		}

		bindItem(ttsItem, iconId, R.string.tts_manage_title, statusId);
	}

	private void refreshFontItem() {
		// The font name is shown in the status slot under the fixed fonts_manage_title. A saved
		// name other than "normal" changes the name and icon only when it equals one of four fixed
		// font names; any other name keeps the defaults.
		String fontName = AppSettings.getFontName();
		
		int nameId = R.string.font_manage_name_default;
		int iconId = R.drawable.setting_plugin_icon_fonts;
		if (!fontName.equals("normal")) {
			if (fontName.equals("\u6c49\u4eea\u4e66\u5b8b\u4e8cK Regular")) {
				nameId = R.string.plug_in_name_0301_song;
				iconId = R.drawable.font_fangsong_icon;
			} else if (fontName.equals("\u6c49\u4eea\u6977\u4f53K Regular")) {
				nameId = R.string.plug_in_name_0302_kaiti;
				iconId = R.drawable.font_kaiti_icon;
			} else if (fontName.equals("\u7fbf\u521b\u4f18\u5706K Regular")) {
				nameId = R.string.plug_in_name_0303_yuanti;
				iconId = R.drawable.font_yuanti_icon;
			} else if (fontName.equals("\u6c49\u4eea\u65d7\u9ed1-40K UltraLight")) {
				nameId = R.string.plug_in_name_0304_hei;
				iconId = R.drawable.font_hei_icon;
			}
		}
		bindItem(fontItem, iconId, R.string.fonts_manage_title, nameId);
	}

	@Override
	protected void onDestroy() {

		// Detaches every row, clears the views inside each, then nulls the fields.
		if (managerLayout != null) {
			managerLayout.removeAllViews();
			managerLayout = null;
		}
		if (fontItem != null) {
			fontItem.removeAllViews();
			fontItem = null;
		}
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (videoItem != null) {
				videoItem.removeAllViews();
				videoItem = null;
			}
		}
		if (extraItem != null) {
			extraItem.removeAllViews();
			extraItem = null;
		}
		if (officeItem != null) {
			officeItem.removeAllViews();
			officeItem = null;
		}
		if (ttsItem != null) {
			ttsItem.removeAllViews();
			ttsItem = null;
		}
		if (pluginList != null) {
			pluginList.clear();
			pluginList = null;
		}

		super.onDestroy();
		unregisterReceiver(unzipReceiver);
	}

	private RelativeLayout createPluginItem(PluginInfoData data, int defaultIconId) {
		// Each call inflates a new row, so the caller must add it to the container itself.
		RelativeLayout itemView = (RelativeLayout) inflater.inflate(R.layout.plugin_item, null);
		ImageView icon = (ImageView) itemView.findViewById(R.id.plugin_item_icon);
		TextView name = (TextView) itemView.findViewById(R.id.plugin_item_name);
		name.setTextColor(ColorUtil.getColor(R.color.Unite_Gray_High));
		name.setText(data.name);
		TextView status = (TextView) itemView.findViewById(R.id.plugin_item_status);
		
		// Installed rows use data.iconResId, while uninstalled rows use the caller's
		// defaultIconId.
		if (data.installed) {
			status.setText(R.string.plug_in_manage_status_installed);
			icon.setBackgroundDrawable(ColorUtil.getDrawable(data.iconResId));
		} else {
			status.setText(R.string.plug_in_manage_status_uninstalled);
			icon.setBackgroundDrawable(ColorUtil.getDrawable(defaultIconId));
		}

		// The tag lets refreshItemStatus and the badge methods get this row's PluginInfoData back.
		itemView.setTag(data);
		itemView.setOnClickListener(itemClickListener);
		
		return itemView;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Returns false when the saved name is "normal". Otherwise it walks the Fonts folder for .ttf
	 * files and returns false as soon as one parses to the saved name, and true when none matches
	 * or no files exist. Example: a saved name X and one file whose parsed name is X gives false.
	 */
	public boolean isFontInstalled() {
		String fontName = AppSettings.getFontName();
		if (fontName != null && fontName.equals("normal")) {
			return false;
		}
		
		// One parser serves every file; if parse throws, the exception is printed and getFontName
		// is still read before the loop moves on.
		FontParser parser = new FontParser();
		File filePath = new File("/sdcard/com.norvovik.client/Fonts/");
		List fileList = findTtfFiles(filePath);

		// 当文件夹中含有ttf文件且字体名字与AppSetting中设置的名字一样则表示字体已安装过
		if (fileList.size() > 0) {
			Iterator it = fileList.iterator();
			while (it.hasNext()) {
				File file = (File) it.next();
				try {
					parser.parse(file.getAbsolutePath());
				} catch (Exception e) {
					e.printStackTrace();
				}
				String checkName = parser.getFontName();
				if (fontName != null
						&& checkName != null && fontName.equals(checkName)) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Walks folders depth-first and collects files ending in .ttf in any letter case; a missing
	 * path or a plain file gives an empty list.
	 */
	private List findTtfFiles(File filePath) {
		List ttfFiles = new ArrayList();
		if (filePath.exists() && filePath.isDirectory()) {
			// listFiles can return null on an I/O error; such a directory contributes no files.
			File[] files = filePath.listFiles();
			if (files == null) {
				return ttfFiles;
			}
			for (File file : files) {
				if (file.isDirectory()) {
					ttfFiles.addAll(findTtfFiles(file));
				} else {
					String absolutePath = file.getAbsolutePath();
					// The suffix starts at the last dot of the absolute path, so "a.TTF" matches
					// but "font.ttf.bak" does not; a dot found only in a folder name gives a
					// suffix with a slash, which never matches.
					int pointIndex = absolutePath.lastIndexOf('.');
					if (pointIndex > -1) {
						String suffix = absolutePath.substring(pointIndex);
						if (suffix.equalsIgnoreCase(".ttf")) {
							ttfFiles.add(file);
						}
					}
				}
			}
		}
		return ttfFiles;
	}

	private void loadPlugins() {
		// Requests the plugin list with "0" and no plugin type; the reply arrives on
		// presenterHandler.
		pluginPresenter = new PluginListPresenter(this, presenterHandler, "0", null);
		pluginPresenter.sendRequest();
	}

	/**
	 * All field initialisers run before onCreate, so presenterHandler is set by the time
	 * loadPlugins uses it, even though it is declared below.
	 */
	private Handler presenterHandler = new PluginListHandler(this);

	public void showNewBadge() {
		PluginInfoData data = null;
		if (officeItem != null) {
			data = (PluginInfoData) officeItem.getTag();
		}
		// Makes the badge visible only when officeItem exists, newBadge was found and the tag id
		// is "0204"; otherwise nothing changes.
		if (newBadge != null && data != null && data.pluginId.equals("0204")) {
			newBadge.setVisibility(View.VISIBLE);
		}
	}
	
	public void hideNewBadge() {
		PluginInfoData data = null;
		if (officeItem != null) {
			data = (PluginInfoData) officeItem.getTag();
		}
		if (newBadge != null && data != null) {
			// Hides only a badge that is currently visible, and uses GONE so the layout treats it
			// as absent.
			if (newBadge.getVisibility() == View.VISIBLE && data.pluginId.equals("0204")) {
				newBadge.setVisibility(View.GONE);
			}	
		}
	}
}
