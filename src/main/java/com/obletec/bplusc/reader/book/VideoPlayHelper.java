/*
 * Starts playback of the media URL stored under the "URL" key of a map. HLS links need the video
 * plugin: when it is missing, an install dialog is shown with a callback holding this helper and
 * the map, and playback goes no further here. Otherwise the URL is wrapped in a portal play page
 * and, after a connectivity check, played at once on WiFi or after a confirmation dialog on other
 * networks. startPlayer hands the final URL to an ACTION_VIEW activity, and readStream and
 * extractRtspUrl turn an HTML response into a stream address. release clears the context, after
 * which getSafeContext falls back to AppConfig.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.reader.PluginDownloadDialog;
import com.obletec.bplusc.reader.listeningbook.ListeningBookHelper;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.view.LoadingDialog;
import com.norvovik.client.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;

public class VideoPlayHelper {
	
    /**
     * Log tag; release sets it to null.
     */
    String tag = "MediaHelper";

	private Context context;
	protected LoadingDialog loadingDialog;
    Handler handler = new VideoPlayHandler(this);
	    
    public VideoPlayHelper(Context context_) {
        context = context_;
    }

    /*
     * m3u8 streams need the video plugin; if it is not installed, ask the user to install it first.
     */
    public void playVideo(HashMap map)
    {
        Logger.info(tag, "playVideo enter");
        
        // A missing or empty URL is not treated as HLS and goes straight to playUrl.
        if(isHlsSupported((String)map.get("URL")))
        {
        	Logger.info(tag, "isPEPlayerSupported() = true");
    		
        	if(!PluginUtils.isVideoPluginInstalled())
        	{
        		Logger.info(tag, "!PluginManager.isVideoPluginSetuped()");
        		//display dialog to tell user setup video plugin
                PluginDownloadDialog setupPlugin = new PluginDownloadDialog();
                Bundle argument = new Bundle();
                argument.putString("plugid", "0202");
                argument.putSerializable("callback", new PluginInstallCallback(this, map));
                setupPlugin.setArguments(argument);
                setupPlugin.show(((CMActivity)context).getSupportFragmentManager(), "dialog");
        	}
        	else
        	{
        		playUrl(map);
        	}
        }
        else
        {
        	Logger.info(tag, "isPEPlayerSupported() = false");
        	
			playUrl(map);		
        }
    }
    
    public void playUrl(HashMap map)
    {       	    	
    	String originalURL = (String) map.get("URL");
		Logger.warn(tag, "Magzine originalURL = " + originalURL);
		// The original URL is percent-encoded into the ftl_video query parameter; the one-argument
		// URLEncoder.encode uses the platform default charset.
		String playUrl = "http://wap.reader.example/bbc/p/video_play.jsp?vt=3&ftl_video=" + URLEncoder.encode(originalURL);
		
		if(!NetworkManager.getInstance().isNetworkAvailable())
		{
			ReaderDialog dialog = new ReaderDialog(context, 0, 1);
			dialog.setMessage(R.string.network_error_hint).setOkButton(
					R.string.setting_alert_ok, new NetworkErrorOkListener(this, dialog));
			dialog.setCancelable(false);
			dialog.show();
					
			return;
		}
		else
		{
			playWithNetworkCheck(context, playUrl);
		}	
    }
    
    
    private void playWithNetworkCheck(Context context, final String stream) {
		// On WiFi the stream plays at once; on any other network the user is asked first.
		if ("WIFI".equals(NetworkManager.getNetState())) {
			playInBackground(context, stream);
		} else {
			
			View view = LayoutInflater.from(this.context).inflate(R.layout.bookstore_dialog, null);

			TextView title = (TextView)view.findViewById(R.id.TitleText);
			title.setText(R.string.book_reader_exit_remind);
			
			TextView textHint = (TextView)view.findViewById(R.id.DialogText);
			textHint.setTextColor(ColorUtil.getColor(R.color.content_text_color));
			textHint.setText(this.context.getResources().getString(R.string.mn_videoplayer_confirm_msg));

			LinearLayout line_layout = (LinearLayout) view.findViewById(R.id.line_layout);
			line_layout.setVisibility(View.VISIBLE);

			RelativeLayout checkboxLayout = (RelativeLayout)view.findViewById(R.id.DialogLinearLayout_checkbox);
			checkboxLayout.setVisibility(View.GONE);
			
			// The OK slot holds the back action and the cancel slot holds the play confirmation;
			// the dialog cannot be dismissed without choosing one of them.
			final ReaderDialog dialog = new ReaderDialog(context, 0, 2);
			dialog.setCustomContent(view)
				.setOkButton(R.string.btn_back_text,
							new BackButtonListener(this, dialog))
				.setCancelButton(R.string.mn_videoplayer_confirm,
							new PlayConfirmListener(this, dialog, context, stream));
			
			dialog.setCancelable(false);
			dialog.show();
		}
	}
    
	final void playInBackground(Context context, String stream) {
		// Each call starts a new thread, and nothing limits how many plays run at once.
		new Thread( new PlayStreamRunnable(this, stream, context)).start();
	}
	
	final void startPlayer(Context context, String url) {
		Uri uri = null;
		// A null or empty URL leaves the Uri null.
		if(null != url && url.length() > 0){
			uri = Uri.parse(url);
		}
		Logger.info(tag, "stream url = " + url);
		 Intent intent = new Intent(Intent.ACTION_VIEW);		 
    	if (url != null && url.toLowerCase(Locale.getDefault()).startsWith("http")) {
	        intent.setDataAndType(uri, "video/*");	        
    	} else {
    		ListeningBookHelper.getInstance(getSafeContext()).sendAction("action_audiofucusnamager_getcom.norvovik.client");
    		intent.setData(uri);
    	}
    	 try {
        	 // The broadcast goes out before the activity starts; any failure, such as no activity
        	 // handling the intent, is only printed.
        	 context.sendBroadcast(new Intent("PLAY_MEDIAPLAYERcom.norvovik.client"));
 	         context.startActivity(intent);
    	 } catch (Exception e) {
    		 e.printStackTrace();
    	 }
	}

	/**
	 * Reads to the end of the stream in 4096-byte chunks without closing it; ISO-8859-1 maps every
	 * byte to one character, so decoding cannot fail.
	 */
	final String readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte buffer[] = new byte[4096];
		for (;;) {
			int rsz = in.read(buffer, 0, buffer.length);
			if (rsz < 0) {
				break;
			}
			out.write(buffer, 0, rsz);
		}
		return new String(out.toByteArray(), "ISO-8859-1");
	}

	// search actual rtsp url from html body
	final String extractRtspUrl(String content) {
		String rtspUrl=null;
		if(content != null) {
			// If "rstp_url" is not found, null is returned. Otherwise,
			// splitting on quotes puts the value after the key at index 2, for example
			// rstp_url="X" splits into rstp_url=, then X.
			int keyIndex = content.indexOf("rstp_url");
			if(keyIndex < 0) {
				return null;
			}
			String ll[]= content.substring( keyIndex ).split("\"");
			// Fewer than three pieces means no value closed by a quote follows the key, and null
			// is returned.
			if(ll.length>=3) {
				rtspUrl = ll[2];
			}
		}
		return rtspUrl;
	}

	private boolean isHlsSupported(String url){
		if(Build.VERSION.SDK_INT >= 14 && null != url &&  url.length() > 0 && url.startsWith("http") && url.lastIndexOf('.') != -1) {

			String suffix = url.substring(url.lastIndexOf('.')).toLowerCase();
			if (suffix.contains(".m3u8")) {			
				return true;
			}
		}
		return false;
	}
    
    protected void showLoading() {
		// The loading dialog is created once and reused by later calls.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(context, false, false);
		}

		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}
    
    protected void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			// Errors thrown by dismiss2 are only printed.
			try {
				loadingDialog.dismiss2();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
    
    public void release() {        
        if (null != loadingDialog) {
            loadingDialog.release();
            loadingDialog = null;
        }
        
        // After this, context is null: getSafeContext falls back to AppConfig, and methods that
        // use context directly should not be called.
        tag = null;
        context = null;
    }

    public Context getSafeContext() {
        // Returns the application context rather than the context passed in.
        if (context != null) {
            return context.getApplicationContext();
        } else {
            return AppConfig.getContext();
        }
    }

}
