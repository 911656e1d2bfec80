/*
 * Builds a confirm/cancel dialog asking whether to download a plugin, with the text chosen by the
 * plugin id in the fragment arguments. It also holds the state that the confirm listener and
 * PluginDownloadHandler share: the plugin id, the loaded plugin info, the host activity, the
 * optional callback, and the file suffix and result handler picked for the download.
 */
package com.obletec.bplusc.reader;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.util.StorageUtil;
import com.norvovik.client.R;

/**
 * 开启下载插件对话框
 *
 *
 */
public class PluginDownloadDialog extends DialogFragment
{	
	/**
	 * Set by PluginConfirmClickListener on confirm; null until then.
	 */
	PluginInfoData pluginInfo;
	String pluginId;
	Activity activity;
    BackupHandler callback;
	

	/**
	 * Receives the matched plugin-list entry from PluginListPresenter and starts the download.
	 */
	Handler pluginHandler = new PluginDownloadHandler(this);
	
	/*
	 * 下载插件的文件后缀和消息处理类
	 * */
	String fileSuffix;
	Handler callbackHandler;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// Precondition: the arguments carry a non-null "plugid". "callback" may be absent and is
		// then null.
		Bundle bundle = getArguments();  
        pluginId = (String) bundle.getString("plugid");
        
        callback = (BackupHandler) bundle.get("callback");
        
        activity = getActivity();
		
		ReaderDialog dialog = new ReaderDialog(activity, 0, 2);

		LayoutInflater factory = LayoutInflater.from(activity);
		final View readerDialogLayout = factory.inflate(R.layout.bookstore_dialog, null);	
		((LinearLayout)readerDialogLayout.findViewById(R.id.line_layout)).setVisibility(View.VISIBLE);		
		((TextView)readerDialogLayout.findViewById(R.id.TitleText)).setText(R.string.book_reader_exit_remind);
		TextView tv = (TextView)readerDialogLayout.findViewById(R.id.DialogText);
		tv.setTextColor(ColorUtil.getColor(R.color.content_text_color));
		tv.setGravity(Gravity.CENTER_VERTICAL);	
        ((RelativeLayout)readerDialogLayout.findViewById(R.id.DialogLinearLayout_checkbox)).setVisibility(View.GONE);       

		// Each of three ids gets its own confirmation text; any other id leaves the layout's
		// default text.
		if(pluginId.equals("0203"))
		{
		    tv.setText(R.string.plug_in_pdf_download_confirm);
		}
		else if(pluginId.equals("0204"))
		{
		    tv.setText(R.string.plug_in_office_download_confirm);
		}		
		else if(pluginId.equals("0202"))
		{	        
		    tv.setText(R.string.plug_in_video_download_confirm);
		}     				
		
		dialog.setCustomContent(readerDialogLayout);		
		
		final ReaderDialog reader = dialog;
		dialog.setOkButton(R.string.confirm_button, new PluginConfirmClickListener( this, reader));
		dialog.setCancelButton(R.string.plug_in_manage_status_cancel, new PluginCancelClickListener ( this, reader));
		dialog.show();
		
		return dialog;
	}
	

	
	/**
	 * Requires at least 5 MB free when phone storage is in use and 20 MB otherwise. When there is
	 * less, it shows a toast and returns false; e.g. 10 MB free on the SD card fails.
	 */
	final boolean hasEnoughSpace()
	{
		boolean result = true;
		long minFreeSize = 5*1024*1024;
		if(!StorageUtil.isPhoneStorage())
		{
			minFreeSize = 20*1024*1024;
		}
		
		if(StorageUtil.getFreeSpace()<minFreeSize){
			Toast.makeText(activity, R.string.download_notenough_space, Toast.LENGTH_SHORT).show();
			result = false;
		}		
		
		return result;
	}
}
