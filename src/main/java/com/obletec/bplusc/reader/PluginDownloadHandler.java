/*
 * Runs when PluginListPresenter posts the matched plugin entry. If storage has room, it fills a
 * DownloadData record from the dialog's plugin info and the entry's URL. It then picks the file
 * suffix and result handler for the plugin type, sends the download request and shows a
 * download-started notification. When space is short, hasEnoughSpace has already shown a toast and
 * nothing else happens.
 */
package com.obletec.bplusc.reader;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.httpservice.constant.RequestType;
import com.obletec.bplusc.plugin.FontManagement;
import com.obletec.bplusc.plugin.PluginInfo;
import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.reader.recentlyread.DownloadNotificationType;
import com.obletec.bplusc.reader.recentlyread.DownloadNotifier;

/**
 * 插件下载消息处理类
 *
 *
 */
class PluginDownloadHandler extends Handler
{

	/**
	 * Supplies the plugin info and activity, and holds the suffix and handler fields this class
	 * writes.
	 */
	final PluginDownloadDialog fragment;
	
	PluginDownloadHandler(PluginDownloadDialog pf)
	{
		fragment = pf;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		
			
		if(fragment.hasEnoughSpace()){
			// 下载插件			
			PluginInfoData infoData = (PluginInfoData) msg.obj;
			
			// 设置下载相关信息
            DownloadData downloadData = new DownloadData();
            // The record id is the negated hash of the plugin id, so the same plugin always gets
            // the same id; e.g. a hash of 42 gives -42.
            downloadData.id = -fragment.pluginInfo.pluginId.hashCode();
            downloadData.url = infoData.downloadUrl;
            downloadData.contentId = fragment.pluginId;
            downloadData.contentName = String.valueOf(fragment.pluginInfo.name);
            downloadData.totalSize = String.valueOf(fragment.pluginInfo.totalSize);
            downloadData.pluginType = fragment.pluginInfo.type.ordinal();
            
            // The type decides the suffix and which handler receives download results: fonts go to
            // FontManagement, and the other plugin types go to PluginInfo.
            switch (infoData.type)
            {
	            /*
	             * 根据插件类型设置文件后缀和插件升级接受的消息处理类
	             * */
                case APK_PLUG_IN:
                    fragment.fileSuffix = "apk";
                    fragment.callbackHandler = PluginInfo.handler;
                    break;
                case ZIP_PLUG_IN:
                    fragment.fileSuffix = "zip";
                    fragment.callbackHandler = PluginInfo.handler;
                    break;
                case FONT:
                     fragment.fileSuffix = "zip";
                     fragment.callbackHandler = FontManagement.handler;                    
                     break;
            }            
            // 封装下载请求数据 (with the handler the plugin type chose above)
            DownloadContentPresenter dcp = new DownloadContentPresenter(fragment.activity, fragment.callbackHandler, RequestType.DOWNLOAD_PLUGIN);
            Bundle bundle = new Bundle();            
            bundle.putString("url", infoData.downloadUrl);            
            bundle.putString("download_id", fragment.pluginId);
            bundle.putString("file_suffix", fragment.fileSuffix);
            bundle.putSerializable("downloadData", downloadData);
            bundle.putString("UNZIP_PATH", "/data/data/com.norvovik.client/Plugins/");            
             dcp.sendRequestWithBundle(bundle);
             // The notification is shown in the starting state right after the request is sent.
             DownloadNotifier.showDownloadNotification(fragment.activity, downloadData, DownloadState.DOWNLOAD_STARTING.ordinal(), DownloadNotificationType.NOTIFICATION_DOWNLOAD_PLUGIN);
		}
	}
}
