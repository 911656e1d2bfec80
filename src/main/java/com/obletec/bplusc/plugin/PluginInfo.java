/*
 * Shows the detail page for one plugin and drives its download, pause, delete and uninstall
 * actions from a single button. onCreate loads a PluginInfoData by the id in the launching intent,
 * builds the views, registers two broadcast receivers and starts a status request through
 * PluginListPresenter. The views and the plugin id are kept in static fields, so the static
 * updateStatus can be called by handlers and receivers without an instance. updateStatus reads the
 * data back from the content layout's tag and sets the button label and status text for each
 * PluginStatus. Download requests go through DownloadContentPresenter with a Bundle that carries a
 * DownloadData, and onDestroy clears the static fields so later updateStatus calls do nothing.
 */
package com.obletec.bplusc.plugin;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.constant.RequestType;
import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.reader.PluginListPresenter;
import com.obletec.bplusc.reader.recentlyread.DownloadNotificationType;
import com.obletec.bplusc.reader.recentlyread.DownloadNotifier;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.StorageUtil;
import com.obletec.bplusc.util.StringUtils;
import com.obletec.bplusc.view.LoadingHintViewSmall;
import com.norvovik.client.R;

import java.text.NumberFormat;
import java.util.List;

/**
 * 插件信息类 
 */
public class PluginInfo extends CMActivity implements PluginOperationCallback {
    
	/**
     * 内容布局
     */
    static LinearLayout contentLayout;

    /**
     * 插件所有布局
     */
    private RelativeLayout itemLayout;

    /**
     * 插件 ID
     */
    static String pluginId;

    /**
     * 插件ID、名称、图标、下载地址、大小、包类型
     */
    PluginInfoData pluginData;

    /**
     * 文件后缀
     */
    String fileSuffix;

    long totalSize = 0;
    
	/**
	 * 大小view
	 */
    static TextView sizeView;
    
    /**
     * 状态
     */
    private int status;
    
    /**
     * 卸载按钮
     */
    private static Button uninstallButton;
    
    /**
     * Read by startDownload as a list of PluginInfoData to fill in a missing download URL;
     * onDestroy clears it and sets it to null.
     */
    List items;
    private DownloadContentPresenter downloadPresenter;
    
    /**
     *文件列表 请求 
     */
    PluginListPresenter statusPresenter;
    
    static boolean registered = false;
    
    /**
     * Receives the result of the status request that initPresenter sends.
     */
    private Handler statusHandler = new StatusHandler(this);
    /**
     * Static and shared by every DownloadContentPresenter this screen creates: start, pause and
     * delete.
     */
    public static Handler handler = new Handler(new HandlerCallback());
    private View.OnClickListener uninstallClickListener = new PluginButtonClickListener(this);
    private View.OnLongClickListener longClickListener = new LongClickListener(this);
    private BroadcastReceiver packageReceiver = new PluginPackageReceiver(this);
    private BroadcastReceiver unzipReceiver = new PluginUnzipResultReceiver(this);
    
    
	@Override 
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before content is added, so this must
        // stay ahead of setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.plugin_info);
        Intent intent = getIntent();
        String id = intent.getStringExtra("PLUGIN_ID_TAG");
        // Falls back to the CAN_DOWNLOAD ordinal when the extra is missing; initViews compares
        // this int against PluginStatus ordinals.
        status = intent.getIntExtra("PLUGINSTATUS", PluginStatus.CAN_DOWNLOAD.ordinal());

		pluginData = PluginUtils.loadPluginInfo(this, id);
		// If the plugin cannot be loaded, no views, receivers or request are set up. onDestroy
		// checks the same condition before it unregisters.
		if (null != pluginData && null != pluginData.pluginId) {
			contentLayout = (LinearLayout) findViewById(R.id.plugin_info_layout);
			// The tag is how the static updateStatus gets back to this plugin's data without an
			// instance reference.
			contentLayout.setTag(pluginData);
			pluginId = id;
			initViews();
			// 注册广播
			IntentFilter packageFilter = new IntentFilter();
			packageFilter.addAction("android.intent.action.PACKAGE_ADDED");
			packageFilter.addAction("android.intent.action.PACKAGE_REMOVED");
			packageFilter.addAction("PLUGIN_UNZIP_COMPLETEDcom.norvovik.client");
			// A filter with a data scheme only matches intents that carry data of that scheme, so
			// the unzip action is also registered below on a filter without a scheme.
			packageFilter.addDataScheme("package");
			registerReceiver(packageReceiver, packageFilter);
			IntentFilter unzipFilter = new IntentFilter();
			unzipFilter.addAction("PLUGIN_UNZIP_COMPLETEDcom.norvovik.client");
			registerReceiver(unzipReceiver, unzipFilter);
			// Runs after pluginId is assigned, because the request is built from it and from
			// pluginData.type.
			initPresenter();
			registered = true;
			if (pluginId.equals("0204")) {
				AppSettings.setOfficePluginShown(true);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume(); 
	}

	/**
	 * 文件列表 请求 
	 */
    final void initPresenter(){
        statusPresenter = new PluginListPresenter(this, statusHandler, pluginId, pluginData.type);
        statusPresenter.sendRequest();
    }
    
	/**
	 * 初始化插件信息布局 
	 */
	private void initViews() {
    	// name holds a string resource id, so it is resolved to text here and passed straight to
    	// setText below.
    	this.setTitleBarText(this.getString(pluginData.name));
    	TextView txtPlugInName=(TextView)findViewById(R.id.plugin_item_name);
    	txtPlugInName.setTextColor(ColorUtil.getColor(R.color.Unite_Gray_High));
        txtPlugInName.setText(pluginData.name);
        sizeView = (TextView)findViewById(R.id.plugin_item_size);
        sizeView.setTextColor(ColorUtil.getColor(R.color.Unite_Gray_High));
        if(pluginData.pluginId.equals("0204")){
        	// The stored size is in bytes; if it cannot be parsed, the fixed default is used. It
        	// is divided by 1024 twice to get megabytes with at most two decimals, so 1572864
        	// becomes "1.5M". A value that formats as "0" (under 0.005 MB) falls back to
        	// pluginData.size.
        	double size=StringUtils.parseDouble( AppSettings.getOfficePluginSize(),7581973);
        	 double t = (size/1024)/1024;//M
        	 NumberFormat df = NumberFormat.getNumberInstance();
             df.setMaximumFractionDigits(2);
        	if(df.format(t)!=null&&!df.format(t).equals("0"))
        		sizeView.setText(df.format(t)+"M");
        	else
        		sizeView.setText(pluginData.size);
        }else
        	sizeView.setText(pluginData.size);
        uninstallButton = (Button)findViewById(R.id.plugin_info_uninstall);
        uninstallButton.setOnClickListener(uninstallClickListener);
        // The button is always visible; only its label changes with the status.
        uninstallButton.setVisibility(View.VISIBLE);
        TextView txtPlugInInfo=(TextView)findViewById(R.id.plugin_info_text);
        txtPlugInInfo.setTextColor(ColorUtil.getColor(R.color.Unite_Gray_High));
        // Only a DOWNLOADING status from the intent overrides the loaded status; any other intent
        // value is ignored.
        if (PluginStatus.DOWNLOADING.ordinal() == status) {
        	pluginData.status = PluginStatus.DOWNLOADING;
        }
        // Must come after uninstallButton is assigned above, because updateStatus uses the static
        // button directly.
        updateStatus(pluginData.status);
        
        // Only these three ids get a description; any other id keeps the layout's default text.
        if(pluginData.pluginId.equals("0202")){
        	txtPlugInInfo.setText(R.string.plug_in_info_video);
        }else if(pluginData.pluginId.equals("0203")){
        	txtPlugInInfo.setText(R.string.plug_in_info_pdf);
        }else if(pluginData.pluginId.equals("0204")){
        	txtPlugInInfo.setText(R.string.plug_in_info_office);
        }
        itemLayout = (RelativeLayout) findViewById(R.id.plugin_item_layout);
        itemLayout.setOnLongClickListener(longClickListener);
        ((ImageView)this.findViewById(R.id.plugin_item_icon))
        		.setImageDrawable(ColorUtil.getDrawable(pluginData.iconResId));
	}

	/**
	 * 插件下载，状态更新 
	 * @param statusEnum 新的插件状态
	 */
	static void updateStatus(PluginStatus statusEnum) {
		// contentLayout is null before a successful onCreate and after onDestroy, so calls
		// arriving then have no effect.
		if (null != contentLayout) {
			PluginInfoData pluginData = (PluginInfoData) contentLayout.getTag();
			// The new status is written into the shared data object, which deletePlugin and
			// onOperationResult read later.
			pluginData.status = statusEnum; 
			TextView txtStatus = (TextView) contentLayout.findViewById(R.id.plugin_item_status);
			txtStatus.setTextColor(ColorUtil.getColor(R.color.Unite_Gray_High));
			LinearLayout statusLayout = (LinearLayout) contentLayout.findViewById(R.id.plugin_item_status_layout);
			statusLayout.setVisibility(View.VISIBLE);
			LoadingHintViewSmall animProgress = (LoadingHintViewSmall) contentLayout.findViewById(R.id.loading_data_view_anim);
			switch (statusEnum) {
			case CAN_DOWNLOAD:
				// Only CAN_DOWNLOAD clears installed and only CAN_USE sets it; every other state
				// leaves the flag unchanged, and onOperationResult relies on it.
				pluginData.installed = false; 
				uninstallButton.setText(R.string.plug_in_manage_status_download);
				txtStatus.setText(R.string.plug_in_manage_status_uninstalled);
				animProgress.setVisibility(View.INVISIBLE);
				break;
			case CAN_INSTALL:
				uninstallButton.setText(R.string.plug_in_manage_status_install);
				txtStatus.setText(R.string.plug_in_manage_status_uninstalled);
				animProgress.setVisibility(View.INVISIBLE);
				break;
			case CAN_UPDATE:
				uninstallButton.setText(R.string.plug_in_manage_status_update);
				txtStatus.setText(R.string.plug_in_manage_status_using);
				animProgress.setVisibility(View.INVISIBLE);
				break;
			case WAITING:
				uninstallButton.setText(R.string.plug_in_manage_status_cancel);
				animProgress.setVisibility(View.VISIBLE);
				if (!animProgress.isRunning()) {
					animProgress.startLoading();
				}
				txtStatus.setText(R.string.plug_in_manage_status_connecting);
				break;
			case DOWNLOADING:				
				// When offline, the toast appears and the UI looks paused, but the stored status
				// stays DOWNLOADING because it was already set above.
				if (!NetworkManager.getInstance().isNetworkAvailable()) {
					Toast.makeText(HttpUtils.getContext(), HttpUtils.getContext()
							.getString(R.string.network_error_hint), Toast.LENGTH_SHORT).show();
					txtStatus.setText(R.string.plug_in_manage_status_continue);
					animProgress.setVisibility(View.INVISIBLE);
					uninstallButton.setText(R.string.plug_in_manage_status_download);
				} else {
					uninstallButton.setText(R.string.plug_in_manage_status_cancel);
					animProgress.setVisibility(View.VISIBLE);
					if (!animProgress.isRunning()) {
						animProgress.startLoading();
					}
					// 计算百分比进度
					double totalSize = StringUtils.parseDouble(pluginData.totalSize, 0.0);
					if (totalSize != 0) {
						double progress = StringUtils.parseDouble(pluginData.downloadedSize, 0.0);
						progress = progress / totalSize;
						NumberFormat nf = NumberFormat.getPercentInstance();
						nf.setMinimumFractionDigits(2);
						String str = nf.format(progress);
						txtStatus.setText(str);
					} else {
						txtStatus.setText(R.string.plug_in_manage_status_connecting);
					}
				}
				break;
			case USING:
				animProgress.setVisibility(View.INVISIBLE);
				txtStatus.setText(R.string.plug_in_manage_status_using);
				uninstallButton.setText(R.string.plug_in_manage_status_uninstall);
				break;
			case CAN_USE:
				pluginData.installed = true;
				uninstallButton.setText(R.string.plug_in_manage_status_uninstall);
				txtStatus.setText(R.string.plug_in_manage_status_use);
				animProgress.setVisibility(View.INVISIBLE);
				break;
			case PAUSE:
				txtStatus.setText(R.string.plug_in_manage_status_continue);
				animProgress.setVisibility(View.INVISIBLE);
				uninstallButton.setText(R.string.plug_in_manage_status_download);
				break;
			case INSTALLING:
				uninstallButton.setText(R.string.plug_in_manage_status_cancel);
				txtStatus.setText(R.string.plug_in_manage_status_installing);
				animProgress.setVisibility(View.INVISIBLE);
				break;
			}
		}
	}

	/**
	 * 暂停下载插件 
	 */
    final void downloadPlugin() {
        DownloadData bean = new DownloadData();
        // The id is built by the same formula in start, pause and delete, so all three requests
        // refer to the same download record.
        bean.id = -pluginData.pluginId.hashCode();
        bean.url = pluginData.downloadUrl;
        bean.contentId = pluginData.pluginId; 
        bean.contentName = String.valueOf(pluginData.name);
		downloadPresenter = new DownloadContentPresenter(
				PluginInfo.this, handler, RequestType.DOWNLOAD_PLUGIN_PAUSE);
		Bundle bundle = new Bundle();
		bundle.putSerializable("downloadData", bean);
		// fileSuffix is only assigned in startDownload, so here it holds the suffix from this
		// screen's last start, or null.
		bundle.putString("file_suffix", fileSuffix);
		bundle.putString("url", pluginData.downloadUrl);
		downloadPresenter.sendRequestWithBundle(bundle);
		DownloadNotifier.showDownloadNotification(this, bean,
				DownloadState.DOWNLOAD_PAUSE.ordinal(),
				DownloadNotificationType.NOTIFICATION_DOWNLOAD_PLUGIN);
    }
    
	/**
	 * 删除下载
	 */
	private void deletePlugin() {
		DownloadData bean = new DownloadData();
		bean.id = -pluginData.pluginId.hashCode();
		bean.url = pluginData.downloadUrl;
		bean.contentId = pluginData.pluginId;

		// Only an active download is sent with status 0; every other state sends 1. The presenter
		// decides what each value means.
		switch (pluginData.status) {
		case DOWNLOADING:
			bean.status = 0;
			break;
		case PAUSE:
		case CAN_DOWNLOAD:
		case WAITING:
		case CAN_INSTALL:
		case INSTALLING:
		case CAN_USE:
		case CAN_UPDATE:
		case USING:
			bean.status = 1;
			break;
		}
		downloadPresenter = new DownloadContentPresenter(PluginInfo.this,
				handler, RequestType.DOWNLOAD_PLUGIN_DELETE);
		Bundle bundle = new Bundle();
		bundle.putSerializable("downloadData", bean);
		bundle.putString("file_suffix", fileSuffix);
		bundle.putString("url", pluginData.downloadUrl);
		downloadPresenter.sendRequestWithBundle(bundle);
	}

	/**
	 * Fills in a missing URL, checks free space, picks the file suffix from the plugin type, then
	 * sends a DOWNLOAD_PLUGIN request and shows a starting notification.
	 */
	final void startDownload() {
		if (null != pluginData) {
			// 补充URL
			if (pluginData.downloadUrl == null && items != null) {
				// Matching is by prefix and the loop does not break, so when several entries
				// match, the last one's URL wins.
				for (PluginInfoData data : (List<PluginInfoData>) items) {
					if (data.pluginId.startsWith(pluginData.pluginId)) {
						pluginData.downloadUrl = data.downloadUrl;
					}
				}
			}
			// Without a URL, only a toast is shown and no request is sent.
			if (pluginData.downloadUrl == null) {
				Toast.makeText(this, R.string.plug_in_cant_download_tip,
						Toast.LENGTH_SHORT).show();
			} else {
				if (checkStorageSpace()) {
					// Types other than APK or ZIP leave fileSuffix at its previous value.
					switch (pluginData.type) {
					case APK_PLUG_IN:
						fileSuffix = "apk";
						break;
					case ZIP_PLUG_IN:
						fileSuffix = "zip";
						break;
					default:
						break;
					}
					DownloadData bean = new DownloadData();
					bean.id = -pluginData.pluginId.hashCode();
					bean.url = pluginData.downloadUrl;
					bean.contentId = pluginData.pluginId; 
					bean.contentName = String.valueOf(pluginData.name);
					bean.pluginType = pluginData.type.ordinal(); 
					downloadPresenter = new DownloadContentPresenter( PluginInfo.this, handler, RequestType.DOWNLOAD_PLUGIN);
					Bundle bundle = new Bundle();
					bundle.putString("url", pluginData.downloadUrl);
					bundle.putString("download_id", pluginData.pluginId);
					bundle.putString("file_suffix", fileSuffix);
					bundle.putString("UNZIP_PATH", "/data/data/com.norvovik.client/Plugins/");
					bundle.putSerializable("downloadData", bean);
					downloadPresenter.sendRequestWithBundle(bundle);
					DownloadNotifier.showDownloadNotification(this, bean,
							DownloadState.DOWNLOAD_STARTING.ordinal(),
							DownloadNotificationType.NOTIFICATION_DOWNLOAD_PLUGIN);
				}
			}
		}
	}
	private boolean checkStorageSpace() {
		boolean toReturn = true;
		// Requires 5 MB free on phone storage and 20 MB otherwise. For example, 10 MB free on
		// non-phone storage returns false and shows a toast.
		long MB_N = 1024 * 1024;
		long spaceLen = 5 * MB_N;
		if (!StorageUtil.isPhoneStorage()) {
			spaceLen = 20 * MB_N;
		}

		if (StorageUtil.getFreeSpace() < spaceLen) {
			toReturn = false;
			Toast.makeText(this, R.string.download_notenough_space,
					Toast.LENGTH_SHORT).show();
		}

		return toReturn;
	}

    /**
     * Returns the id of the page currently open; it is null before a successful onCreate and after
     * onDestroy.
     */
    public static String getPluginId() {
		return pluginId;
	}

	@Override 
    protected void onDestroy() {
        super.onDestroy();    
        // Clearing the static references turns later updateStatus calls into no-ops and releases
        // the destroyed page's views.
        pluginId = null;
        uninstallButton = null;
        if (null != contentLayout) {
            contentLayout.removeAllViews();
            contentLayout = null;
        }
        if (null != itemLayout) {
            itemLayout.removeAllViews();
            itemLayout = null;
        }
        if (null != items) {
        	items.clear();
        	items = null;
        }
        /**
		 * 取消注册包安装广播接收器
		 */
        if (null != pluginData && null != pluginData.pluginId) {
            // unregisterReceiver throws for a receiver that was never registered, so this is
            // guarded by the same condition onCreate used to register them.
            unregisterReceiver(packageReceiver);
            unregisterReceiver(unzipReceiver);
        }
    }

	@Override
	public void onOperationResult(int result) {
		if (null != pluginData) {
			switch (result) {
			// Result 1 removes the download record, the downloaded file and its saved config, then
			// resets progress to zero.
			case 1:
				deletePlugin();
	            PluginUtils.deleteFilePath(pluginData.filePath);
	            HttpUtils.deleteConfig(pluginData.pluginId);
	            // When the "0204" plugin is already installed, its status becomes USING rather
	            // than CAN_DOWNLOAD, because only the downloaded data was removed.
	            if (pluginData.pluginId.equals("0204")&&pluginData.installed) {
	        		pluginData.downloadedSize = "0.0";
	        		updateStatus(PluginStatus.USING);
	        	}else {
	        		pluginData.downloadedSize = "0.0";
					updateStatus(PluginStatus.CAN_DOWNLOAD);
	        	}
				break;
			case 2:
				// Result 2 removes the installed files; for id "0202", a broadcast is sent first.
				if(pluginData.pluginId.equals("0202")){
					Intent intent=new Intent("action_delete_playvedioplugincom.norvovik.client");
					sendBroadcast(intent);
				}
				PluginUtils.deleteFilePath(pluginData.installPath);
	            pluginData.downloadedSize = "0.0";
				updateStatus(PluginStatus.CAN_DOWNLOAD);
				// Result code 0 is the value of Activity.RESULT_CANCELED.
				setResult(0);
				break;
			}
		}
	}

	@Override
	public void onOperationCancel() {
		
	}
	
	/**
	 * 安装Apk
	 * @param path
	 */
	static void installApk(android.content.Context context, String path){
		// Delegates the install to AppConfig with the given context and file path.
		AppConfig.installApk(context, path);
	}
}
