/*
 * Requests the plugin list. On success it takes the first entry whose id starts with the requested
 * plugin id, sets that entry's type to the requested type, and posts it to the given handler.
 * Failures are reported by a toast on the current activity, when there is one.
 */
package com.obletec.bplusc.reader;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.plugin.PluginType;
import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.parser.PluginListParser;
import com.norvovik.client.R;

import java.util.List;

/**
 * 插件列表请求
 *
 *
 */
public class PluginListPresenter extends AbsPresenter
{
	private String pluginId;
	private PluginType pluginType;
	public PluginListPresenter(Context context, Handler handler, String pluginId, PluginType type)
	{
		super(context, handler);
		this.pluginId = pluginId;
		pluginType = type;
		
	}
	@Override
	public void onResult(String packageName, Bundle data)
	{
		if (packageName != null)
		{
		    String filepath = getCachePath();
			// packageName carries a numeric result code: 0 is success, -1 and -2 show a network
			// error toast, and other codes are ignored. A non-numeric value throws
			// NumberFormatException.
			if(Integer.parseInt(packageName) == 0){
				List<PluginInfoData> pilList = PluginListParser.parse(filepath);
				PluginInfoData pid = null;
				for(PluginInfoData obj:pilList)
				{
					// This is a prefix match, so list order decides the winner; e.g. a requested
					// "ab" matches whichever of "ab1" and "ab2" comes first.
					if(obj.pluginId.startsWith(pluginId))
					{
						pid = obj;
						break;
					}
				}
				if(pid==null){
					if (CMActivity.getCurrentActivity() != null){
					Toast.makeText(CMActivity.getCurrentActivity(), R.string.plug_in_cant_download_tip, Toast.LENGTH_SHORT).show();
					}
					return;
				}
				
				if (CMActivity.getCurrentActivity() != null){
				Toast.makeText(CMActivity.getCurrentActivity(), R.string.plug_in_background_downloading_tip, Toast.LENGTH_SHORT).show();
				}
				
				// The type comes from the caller, not from the list; PluginDownloadHandler
				// switches on it.
				pid.type = pluginType;
				Message msg = new Message();
				msg.obj = pid;
				handler.sendMessage(msg);				
			}else if((Integer.parseInt(packageName) == -1) ||
					(Integer.parseInt(packageName) == -2)){
				if (CMActivity.getCurrentActivity() != null){
				Toast.makeText(CMActivity.getCurrentActivity(), R.string.network_error_hint, Toast.LENGTH_SHORT).show();
				}
				
			}
		}		
	}
	@Override
	protected String getRequestName()
	{
		return "getPluginList";
	}
}
