/*
 * Handles text-to-speech panel clicks and voice choices on behalf of a BookReader. onTtsAction
 * routes each ReaderAction to the reader's speech, timer and voice-source methods, and saves the
 * voice config after every case, including unmatched ones. The play button decides by the
 * synthesizer's tts_play_state. onReaderAction treats its action as a voice choice, saving state
 * before setVoice and config after it.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.reader.ReaderAction;
import com.obletec.bplusc.reader.TtsActionListener;
import com.obletec.bplusc.reader.TtsNotification;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.util.Logger;
import com.norvovik.client.R;

final class TtsEventListener implements TtsActionListener {

		final BookReader reader;

		TtsEventListener(BookReader r) {
			reader = r;
		}
       /**
        * 语音朗读面板的点击事件监听
        */
		@Override
		public void onTtsAction(ReaderAction type) {
			Logger.d(reader.logTag, "zxc tts type = " + type.toString());
			switch (type) {
				case TTSMOREBUTTON:
					if (reader.ttsMoreView != null) {
						reader.ttsMoreView.showMoreView(reader.chapterPrepared);
					}
					break;
				// Finishing saves voice state before stopping, then closes any open panel and
				// shows the tools bar again if it is hidden.
				case TTSFINISHBUTTON:
					reader.saveTtsVoiceState();
					reader.stopSpeaking2();
		
					if (reader.toolsBar != null && reader.toolsBar.hasPanelShowing()) {
						reader.toolsBar.dismissPopupsAndPanel();
					}
					
					if (reader.toolsBar != null && !reader.toolsBar.isShown()) {
						reader.toolsBar.toggle();
					}
					
					break; 
				case TTS_LOCAL:
					Logger.d(reader.logTag, "zxc tts type = TTS_LOCAL in");
					reader.saveTtsVoiceState();
					reader.switchVoiceSource(false);
					break;
				case TTS_ONLINE:
					Logger.d(reader.logTag, "zxc tts type = TTS_ONLINE in");
					reader.saveTtsVoiceState();
					reader.switchVoiceSource(true);
					break;
				// All four timer actions pass the action itself on to setSleepTimer.
				case TIMER10:
		
					reader.setSleepTimer(type);
					break;
				case TIMER30:
					reader.setSleepTimer(type);
					
					break;
				case TIMER60:
					reader.setSleepTimer(type);
					
					break;
				case TIMER120:
					reader.setSleepTimer(type);
					break;
				case TTSPLAYBUTTON:
					if(reader.speechSynthesizer != null)
					{
						reader.saveTtsVoiceState();
						String playState = reader.speechSynthesizer.getParameter("tts_play_state");
						// States "1" and "2" make the click pause; hasPendingLoad and
						// hasSubscribed both become true, which keeps the connectivity receivers
						// from resuming speech.
						if (playState.equals("2") || playState.equals("1"))
						{
							//正在播放中，点击的是暂停
							reader.speechSynthesizer.pauseSpeaking();
							//用户点击暂停，置标志
							reader.hasPendingLoad = true;
							reader.hasSubscribed = true;
							reader.firstLoad = true;
							
							if (reader.ttsMoreView != null) {
								reader.ttsMoreView.updatePlayStatus(false, false, reader.hasPendingLoad);
							}
							TtsNotification.getInstance(reader).showPlayButton();
						}
						else
						{
						//网络不可用时弹出重试窗口
						if (reader.chapterPrepared
							&& !NetworkManager.getInstance().isNetworkAvailable())
							{
							// With a chapter ready and no network, any open full-screen dialog is
							// replaced by a retry dialog, and the break skips the resume and
							// restart paths.
							if (reader.fullScreenView != null && reader.fullScreenView.isShowing()) {
								reader.fullScreenView.dismiss();
							}
		
							TtsNotification.getInstance(reader).showPlayButton();
		
							TtsDisconnectDialog dialog = new TtsDisconnectDialog(reader);
		
							reader.fullScreenView = new ReaderDialog(reader, 0, 2);
		
							reader.fullScreenView.setCustomContent(dialog)
								.setOkButton(R.string.button_retry, new TtsRetryClickListener(this))
								.setCancelButton(R.string.button_cancel, new TtsCancelClickListener(this));
								reader.fullScreenView.setCancelable(true);
								reader.fullScreenView.show();
								break;
							}
							if (reader.enableListening())
							{
								if (playState.equals("3"))//暂停状态，继续播放
								{
									// With a bookmark added, resumeSpeaking is replaced by
									// startReading, with isAutoBookmark false during the call and
									// true afterwards.
									if(!reader.isBookmarkAdded)
										reader.speechSynthesizer.resumeSpeaking();
									else
									{
										reader.isBookmarkAdded = false;
										reader.isAutoBookmark = false;
										reader.startReading();
										reader.isAutoBookmark = true;
									}
									//用户点击播放，置标志
									reader.hasPendingLoad = true;
									// Clearing hasSubscribed marks a user resume, the state in
									// which a later reconnect may resume speaking.
									reader.hasSubscribed = false;
									
									if (reader.ttsMoreView != null) {
										reader.ttsMoreView.updatePlayStatus(true, false, reader.hasPendingLoad);
									}
		
									TtsNotification.getInstance(reader).show();
									
								}
								else if (playState.equals("4"))//停止状态，重新开始朗读
								{
									// State "4" calls stopSpeaking2 before startReading.
									reader.stopSpeaking2();
									reader.startReading();
									TtsNotification.getInstance(reader).show();
									
								}
								
							}
						}
					}
					break;
				default:
					break;
			}
			reader.saveVoiceConfig();
		}

		@Override
		public void onReaderAction(ReaderAction type) {
			reader.saveTtsVoiceState();
			reader.setVoice(type);
			reader.saveVoiceConfig();
		}
	}
