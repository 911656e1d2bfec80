/*
 * Handles the confirm button of the plugin download dialog. It closes the dialog, tells the
 * dialog's callback, and then, when an SD card is mounted and the network is up, reloads the
 * plugin's info and acts on its status. A plugin that can be installed is sent to an unzip
 * receiver by broadcast; one that is usable or in use needs nothing. Any other status starts a
 * plugin-list request whose result goes to the dialog's pluginHandler, which begins the download.
 */
package com.obletec.bplusc.reader;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.plugin.FontManagement;
import com.obletec.bplusc.plugin.PluginInfo;
import com.obletec.bplusc.plugin.PluginStatus;
import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.util.StorageUtil;
import com.norvovik.client.R;

/**
 * 确认下载插件监听类
 *
 */
class PluginConfirmClickListener implements View.OnClickListener
{
	final ReaderDialog dialog;
	final PluginDownloadDialog pluginFragment;
	
	PluginConfirmClickListener(PluginDownloadDialog pd, ReaderDialog d)
	{
		pluginFragment = pd;
		dialog = d;
	}

    @Override
    public void onClick(View v) {
        // The dialog is dismissed and the callback told before any check, so when the card or
        // network is missing the user gets only a toast.
        dialog.dismiss();
        if(pluginFragment.callback!= null)
        {
        	pluginFragment.callback.onConfirm();
        }
        
        // 无SD卡
        if (!StorageUtil.isSdcardMounted())
        {
            Toast.makeText(pluginFragment.activity, R.string.plug_in_no_sdcard_alert, Toast.LENGTH_SHORT).show();
         }
        else
        {
            // 网络异常判断
            boolean isNetworkAvailable = NetworkManager.getInstance().isNetworkAvailable();
            if (!isNetworkAvailable)
            {
            	Toast.makeText(pluginFragment.activity, pluginFragment.getString( R.string.network_error_hint), Toast.LENGTH_SHORT).show();
            }
            else
            {                   	
                // Reloaded on every click and stored on the fragment, where PluginDownloadHandler
                // later reads its id, name, size and type.
                pluginFragment.pluginInfo = PluginUtils.loadPluginInfo(pluginFragment.activity, pluginFragment.pluginId);
                if (pluginFragment.pluginInfo.status == PluginStatus.CAN_INSTALL)
                {
                    switch (pluginFragment.pluginInfo.type)
                    {
                        case APK_PLUG_IN:
                        case ZIP_PLUG_IN:      
                        case FONT:
                        {
                            // The package name is appended to the action, so only a receiver
                            // registered for that exact action gets the unzip request.
                            final String UNZIP_ACTION = "PLUGIN_UNZIP_ACTION" + "com.norvovik.client" ;
                            Intent intent = new Intent(UNZIP_ACTION );
                        	// The extras carry the archive path, the fixed plugin install folder
                        	// and the plugin id.
                        	intent.putExtra("ZIP_PATH", pluginFragment.pluginInfo.filePath );
                        	intent.putExtra("UNZIP_PATH", "/data/data/com.norvovik.client/Plugins/" );
                        	intent.putExtra("PLUGIN_ID_TAG", pluginFragment.pluginInfo.pluginId);
                    		pluginFragment.activity.sendBroadcast(intent);
                            break;
                        }
                    }
                }
                else if (pluginFragment.pluginInfo.status == PluginStatus.CAN_USE || pluginFragment.pluginInfo.status == PluginStatus.USING)
                {
                }
                else
                {
                    // 后台下载插件
                    switch (pluginFragment.pluginInfo.type)
                    {
                        case APK_PLUG_IN:
                            pluginFragment.fileSuffix = "apk";
                            pluginFragment.callbackHandler = PluginInfo.handler;
                            break;
                        case ZIP_PLUG_IN:
                        	pluginFragment.fileSuffix = "zip";
                        	pluginFragment.callbackHandler = PluginInfo.handler;
                        	break;
                        case FONT:
                            pluginFragment.fileSuffix = "zip";
                            pluginFragment.callbackHandler = FontManagement.handler;
                            break;
                    }
    
                    // 获取插件url
                    PluginListPresenter plPresenter = new PluginListPresenter(pluginFragment.activity, pluginFragment.pluginHandler, pluginFragment.pluginId, pluginFragment.pluginInfo.type);                	
                	plPresenter.sendRequest();
                }
            }
        }

    }
}
