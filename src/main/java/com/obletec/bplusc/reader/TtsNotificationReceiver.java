/*
 * Relays the notification's start and pause button broadcasts to its owner's listeners: each
 * registered TtsStateListener gets onTtsStart or onTtsPause. The iteration order follows the
 * HashSet and is not defined, and any other action is ignored.
 */
package com.obletec.bplusc.reader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Iterator;

class TtsNotificationReceiver extends BroadcastReceiver {
	final TtsNotification owner;
	TtsNotificationReceiver(TtsNotification owner)
	{
		this.owner = owner;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("action_tts_startcom.norvovik.client".equals(action))
		{
			Iterator itr = owner.listeners.iterator();
			while(itr.hasNext()){
				((TtsStateListener)itr.next()).onTtsStart();
			} 
		}else if ("action_tts_pausecom.norvovik.client".equals(action)) {
			Iterator itr = owner.listeners.iterator();
			while(itr.hasNext()){
				((TtsStateListener)itr.next()).onTtsPause();
			} 
		}
	}
}
