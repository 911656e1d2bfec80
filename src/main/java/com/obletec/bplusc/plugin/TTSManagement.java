/*
 * Lists two TTS plugin rows, built from Plugin0401 and Plugin0402, and moves each through
 * download, pause, delete and use states. Each row keeps its PluginInfoData as the view tag and is
 * also stored by plugin id in the static pluginItemMap, which onCreate replaces and onDestroy
 * nulls. Start, pause and delete requests go through DownloadContentPresenter to the static
 * downloadHandler. A PluginListPresenter request reports to presenterHandler. When set,
 * pluginInfos is searched to find download URLs that a row lacks. onOperationResult applies delete
 * or uninstall to currentItem and then clears it.
 */
package com.obletec.bplusc.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.httpservice.constant.RequestType;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.plugin.model.Plugin0401;
import com.obletec.bplusc.plugin.model.Plugin0402;
import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.reader.PluginListPresenter;
import com.obletec.bplusc.reader.recentlyread.DownloadNotificationType;
import com.obletec.bplusc.reader.recentlyread.DownloadNotifier;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.util.StorageUtil;
import com.obletec.bplusc.util.StringUtils;
import com.obletec.bplusc.view.LoadingHintViewSmall;
import com.iflytek.cloud.SpeechUtility;
import com.norvovik.client.R;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TTSManagement extends CMActivity implements PluginOperationCallback {
	private LinearLayout container;
	private LinearLayout.LayoutParams itemParams;
	private LayoutInflater inflater;
	List pluginInfos;
	/**
	 * Static, so it is shared across instances and outlives any one of them; code that reads it
	 * must handle null once the screen is destroyed.
	 */
	static Map pluginItemMap;

	String selectedId;
	RelativeLayout currentItem;
	private RelativeLayout ttsItem;
	PluginListPresenter pluginPresenter;
	private DownloadContentPresenter downloadPresenter;
	/**
	 * Set from the "tag_start_tts" extra and defaults to false.
	 */
	boolean startTtsOnOpen;

	/**
	 * 插件管理也点击事件
	 */
	private View.OnClickListener itemClickListener = new TtsItemClickListener(this);
	private View.OnLongClickListener itemLongClickListener = new TtsItemLongClickListener(this);

	private BroadcastReceiver unzipReceiver = new TtsUnzipReceiver(this); // 插件解压缩广播
	long lastClickTime = 0L;
	/**
	 * Set from the "above_office" extra. While it is true, a back action opens the external reader
	 * and clears the flag, so later back presses behave normally.
	 */
	private boolean aboveOffice;
	/**
	 * Static and created when the class loads, so every presenter built here, from any instance,
	 * reports to the same DownloadCallback.
	 */
	public static Handler downloadHandler = new Handler(new DownloadCallback()); 
	private Handler presenterHandler = new TtsPluginListHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugin_management);
		// Must exist before initViews, which puts rows into it.
		pluginItemMap = new HashMap();
		
		initViews();
		// Intent extras are read before initPresenter; currentItem is still null at this point, so
		// the request uses "04".
		readIntentExtras();
		initPresenter();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Registered in onResume and removed in onPause, so the receiver runs only in the
		// foreground; the calls must stay paired because unregistering a receiver that is not
		// registered throws.
		registerUnzipReceiver();
	}

	@Override
	protected void onPause() {
		super.onPause();

		unregisterUnzipReceiver();
	}

	private void registerUnzipReceiver() {
		IntentFilter intentFilter = new IntentFilter(); // 启动广播监听
		intentFilter.addAction("PLUGIN_UNZIP_COMPLETEDcom.norvovik.client");
		this.registerReceiver(unzipReceiver, intentFilter);
	}

	private void unregisterUnzipReceiver() {
		if (unzipReceiver != null) {
			this.unregisterReceiver(unzipReceiver);
		}
	}

	private void readIntentExtras() {
		Intent intent = getIntent();
		startTtsOnOpen = intent.getBooleanExtra("tag_start_tts",
				false);
		aboveOffice = intent.getBooleanExtra("above_office", false);
	}

	/**
	 * initiate views
	 */
	private void initViews() {
		setTitleBarText(R.string.tts_manage_title);

		container = (LinearLayout) findViewById(R.id.plugin_manage_layout);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		int item_default_height = (int) getResources().getDimension(R.dimen.plugin_manage_item_height);
		itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, item_default_height);
		
		PluginInfoData tts0401 = new Plugin0401().getPluginInfo(this);
		RelativeLayout tts0401Item = createTtsItem(false, tts0401);
		container.addView(tts0401Item, itemParams);
		// Keyed by pluginId so a later update for that id can find this row.
		pluginItemMap.put(tts0401.pluginId, tts0401Item);

		PluginInfoData tts0402 = new Plugin0402().getPluginInfo(this);
		RelativeLayout tts0402Item = createTtsItem(false,tts0402);
		container.addView(tts0402Item, itemParams);
		pluginItemMap.put(tts0402.pluginId, tts0402Item);
	}

	private RelativeLayout createTtsItem(boolean isHiddenSize,
			PluginInfoData data) {
		// Assigns the ttsItem field, so after initViews it holds the last row created; the method
		// returns that same view.
		ttsItem = (RelativeLayout) inflater.inflate(R.layout.tts_item, null);
		ImageView icon = (ImageView) ttsItem
				.findViewById(R.id.plugin_item_icon);
		icon.setBackgroundDrawable(ColorUtil.getDrawable(data.iconResId));
		TextView name = (TextView) ttsItem.findViewById(R.id.plugin_item_name);
		name.setText(data.name);

		TextView size = (TextView) ttsItem.findViewById(R.id.plugin_item_size);
		// Both calls in initViews pass false, so the size text is shown.
		if (isHiddenSize) {
			size.setVisibility(View.GONE);
		} else {
			size.setText(data.size);
		}
		ttsItem.setOnClickListener(itemClickListener);
		// Rows with id "normal" get no long-click listener.
		if (!data.pluginId.equals("normal")) {
			// 内置的不支持长按删除
			ttsItem.setOnLongClickListener(itemLongClickListener);
		}

		ttsItem.setTag(data);
		// 设置状态
		if (data.installed) {
			updateItemState(ttsItem, PluginStatus.USING);
		} else {
			updateItemState(ttsItem, data.status);
		}

		return this.ttsItem;
	}

	/**
	 * Stores the status in the tag first, then sets the action text, status text, status layout
	 * and loading animation for that state. Only CAN_DOWNLOAD and CAN_USE change data.installed;
	 * the other states leave it alone. It is static, so it needs only the row view.
	 */
	static void updateItemState(RelativeLayout item, PluginStatus status) {
		PluginInfoData data = (PluginInfoData) item.getTag();
		if (data != null) {
			data.status = status;
		}
		TextView click = (TextView) item.findViewById(R.id.plugin_item_click);
		TextView state = (TextView) item.findViewById(R.id.plugin_item_status);
		LinearLayout stateLayout = (LinearLayout) item.findViewById(R.id.plugin_item_status_layout);
		LoadingHintViewSmall loadingView = (LoadingHintViewSmall) item.findViewById(R.id.loading_data_view_anim);

		switch (status) {
		case CAN_DOWNLOAD: {// 可下载
			data.installed = false;
			click.setText(R.string.plug_in_manage_status_download);
			click.setVisibility(View.VISIBLE);
			stateLayout.setVisibility(View.GONE);
			loadingView.setVisibility(View.INVISIBLE);
			break;
		}

		case DOWNLOADING: {// 下载中
			click.setText(R.string.plug_in_manage_status_cancel);
			stateLayout.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.VISIBLE);
			if (!loadingView.isRunning()) {
				loadingView.startLoading();
			}
			// Progress is downloadedSize divided by totalSize, formatted as a percentage with at
			// least two decimals, so 512 of 2048 gives 25.00% in locale form. A totalSize that
			// yields 0.0 from StringUtils.parseDouble shows the connecting text instead.
			double width = StringUtils.parseDouble(data.totalSize, 0.0);
			if (width != 0) {
				double currentSize = Double.parseDouble(data.downloadedSize);
				double percent = currentSize / width;
				NumberFormat numberFormat = NumberFormat.getPercentInstance();
				numberFormat.setMinimumFractionDigits(2);
				String percentStr = numberFormat.format(percent);
				state.setText(percentStr);
			} else {
				state.setText(R.string.plug_in_manage_status_connecting);
			}
			break;
		}

		case WAITING: {// 等待中
			click.setText(R.string.plug_in_manage_status_cancel);
			stateLayout.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.VISIBLE);
			if (!loadingView.isRunning()) {
				loadingView.startLoading();
			}
			state.setText(R.string.plug_in_manage_status_waiting);
			break;
		}

		case CAN_INSTALL: {// 可解压缩
			click.setText(R.string.plug_in_manage_status_install);
			stateLayout.setVisibility(View.GONE);
			loadingView.setVisibility(View.INVISIBLE);
			break;
		}

		// Changes no visibility except the loading view's, so the click text and status layout
		// keep the visibility left by the previous state.
		case INSTALLING: {// 解压缩中
			click.setText(R.string.plug_in_manage_status_cancel);
			state.setText(R.string.plug_in_manage_status_installing);
			loadingView.setVisibility(View.INVISIBLE);
			break;
		}

		case CAN_USE: { // 可使用
			data.installed = true;
			click.setVisibility(View.VISIBLE);
			click.setText(R.string.plug_in_manage_status_use);
			state.setText("");
			stateLayout.setVisibility(View.GONE);
			loadingView.setVisibility(View.INVISIBLE);
			break;
		}

		case CAN_UPDATE: { // 可更新
			click.setText(R.string.plug_in_manage_status_update);
			stateLayout.setVisibility(View.GONE);
			loadingView.setVisibility(View.INVISIBLE);
			break;
		}

		// Hides the action text entirely and shows the installed text in the status layout.
		case USING: { // 使用中
			click.setVisibility(View.GONE);
			stateLayout.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			state.setText(R.string.plug_in_manage_status_installed);
			break;
		}
		case PAUSE: {
			click.setText(R.string.plug_in_manage_status_continue);
			stateLayout.setVisibility(View.GONE);
			loadingView.setVisibility(View.INVISIBLE);
		}
		}
	}

	final void clearPending() {
	}

	final void pauseDownload(RelativeLayout item) {
		PluginInfoData data = (PluginInfoData) item.getTag();

		DownloadData downloadData = new DownloadData();
		// The id is the negated hash of the plugin id, the same formula startDownload uses, so
		// pause targets the same entry; a hashCode of 123 gives -123.
		downloadData.id = -(data.pluginId.hashCode());
		downloadData.url = data.downloadUrl;
		downloadData.contentId = data.pluginId;
		downloadData.contentName = String.valueOf(data.name);
		
		downloadPresenter = new DownloadContentPresenter(this, downloadHandler,
				RequestType.DOWNLOAD_PLUGIN_PAUSE);
		Bundle bundle = new Bundle();
		bundle.putSerializable("downloadData", downloadData);
		bundle.putString("file_suffix", "zip");
		bundle.putString("url", data.downloadUrl);
		downloadPresenter.sendRequestWithBundle(bundle);
		DownloadNotifier.showDownloadNotification(this, downloadData,
				DownloadState.DOWNLOAD_PAUSE.ordinal(),
				DownloadNotificationType.NOTIFICATION_DOWNLOAD_PLUGIN);
	}
	
	private void deletePlugin(RelativeLayout item) {
		PluginInfoData data = (PluginInfoData) item.getTag();
		
		DownloadData downloadData = new DownloadData();
		downloadData.url = data.downloadUrl;
		downloadData.contentId = data.pluginId;
		
		// Every state except DOWNLOADING sends status 1, and DOWNLOADING sends 0; unlike pause and
		// start, no id or name is set.
		PluginStatus status = data.status;
		switch(status) {
		case CAN_DOWNLOAD:		
		case WAITING:
		case CAN_INSTALL:
		case INSTALLING:
		case CAN_USE:
		case CAN_UPDATE:
		case USING:
		case PAUSE:
			downloadData.status = 1;
			break;
		case DOWNLOADING:
			downloadData.status = 0;
			break;
		}
		
		downloadPresenter = new DownloadContentPresenter(this, downloadHandler,
				RequestType.DOWNLOAD_PLUGIN_DELETE);
		Bundle bundle = new Bundle();
		bundle.putSerializable("downloadData", downloadData);
		bundle.putString("file_suffix", "zip");
		bundle.putString("url", data.downloadUrl);
		downloadPresenter.sendRequestWithBundle(bundle);
	}

	final void startDownload(RelativeLayout item) {
		PluginInfoData data = (PluginInfoData) item.getTag();
		// check the plugin id before downloading
		if (data.downloadUrl == null) {
			if (pluginInfos != null) {
				Iterator it = pluginInfos.iterator();
				while (it.hasNext()) {
					PluginInfoData info = (PluginInfoData) it.next();
					if (info.pluginId.startsWith(data.pluginId)) {
						data.downloadUrl = info.downloadUrl;
					}
				}
			}
		}
		
		// If there is still no URL, a toast is shown and no request is sent.
		if (data.downloadUrl == null) {
			Toast.makeText(this, R.string.plug_in_cant_download_tip,
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		// checkStorageSpace shows its own toast when it refuses.
		if (!checkStorageSpace()) {
			return;
		}

		DownloadData downloadData = new DownloadData();
		downloadData.id = -(data.pluginId.hashCode());
		downloadData.url = data.downloadUrl;
		downloadData.contentId = data.pluginId;
		downloadData.contentName = String.valueOf(data.name);

		downloadPresenter = new DownloadContentPresenter(this, downloadHandler,
				RequestType.DOWNLOAD_PLUGIN);
		
		Bundle bundle = new Bundle();
		bundle.putString("url", data.downloadUrl);
		bundle.putString("download_id", data.pluginId);
		bundle.putString("file_suffix", "zip");
		// The unzip target folder travels in the same bundle as the download request.
		String path = "/sdcard/com.norvovik.client/TTS/";
		bundle.putString("UNZIP_PATH", path);
		bundle.putSerializable("downloadData", downloadData);
		downloadPresenter.sendRequestWithBundle(bundle);

		// The speech SDK is set up each time a download starts, and its return value is not used.
		initSpeechSdk();
		DownloadNotifier.showDownloadNotification(this, downloadData,
				DownloadState.DOWNLOAD_STARTING.ordinal(),
				DownloadNotificationType.NOTIFICATION_DOWNLOAD_PLUGIN);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (pluginItemMap != null) {
			pluginItemMap.clear();
		}
		// Nulls the static map so this destroyed screen's rows can no longer be reached through
		// it.
		pluginItemMap = null;

		if (container != null) {
			container.removeAllViews();
			container = null;
		}

		if (currentItem != null) {
			currentItem.removeAllViews();
			currentItem = null;
		}
		if (ttsItem != null) {
			ttsItem.removeAllViews();
			ttsItem = null;
		}
	}

	/**
	 * 检查SD卡空间是否有20M以上的空间
	 * 
	 * @return
	 */
	private boolean checkStorageSpace() {
		// 预留20M空间
		long reservedSpace = 20 * 1024 * 1024;
		// Phone storage lowers the reserve from 20 MiB (20971520 bytes) to 5 MiB (5242880 bytes).
		if (StorageUtil.isPhoneStorage()) {
			reservedSpace = 5 * 1024 * 1024;
		}
		// 检测存储空间剩余大小，必须不小于预留空间
		long freeSpace = StorageUtil.getFreeSpace();
		// Free space exactly equal to the reserve passes; one byte less shows the not-enough-space
		// toast and returns false.
		if (freeSpace < reservedSpace) {
			Toast.makeText(TTSManagement.this,
					R.string.download_notenough_space, Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		return true;
	}

	final void initPresenter() {
		// Uses "04" while no row is selected, otherwise the selected row's plugin id, and asks for
		// ZIP_PLUG_IN plugins.
		pluginPresenter = new PluginListPresenter(this, presenterHandler, currentItem == null ? "04" : ((PluginInfoData) currentItem.getTag()).pluginId, PluginType.ZIP_PLUG_IN);
		pluginPresenter.sendRequest();
	}

	@Override
	public void onOperationResult(int type) {
		// Acts only on currentItem. Type 1 removes the download entry, the downloaded file and its
		// config; type 2 removes the installed files and broadcasts the unzip-completed action
		// with the plugin id. Both reset the row to CAN_DOWNLOAD with a downloaded size of 0.0,
		// and currentItem is cleared for any type once its data is present.
		if (currentItem != null) {
			PluginInfoData data = (PluginInfoData) currentItem.getTag();
			if (data != null) {
				switch (type) {
				case 1:
					// delete
					deletePlugin(currentItem);
					// delete the file
					PluginUtils.deleteFilePath(data.filePath);
					// clear the config
					HttpUtils.deleteConfig(data.pluginId);
					// after operation
					data.downloadedSize = String.valueOf(0.0);
					updateItemState(currentItem, PluginStatus.CAN_DOWNLOAD);
					break;
				case 2:
					PluginUtils.deleteFilePath(data.installPath);
					data.downloadedSize = String.valueOf(0.0);
					updateItemState(currentItem, PluginStatus.CAN_DOWNLOAD);
					
					// Uses the same action that both this screen and PluginManagement register
					// for, so both receivers get it.
					Intent intent = new Intent(
							"PLUGIN_UNZIP_COMPLETEDcom.norvovik.client");
					intent.putExtra("PLUGIN_ID_TAG", data.pluginId);
					this.sendBroadcast(intent);
					break;
				default:
					break;
				}
				currentItem = null;
			}
		}
	}

	@Override
	public void onOperationCancel() {
		
	}

	private boolean initSpeechSdk() {
		// Builds a comma-separated key=value parameter string for SpeechUtility.createUtility; the
		// method returns true in every case.
		StringBuffer param = new StringBuffer();
        param.append("appid=YOUR_APP_ID");
        param.append(","+"besturl_search=0");
        param.append(",server_url=" + "http://tts.example/msp.do");
        param.append(","+"lib_name=msc_heyuedu");
        
        // 设置appid
        SpeechUtility.createUtility(this, param.toString());
        
        return true;
	}

	@Override
	public void onBookStoreClickListener() {
		super.onBookStoreClickListener();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// When openOfficeReader has started the external reader, this screen finishes and returns
		// false instead of passing the key to the superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (openOfficeReader()) {
				finish();
				return false;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	private boolean openOfficeReader() {
		// Launches the external reader activity with STARTFROMMAINAPP only once, because
		// aboveOffice is cleared after the first launch.
		if (aboveOffice) {
			Intent intent = new Intent();
			intent.setClassName("com.ophone.reader.office",
					"com.ophone.reader.ui.office.OfficeReader");
			intent.putExtra("STARTFROMMAINAPP", true);
			startActivity(intent);
			aboveOffice = false;
			
			return true;
		}
		return false;
	}

	@Override
	public void onBackClickListener() {
		// Follows the same path as the back key in onKeyUp.
		if (openOfficeReader()) {
			finish();
			return;
		}
		super.onBackClickListener();
	}
}
