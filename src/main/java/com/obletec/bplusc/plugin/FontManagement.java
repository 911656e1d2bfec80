/*
 * Screen listing font plugins as inflated rows: the built-in normal font plus the ones described
 * by Plugin0304, Plugin0301, Plugin0302 and Plugin0303. From here the user can download, pause,
 * delete or apply each font. Rows are stored in the static pluginViews map by pluginId, and each
 * row is tagged with its PluginInfoData. updateItemStatus maps a PluginStatus onto a row's
 * controls and writes that status back into the tag, where the delete and apply paths read it
 * later. Download, pause and delete requests go through DownloadContentPresenter with the shared
 * static handler, and the server plugin list comes from PluginListPresenter. Applying a font saves
 * its name in AppSettings, and onDestroy shows a toast when the name differs from the one captured
 * at creation.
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
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.httpservice.constant.RequestType;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.plugin.model.Plugin0301;
import com.obletec.bplusc.plugin.model.Plugin0302;
import com.obletec.bplusc.plugin.model.Plugin0303;
import com.obletec.bplusc.plugin.model.Plugin0304;
import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.reader.PluginListPresenter;
import com.obletec.bplusc.reader.recentlyread.DownloadNotificationType;
import com.obletec.bplusc.reader.recentlyread.DownloadNotifier;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StorageUtil;
import com.obletec.bplusc.util.StringUtils;
import com.obletec.bplusc.view.LoadingHintViewSmall;
import com.norvovik.client.R;

import java.text.NumberFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FontManagement extends CMActivity implements PluginOperationCallback {


	long lastActionTime = 0;

	// all plugin views
	static Map pluginViews;
	// main view
	private LinearLayout pluginLayout;
	// layout inflater
	private LayoutInflater inflater;
	// view layout params
	private LinearLayout.LayoutParams itemParams;

	// last inflated item view
	private RelativeLayout currentItem;

	// default font entry
	private PluginInfoData currentPlugin;

	// presenter to download or delete fonts
	private DownloadContentPresenter downloadPresenter;

	/**
	 * Font name captured at the end of onCreate and compared in onDestroy to decide whether to
	 * show the saved-change toast.
	 */
	private String initialFontSetting;

	/**
	 * A single static handler, backed by FontDownloadCallback, is passed to every download, pause
	 * and delete presenter created on this screen.
	 */
	public static Handler handler = new Handler(new FontDownloadCallback());

	// plugin list
	List pluginList;
	
	String currentFontId;

	/**
	 * Created anew on each loadPluginList call.
	 */
	PluginListPresenter listPresenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        Logger.debug("jdoe", "font on create");
		// need to hide title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.plugin_management);

		// The map must exist before initViews, which stores every row in it.
		pluginViews = new HashMap();

		initViews();

		IntentFilter filter = new IntentFilter();
		// The same action is broadcast by onOperationResult after an uninstall, so this receiver
		// also hears this screen's own removals. It is unregistered in onDestroy.
		filter.addAction("PLUGIN_UNZIP_COMPLETEDcom.norvovik.client");
		registerReceiver(unzipReceiver, filter);

		loadPluginList();

		// Captured after initViews, so it reflects the font in use when the screen opened.
		initialFontSetting = AppSettings.getFontName();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * init all views used in this activity
	 */
	private void initViews() {
		// Rows are added in a fixed order: normal, 0304, 0301, 0302, 0303.
		pluginLayout = (LinearLayout) findViewById(R.id.plugin_manage_layout);

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		int itemHeight = (int) getResources().getDimension(
				R.dimen.plugin_manage_item_height);

		itemParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, itemHeight);

		setTitleBarText(getString(R.string.fonts_manage_title));

		PluginInfoData pluginData = new PluginInfoData();
		pluginData.pluginId = "normal";
		pluginData.fontName = "normal";
		pluginData.usable = true;
		pluginData.iconResId = R.drawable.font_default_example;
		// The built-in row starts as USING only if the saved font name is "normal". It also
		// becomes currentPlugin, which onOperationResult applies again when the font in use is
		// removed.
		if (AppSettings.getFontName().equals("normal")) {
			pluginData.status = PluginStatus.USING;
		} else {
			pluginData.status = PluginStatus.CAN_USE;
		}
		RelativeLayout normalItem = createItemView(true, pluginData);
		currentPlugin = pluginData;
		pluginLayout.addView(normalItem, itemParams);
		pluginViews.put(pluginData.pluginId, normalItem);

		pluginData = new Plugin0304().getPluginInfo(this);
		RelativeLayout settingItem = createItemView(false, pluginData);
		pluginLayout.addView(settingItem, itemParams);
		pluginViews.put(pluginData.pluginId, settingItem);

		pluginData = new Plugin0301().getPluginInfo(this);
		RelativeLayout item = createItemView(false, pluginData);
		pluginLayout.addView(item, itemParams);
		pluginViews.put(pluginData.pluginId, item);

		pluginData = new Plugin0302().getPluginInfo(this);
		item = createItemView(false, pluginData);
		pluginLayout.addView(item, itemParams);
		pluginViews.put(pluginData.pluginId, item);

		pluginData = new Plugin0303().getPluginInfo(this);
		item = createItemView(false, pluginData);
		pluginLayout.addView(item, itemParams);
		pluginViews.put(pluginData.pluginId, item);

		// Runs after every row is in pluginViews, because it styles the rows by iterating the map.
		applyItemBackgrounds();
	}

	/**
	 * create plugin view and related info
	 */
	private RelativeLayout createItemView(boolean isNormal,
			PluginInfoData pluginData) {
		// Inflated without a parent; the caller supplies the layout params through addView.
		// currentItem is overwritten on each call and ends up holding the last row built.
		currentItem = (RelativeLayout) inflater.inflate(R.layout.font_item,
				null);
		ImageView pluginIcon = (ImageView) currentItem
				.findViewById(R.id.plugin_item_icon);
		pluginIcon.setBackgroundResource(pluginData.iconResId);

		TextView sizeLabel = (TextView) currentItem
				.findViewById(R.id.plugin_item_size);
		if (isNormal) {
			sizeLabel.setVisibility(View.GONE);
		} else {
			sizeLabel.setText(pluginData.size);
		}
		currentItem.setOnClickListener(itemClickListener);
		// The built-in row gets no long-click listener, so only plugin rows receive long-click
		// handling.
		if (!pluginData.pluginId.equals("normal")) {
			currentItem.setOnLongClickListener(itemLongClickListener);
		}
		currentItem.setTag(pluginData);
		// Sets the row's first appearance from the status already held in its data.
		updateItemStatus(currentItem, pluginData.status);
		return currentItem;
	}

	/**
	 * update status of plugin item
	 * 
	 * @param itemView
	 * @param status
	 */
	static void updateItemStatus(RelativeLayout itemView, PluginStatus status) {
		// The status is written into the tag so later checks, such as deletePlugin's switch and
		// onFontApplied's usable test, read the row's current state.
		PluginInfoData pluginData = (PluginInfoData) itemView.getTag();
		if (pluginData != null) {
			pluginData.status = status;
		}
		TextView statusButton = (TextView) itemView
				.findViewById(R.id.plugin_item_click);
		TextView statusLabel = (TextView) itemView
				.findViewById(R.id.plugin_item_status);
		ImageView activeIcon = (ImageView) itemView
				.findViewById(R.id.plugin_item_click_icon);
		LinearLayout statusLayout = (LinearLayout) itemView
				.findViewById(R.id.plugin_item_status_layout);

		LoadingHintViewSmall loadingView = (LoadingHintViewSmall) itemView
				.findViewById(R.id.loading_data_view_anim);
		// Each case changes only some of the views and leaves the rest as they were. A row's look
		// can therefore depend on its previous status; for example, CAN_INSTALL does not change
		// the button's visibility.
		switch (status) {
		case CAN_DOWNLOAD:
			// Clearing usable stops onFontApplied from resetting this row to CAN_USE.
			pluginData.usable = false;
			statusButton
					.setText(R.string.plug_in_manage_status_download);
			statusButton.setVisibility(View.VISIBLE);
			statusLayout.setVisibility(View.GONE);
			activeIcon.setVisibility(View.GONE);
			loadingView.setVisibility(View.INVISIBLE);
			break;
		case CAN_INSTALL:
			statusButton.setText(R.string.plug_in_manage_status_install);
			statusLayout.setVisibility(View.GONE);
			activeIcon.setVisibility(View.GONE);
			loadingView.setVisibility(View.INVISIBLE);
			break;
		case CAN_UPDATE:
			statusButton.setText(R.string.plug_in_manage_status_update);
			statusLayout.setVisibility(View.GONE);
			loadingView.setVisibility(View.INVISIBLE);
			break;
		case INSTALLING:
			statusButton.setText(R.string.plug_in_manage_status_cancel);
			statusLabel.setText(R.string.plug_in_manage_status_installing);
			loadingView.setVisibility(View.INVISIBLE);
			break;
		case DOWNLOADING:
			statusButton.setText(R.string.plug_in_manage_status_cancel);
			statusLayout.setVisibility(View.VISIBLE);
			activeIcon.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			if (!loadingView.isRunning()) {
				loadingView.startLoading();
			}
			// Shows progress as downloaded over total with at least two fraction digits. For
			// example, totalSize "2048" and downloadedSize "512" give 0.25, shown as 25.00% in an
			// English locale. A total that is zero or cannot be parsed shows the connecting text
			// instead.
			double downloadPercentage = 0;
			double total = StringUtils.parseDouble(pluginData.totalSize, 0.0);
			if (total != 0) {
				downloadPercentage = Double.parseDouble(pluginData.downloadedSize) / total;
				NumberFormat nf = NumberFormat.getPercentInstance();
				nf.setMinimumFractionDigits(2);
				statusLabel.setText(nf.format(downloadPercentage));
			} else {
				statusLabel.setText(R.string.plug_in_manage_status_connecting);
			}
			break;
		case USING:
			statusButton.setVisibility(View.GONE);
			statusLayout.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);
			statusLabel.setText(R.string.plug_in_manage_status_using);
			activeIcon.setVisibility(View.VISIBLE);
			activeIcon.setBackgroundResource(R.drawable.setting_radio_button_checked);
			break;
		case CAN_USE:
			// Marks the row selectable again, so onFontApplied will switch it between USING and
			// CAN_USE.
			pluginData.usable = true;
			statusButton.setVisibility(View.GONE);
			statusButton.setText(R.string.plug_in_manage_status_use);
			statusLabel.setText("");
			statusLayout.setVisibility(View.GONE);
			activeIcon.setVisibility(View.VISIBLE);
			activeIcon.setBackgroundResource(R.drawable.setting_radion_button_unchecked);
			loadingView.setVisibility(View.INVISIBLE);
			break;
		case WAITING:
			statusButton.setText(R.string.plug_in_manage_status_cancel);
			statusLayout.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.VISIBLE);
			if (!loadingView.isRunning()) {
				loadingView.startLoading();
			}
			statusLabel.setText(R.string.plug_in_manage_status_waiting);
			activeIcon.setVisibility(View.GONE);
			break;
		case PAUSE:
			statusButton
					.setText(R.string.plug_in_manage_status_continue);
			statusLayout.setVisibility(View.GONE);
			activeIcon.setVisibility(View.GONE);
			loadingView.setVisibility(View.INVISIBLE);
			break;
		}

	}

	/**
	 * pause plugin download
	 * 
	 * @param plugin
	 */
	final void pauseDownload(RelativeLayout plugin) {
		// Builds the same DownloadData fields as startPluginDownload, including an id equal to the
		// negated hashCode of pluginId, so the pause request matches the record created when the
		// download started.
		PluginInfoData data = (PluginInfoData) plugin.getTag();
		DownloadData downloadData = new DownloadData();
		downloadData.id = -data.pluginId.hashCode();
		downloadData.url = data.downloadUrl;
		downloadData.contentId = data.pluginId;
		downloadData.version = String.valueOf(data.version);
		downloadData.contentName = String.valueOf(data.name);

        downloadPresenter = new DownloadContentPresenter(FontManagement.this,
                        handler, RequestType.DOWNLOAD_PLUGIN_PAUSE);
        Bundle bundle = new Bundle();
        bundle.putSerializable("downloadData", downloadData);
        bundle.putString("file_suffix", "zip");
        bundle.putString("url", data.downloadUrl);
        downloadPresenter.sendRequestWithBundle(bundle);
        // The notification is updated with the pause state at once, without waiting for the
        // handler's reply.
        DownloadNotifier.showDownloadNotification(FontManagement.this, downloadData,
                DownloadState.DOWNLOAD_PAUSE.ordinal(), DownloadNotificationType.NOTIFICATION_DOWNLOAD_PLUGIN);
	}
	
	private View.OnClickListener itemClickListener = new FontItemClickListener(this);

	/**
	 * start to download plugin
	 */
	final void startPluginDownload(RelativeLayout plugin) {
		// When the row has no URL, it is filled from the fetched server list using any entry whose
		// pluginId starts with this row's id. If several entries match, the last one wins.
		PluginInfoData data = (PluginInfoData) plugin.getTag();
		if (data.downloadUrl == null && pluginList != null) {
			Iterator it = pluginList.iterator();
            while (it.hasNext()) {
                PluginInfoData serverData = (PluginInfoData) it.next();
                if (serverData.pluginId.startsWith(data.pluginId)) {
                    data.downloadUrl = serverData.downloadUrl;
                }
            }
		}
		// With no URL even after the lookup, only a toast is shown and no request is made.
		if (data.downloadUrl == null) {
			Toast.makeText(FontManagement.this, R.string.plug_in_cant_download_tip, Toast.LENGTH_SHORT).show();
		} else {
            // The space check comes before any request or notification is created, so a refusal
            // leaves nothing half-started.
            if (!hasEnoughSpace()) {
            	return;
            }
			DownloadData downloadData = new DownloadData();
			downloadData.id = -data.pluginId.hashCode();
			downloadData.url = data.downloadUrl;
			downloadData.contentId = data.pluginId;
			downloadData.version = String.valueOf(data.version);
			downloadData.contentName = String.valueOf(data.name);

            downloadPresenter = new DownloadContentPresenter(FontManagement.this,
                            handler, RequestType.DOWNLOAD_PLUGIN);
            Bundle bundle = new Bundle();
            bundle.putString("url", data.downloadUrl);
            bundle.putString("download_id", data.pluginId);
            bundle.putString("file_suffix", "zip");
            // Destination passed to the presenter for unpacking the downloaded zip.
            bundle.putString("UNZIP_PATH", "/sdcard/com.norvovik.client/Fonts/");
            bundle.putSerializable("downloadData", downloadData);
            downloadPresenter.sendRequestWithBundle(bundle);
            DownloadNotifier.showDownloadNotification(FontManagement.this, downloadData,
                    DownloadState.DOWNLOAD_STARTING.ordinal(), DownloadNotificationType.NOTIFICATION_DOWNLOAD_PLUGIN);
		}
	}

	/**
	 * Sends a delete request for the row's download record, using the same negated-hash id as the
	 * download and pause requests. The status sent is 0 while the row is DOWNLOADING and 1 in
	 * every other state.
	 */
	private void deletePlugin(RelativeLayout plugin) {
		PluginInfoData data = (PluginInfoData) plugin.getTag();
		DownloadData downloadData = new DownloadData();
		downloadData.id = -data.pluginId.hashCode();
		downloadData.url = data.downloadUrl;
		downloadData.contentId = data.pluginId;
		switch (data.status) {
		case CAN_DOWNLOAD:
		case CAN_INSTALL:
		case INSTALLING:
		case CAN_USE:
		case CAN_UPDATE:
		case USING:
		case PAUSE:
		case WAITING:
			downloadData.status = 1;
			break;
		case DOWNLOADING:
			downloadData.status = 0;
			break;
		}

        downloadPresenter = new DownloadContentPresenter(FontManagement.this,
                        handler, RequestType.DOWNLOAD_PLUGIN_DELETE);
        Bundle bundle = new Bundle();
        bundle.putSerializable("downloadData", downloadData);
        bundle.putString("file_suffix", "zip");
        bundle.putString("url", data.downloadUrl);
        downloadPresenter.sendRequestWithBundle(bundle);
	}

	private View.OnLongClickListener itemLongClickListener = new FontItemLongClickListener(this);

	/**
	 * handler passed to the plugin list presenter
	 */
	private Handler presenterHandler = new PluginListHandler(this);

	/**
	 * receives plugin unzip completed broadcasts
	 */
	private BroadcastReceiver unzipReceiver = new FontUnzipReceiver(this);

	final void onFontsUpdated() {

	}

	/**
	 * Row that the next onOperationResult acts on. loadPluginList also reads it to choose the id
	 * it requests.
	 */
	RelativeLayout pendingItem;

	/**
	 * handles the operation chosen for the pending item
	 */
	@Override
	public void onOperationResult(int operation) {
		// Operation 1 deletes the download record, the downloaded file and its config, then resets
		// the row to CAN_DOWNLOAD. Operation 2 first switches to the built-in font if this one is
		// in use, then removes the installed files, resets the row, and broadcasts the
		// unzip-completed action with the plugin id. Any other value changes nothing but still
		// clears pendingItem.
		if (pendingItem != null) {
			PluginInfoData data = (PluginInfoData) pendingItem.getTag();
			if (data != null) {
				switch (operation) {
				case 1:
					deletePlugin(pendingItem);
					PluginUtils.deleteFilePath(data.filePath);
					HttpUtils.deleteConfig(data.pluginId);
					// Resetting the downloaded size keeps a later DOWNLOADING display from
					// starting at the old progress.
					data.downloadedSize = "0.0";
					updateItemStatus(pendingItem, PluginStatus.CAN_DOWNLOAD);
					break;
				case 2:
					if (data.status == PluginStatus.USING) {
						onFontApplied(currentPlugin);
					}
					PluginUtils.deleteFilePath(data.installPath);
					data.downloadedSize = "0.0";
					updateItemStatus(pendingItem, PluginStatus.CAN_DOWNLOAD);
					Intent intent = new Intent("PLUGIN_UNZIP_COMPLETEDcom.norvovik.client");
					intent.putExtra("PLUGIN_ID_TAG", data.pluginId);
					sendBroadcast(intent);
					break;
				}
				// Cleared only when the row has data; a row without a tag stays pending.
				pendingItem = null;
			}
		}
	}

	/**
	 * apply selected font
	 */
	final void onFontApplied(PluginInfoData data) {
		// The setting is committed before the rows are updated, so the saved font already matches
		// what the list shows.
		AppSettings.setFontName(data.fontName);
		AppSettings.commit();
		Collection allViews = pluginViews.values();
		Iterator it = allViews.iterator();
		// The chosen row becomes USING, every other usable row becomes CAN_USE, and rows that are
		// not usable keep their status.
		while (it.hasNext()) {
			RelativeLayout itemView = (RelativeLayout) it.next();
			PluginInfoData dataTemp = (PluginInfoData) itemView.getTag();
			if (dataTemp.pluginId.equals(data.pluginId)) {
				updateItemStatus(itemView, PluginStatus.USING);
			} else if (dataTemp.usable) {
				updateItemStatus(itemView, PluginStatus.CAN_USE);
			}
		}
	}

	@Override
	public void onOperationCancel() {

	}

	@Override
	protected void onDestroy() {
		// Shows the toast only when the font name changed during this visit. The application
		// context is used because the activity is being destroyed.
		if(initialFontSetting != null) {
			if(!initialFontSetting.equals(AppSettings.getFontName())) {
				Toast.makeText(getApplicationContext(), R.string.settings_saveMofify_success, Toast.LENGTH_SHORT).show();
			}
		}
		super.onDestroy();
		// The static map is set to null here, so code that reads pluginViews after this point
		// finds no rows.
		if (pluginViews != null) {
			pluginViews.clear();
		}
		pluginViews = null;
		if (pluginLayout != null) {
			pluginLayout.removeAllViews();
			pluginLayout = null;
		}
		if (pendingItem != null) {
			pendingItem.removeAllViews();
			pendingItem = null;
		}

		if (currentItem != null) {
			currentItem.removeAllViews();
			currentItem = null;
		}
		if (unzipReceiver != null) {
			// Matches the registration in onCreate.
			unregisterReceiver(unzipReceiver);
		}
	}

	/**
	 * show a toast if there is not enough space
	 */
	private boolean hasEnoughSpace() {
		// Requires at least 5 MB (5242880 bytes) free when the SD card is mounted and 20 MB
		// (20971520 bytes) otherwise. For example, 4 MB free with a mounted card shows the toast
		// and returns false.
		long size = 0;
		boolean hasEnough = true;
		// check if external storage is available
		if (StorageUtil.isSdcardMounted()) {
			// need to left at least 5MB
			size = 5 * 1024 * 1024;
		} else {
			// need to left at least 20MB
			size = 20 * 1024 * 1024;
		}

		long availSize = StorageUtil.getFreeSpace();
		if (availSize < size) {
			Toast.makeText(FontManagement.this, R.string.download_notenough_space, Toast.LENGTH_SHORT).show();
			hasEnough = false;
		}
		return hasEnough;
	}

	/**
     * set item background and divider line drawables
     */
	private void applyItemBackgrounds() {
		// Restyles every row in the map with its background and divider drawables taken from
		// ColorUtil.
		Collection viewsList = pluginViews.values();
		Iterator it = viewsList.iterator();
		while (it.hasNext()) {
			RelativeLayout item = (RelativeLayout) it.next();
			item.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.plugin_item_bg));
			ImageView line = (ImageView) item
					.findViewById(R.id.plugin_item_imageview);
			line.setImageDrawable(ColorUtil.getDrawable(R.drawable.plugin_setting_line));
		}
	}

	final void loadPluginList() {
		// Requests the list with "03" when no row is pending, and otherwise with the pending row's
		// pluginId. The replies go to presenterHandler.
		listPresenter = new PluginListPresenter(this, presenterHandler, pendingItem == null ? "03" : ((PluginInfoData) pendingItem.getTag()).pluginId, PluginType.FONT);
		listPresenter.sendRequest();
	}
}
