/*
 * Shows one ongoing status-bar notification for text-to-speech playback, through a single shared
 * instance. On API 11 and above it fills a custom RemoteViews layout with a title, a message, a
 * cover image and a play/pause button. The button's PendingIntents broadcast start or pause
 * actions, which this object's own receiver forwards to the registered listeners. Below API 11 it
 * builds a plain Notification from the stored title and message. Callers get the instance, set
 * title, message and cover, then post with show() or showPlayButton(); destroy() cancels the
 * notification and clears the instance, so the next getInstance builds a new one.
 */
package com.obletec.bplusc.reader;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.RemoteViews;

import com.obletec.bplusc.download.DownloadHelper;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.BitmapUtil;
import com.norvovik.client.R;

import java.util.HashSet;

public class TtsNotification {

	private static TtsNotification instance;
	
	/**
	 * A fixed id, so every show or showPlayButton call replaces the same notification rather than
	 * adding another.
	 */
	private final int notificationId = 20;
	
	private NotificationManager notificationManager;
	
	private Context context;
	
	private android.support.v4.app.NotificationCompat.Builder builder;
	
	private RemoteViews remoteViews;
	
	private Notification notification;
	
	private PendingIntent contentIntent;
	
	private PendingIntent playIntent;
	
	private PendingIntent pauseIntent;
	
	private Bitmap coverBitmap;
	
	private BroadcastReceiver receiver = new TtsNotificationReceiver(this);
	
	/**
	 * Raw set of TtsStateListener objects, read by the receiver when a button broadcast arrives;
	 * adding the same listener twice keeps a single entry.
	 */
	HashSet listeners;
	
	private boolean legacyMode;
	
	private String title;
	
	private String message;
	
	private TtsNotification(Context context) {
		this.context = context;
		
		notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		listeners = new HashSet();
		
		// Tapping the notification body opens the reader type that created this instance, marked
		// with the FromNotice extra.
		Intent intent;
		if ((Activity)this.context instanceof BookReader)
		{
			intent = new Intent (this.context, BookReader.class);
		}
		else 
		{
			intent = new Intent (this.context, LocalBookReader.class);
		}
		
		intent.putExtra("FromNotice", true);
		
		contentIntent = PendingIntent.getActivity(this.context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// Both broadcasts use request code 0 but different actions, so they resolve to two
		// distinct PendingIntents.
		playIntent = PendingIntent.getBroadcast(this.context, 0, new Intent("action_tts_startcom.norvovik.client"), 0);
		pauseIntent = PendingIntent.getBroadcast(this.context, 0, new Intent("action_tts_pausecom.norvovik.client"), 0);
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			// we'll use RemoteView on versions above 3.0
			legacyMode = false;
			// The receiver is registered only in this branch, which is why destroy unregisters
			// only when legacyMode is false.
			registerReceiver();
			
			remoteViews = new RemoteViews(this.context.getPackageName(), R.layout.tts_notification_layout);
			remoteViews.setInt(R.id.notification_msg, "setWidth", getNotificationWidth());
			remoteViews.setInt(R.id.notification_title, "setWidth", getNotificationWidth());
			
			builder = new android.support.v4.app.NotificationCompat.Builder(this.context);
			builder.setOngoing(true);
			builder.setContent(remoteViews);
			builder.setAutoCancel(false);
			builder.setContentIntent(contentIntent);
			builder.setWhen(System.currentTimeMillis());
			builder.setSmallIcon(R.drawable.icon);
		}else{
			// plain notification on versions below 3.0
			legacyMode = true;
			notification = new Notification();
			notification.when = System.currentTimeMillis();
			notification.flags = notification.flags | Notification.FLAG_NO_CLEAR;
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.icon = R.drawable.cmcc_mainmenu_mobilereader;
		}
	}
	
	/**
	 * The context is used only by the first call; later calls return the existing instance
	 * whatever context they pass.
	 */
	public static TtsNotification getInstance(Context c)
	{
		if (instance == null)
		{
			instance = new TtsNotification(c);
		}
		return instance;
	}
	
	public void updateTitle(String msg)
	{
		if (msg == null)
		{
			return;
		}
		if (legacyMode){
			notification.tickerText = msg;
			title = msg;
		}else{
			builder.setTicker(msg);
			remoteViews.setTextViewText(R.id.notification_title, msg);
		}
	}
	
	/**
	 * Text width is the screen width less the square cover (as wide as the notification is tall),
	 * the shadow and the button. For example, 720 - 64 - 8 - 48 = 600 px.
	 */
	private int getNotificationWidth(){
		float notificationHeight = context.getResources().getDimension(R.dimen.tts_notification_height);
		float shadowSpace = context.getResources().getDimension(R.dimen.tts_notification_shadow_width);
		float buttonWidth = context.getResources().getDimension(R.dimen.tts_notification_button_width);
		int width = (int) (context.getResources().getDisplayMetrics().widthPixels - notificationHeight - shadowSpace - buttonWidth);
		return width;
	}
	
	public void updateMessage(String msg)
	{
		if (msg == null)
		{
			return;
		}
		if (legacyMode){
			message = msg;
		}else{
			remoteViews.setTextViewText(R.id.notification_msg, msg);
		}
	}
	
	/**
	 * Does nothing in legacy mode, because the plain notification has no image slot.
	 */
	public void updateCover(String coverUri)
	{
		if (coverUri == null || legacyMode)
		{
			return;
		}
		
		coverBitmap = loadCoverBitmap(coverUri);
		
		if (coverBitmap != null)
		{
			remoteViews.setImageViewBitmap(R.id.cover_icon, coverBitmap);
		}
	}
	
	/**
	 * A null or empty uri gives the default icon, decoded with 2 instead of 1 on screens under 480
	 * px. Otherwise the bitmap comes from the local copy of the image. The result is scaled to a
	 * square whose side is the notification height less the padding on both sides, for example 64
	 * - 2*4 = 56 px.
	 */
	private Bitmap loadCoverBitmap(String uri)
	{
	    if (uri == null || uri.equals(""))
		{
            // use default cover
            if (AppConfig.getScreenWidth() < 480)
            {
                coverBitmap = BitmapUtil.decodeResource(R.drawable.icon, 2, true, true);
            }
            else
            {
                coverBitmap = BitmapUtil.decodeResource(R.drawable.icon, 1, true, true);
            }
		} else {
			String path = null;
			path = DownloadHelper.getInstance().findLocalImagePath(uri);
			coverBitmap = DownloadHelper.getInstance().loadBitmap(path);
		}

		if(coverBitmap == null ){
		    return coverBitmap;
		}
		
		int width = (int) (context.getResources().getDimension(R.dimen.tts_notification_height)
				- 2 * context.getResources().getDimension(R.dimen.tts_notification_cover_padding));
		
		return Bitmap.createScaledBitmap(coverBitmap, width, width, true);
	}
	
	public void addListener(TtsStateListener listener)
	{
		listeners.add(listener);
	}
	
	/**
	 * Posts the "playing" state: the button shows the pause image and sends the pause broadcast.
	 * If no usable cover exists, the default one is loaded first.
	 */
	public void show()
	{
		if (legacyMode){
			notification.setLatestEventInfo(context, title, message, contentIntent);
		}else{
			// update cover ImageView, some devices need this
			if (coverBitmap == null || coverBitmap.isRecycled())
			{
				coverBitmap = loadCoverBitmap(null);
				remoteViews.setImageViewBitmap(R.id.cover_icon, coverBitmap);
			}
			remoteViews.setInt(R.id.status_button, "setImageResource",R.drawable.tts_pause_button);
			remoteViews.setOnClickPendingIntent(R.id.status_button, pauseIntent);
			notification = builder.getNotification();
		}
		
		notificationManager.notify(this.notificationId, notification);
	}
	
	/**
	 * Whenever an instance exists, switches it to the play button and posts it again; otherwise
	 * does nothing.
	 */
	public static void refreshIfShown()
	{
		if (instance != null)
		{
			instance.showPlayButton();
		}
	}
	
	/**
	 * Posts the "paused" state: the button shows the start image and sends the start broadcast.
	 */
	public void showPlayButton()
	{
		if (legacyMode){
			notification.setLatestEventInfo(context, title, message, contentIntent);
		}else{
			remoteViews.setInt(R.id.status_button, "setImageResource",R.drawable.tts_start_button);
			remoteViews.setOnClickPendingIntent(R.id.status_button, playIntent);
			notification = builder.getNotification();
		}
		
		notificationManager.notify(this.notificationId, notification);
	}
	
	/**
	 * Releases everything and clears the static instance. After this, the object must not be used
	 * again; call getInstance for a new one.
	 */
	public void destroy()
	{
		if (notificationManager != null)
		{
			notificationManager.cancel(this.notificationId);
		}
		notification = null;
		notificationManager = null;
		if(!legacyMode){
			unregisterReceiver();
		}
		
		if (listeners != null)
		{
			listeners.clear();
		}
		listeners = null;
		
		if (coverBitmap != null){
			coverBitmap.recycle();
			coverBitmap = null;
		}
		builder = null;

		instance = null;
	}
	
	private void registerReceiver()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_tts_startcom.norvovik.client");
		filter.addAction("action_tts_pausecom.norvovik.client");

		context.registerReceiver(receiver, filter);
	}
	
	private void unregisterReceiver(){
		// Any exception, such as the receiver not being registered, is only printed; the reference
		// is dropped on both paths.
		try {
			context.unregisterReceiver(receiver);
			receiver = null;
		} catch (Exception e) {
			e.printStackTrace();
			receiver = null;
		}
	}
	
}
