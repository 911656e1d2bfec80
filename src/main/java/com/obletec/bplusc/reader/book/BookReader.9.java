package com.obletec.bplusc.reader.book;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.download.BookDownloader;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.plugin.TTSManagement;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp_PageInfo;
import com.obletec.bplusc.presenter.model.ContentProductInfo;
import com.obletec.bplusc.reader.ReaderAction;
import com.obletec.bplusc.reader.ReaderCallback;
import com.obletec.bplusc.reader.MoreView;
import com.obletec.bplusc.reader.TtsNotification;
import com.obletec.bplusc.reader.TtsStateListener;
import com.obletec.bplusc.reader.TTSMoreView;
import com.obletec.bplusc.reader.page.ReaderPage;
import com.obletec.bplusc.reader.listeningbook.ListeningBookHelper;
import com.obletec.bplusc.reader.listeningbook.ListeningBookListener;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.reader.widget.BookFlipAnimationLayout;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StorageUtil;
import com.obletec.bplusc.view.LoadingDialog;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.Setting;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.util.ResourceUtil;
import com.neusoft.html.HtmlDocumentRsp;
import com.neusoft.html.HtmlParseType;
import com.neusoft.html.HtmlViewer;
import com.norvovik.client.R;
import java.util.regex.Pattern;

public class BookReader extends CMActivity implements View.OnClickListener, ReaderCallback
{
    public static BookReader instance = null;
    
    int endOffset;
    
    private int lastPageIndex;
    // 朗读发音人编号
    private int pageHeight;
    
    boolean isCover;
    
    ChapterInfo2Rsp currentChapter;
    ReaderPage currentPage;
    
    boolean hasPendingLoad;
    ChapterInfo2Rsp cachedRsp;
    
    //朗读语速
    int pageCount;
    
    private boolean nightMode;
    float flipProgress;
    float touchStartY;
    float touchOffset;
    
    private Toast toast;
    
    private Handler delayHandler;
    
    int highlightIndex;
    int chapterIndex2;
    int chapterIndex;
    
    private GestureDetector gestureDetector;
    
    public static String contentId = null;
    public static String bookName2 = null;
    
    String pendingUrl;
    private String cachedCoverPath = null;
    
    ShareDialog bookmarkManager;
    UserDefinedFormatView displayController;
    ReaderDisplaySettingView displaySettingView;
    ReaderLightSettingView lightSettingView;
    
    public ReaderToolsBar toolsBar;
    BookInfoLoader bookInfoLoader;
    boolean isLoading;
    public LoadingDialog floatingView2;
    ReaderProgressView progressView;
    ReaderFinishDialog speechController;
    TTSMoreView ttsMoreView;
    MoreView moreView;
    public static String sPackageName = BookReader.sDefaultPackageName;
    ReaderBookmarkHelper readerPageHelper;
    BookLoader cacheLoader;
    
    ReaderDialog floatingView;
    ReaderDialog fullScreenView;
    
    ContentDisplayView contentDisplayView;
    
    SpeechSynthesizer speechSynthesizer;
    
    Context context;
    
    boolean isBookmarkAdded;
    
    BookFlipAnimationLayout flipLayout = null;
    
    protected Thread loadThread = null;
    
    SyncTask readerMode;
    
    private ListeningBookListener listenController;
    
    private ChapterInfo2Rsp pendingChapterInfo = null;
    
    public static int sCurrentChapter = 0;
    
    protected String bookId;
    
    private boolean downloadFlag = false;
    
    private boolean isLastPage;
    
    boolean isLocked;
    
    public static int pageIndex2 = 0;
    private BookDownloader chapterRequester = null;
    SyncPhase readState;
    
    boolean hasSubscribed = false;
    private boolean hasSubscribeChapter = false;
    
    boolean chapterPrepared = false;
    private boolean doubleTapEnabled;
    
    public boolean autoPlay = false;
    
    InitListener initListener;
    
    ReaderAction locVoiceDialog;
    
    ReaderAction lastButton;
    
    boolean firstLoad = true;
    
    private BroadcastReceiver audioFocusReceiver;
    TtsStateListener chapterCallback;
    private ContentProductInfo productInfo;
    boolean isSpeakingPending;
    
    boolean isAutoBookmark;
    
    public void refreshViews()
    {
        if(null != toolsBar)
        {
            toolsBar.refreshTheme();
        }
        
        if(null != moreView)
        {
            moreView.refreshTextColor();
        }
        
        if(null != progressView)
        {
            progressView.onAttached();
        }
        
        if (null != contentDisplayView)
        {
            contentDisplayView.updateTheme();
        }
        
        if (null != speechController)
        {
            speechController.updateMask();
        }
        
        // The night-mode flag is cached after all the views have been refreshed.
        nightMode = AppSettings.isNightMode();
    }
    
    private String getCoverPath()
    {
        // The path is rebuilt on every call. cachedCoverPath keeps only the first value, even if
        // contentId changes later.
        String coverPath = StorageUtil.getImagePath() + contentId + ".jpg";
        if (cachedCoverPath == null)
        {
            cachedCoverPath = coverPath;
        }
        
        return coverPath;
    }
    
    /**
     * Reads only the image bounds, without decoding pixels. The cover counts as large at or above
     * 320×540 = 172800 pixels. A missing or unreadable file leaves the dimensions non-positive, so
     * it returns false.
     */
    private boolean isCoverLarge()
    {
        try
        {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(getCoverPath(), opts);
            
            return opts.outWidth * opts.outHeight >= 320 * 540;
        }
        catch (OutOfMemoryError e)
        {
            return false;
        }
        catch (Exception e)
        {
            return false;
        }

    }
    
    /**
     * Rebuilds the synthesizer from scratch for the current voice settings. Any existing engine is
     * destroyed first. playNext chooses between resuming the current text and restarting from the
     * current page.
     */
    private void initSynthesizer(boolean playNext)
    {
        
        TtsNotification.getInstance(this).updateTitle(bookName2 != null ? bookName2 : "");
        TtsNotification.getInstance(this).updateMessage(getBookText());
        hasPendingLoad = false;
        if(ttsMoreView != null)
        {
            // ttsMoreView is null-checked here but dereferenced unchecked on the next line.
            ttsMoreView.updatePlayStatus(hasPendingLoad, false, hasPendingLoad);
        }
        ReaderAction button = ttsMoreView.voiceTypeFromIndex(pageHeight);
        
        Setting.setLocationEnable(false);
        
        if(null != speechSynthesizer)
        {
            speechSynthesizer.destroy();
        }
        
        // chapterPrepared false means local synthesis. Voice type 11 loads the male resource file
        // and every other type loads the female one.
        if(!chapterPrepared)
        {
            resumeSpeakingGuard();
            String path;
            if(pageHeight == 11)
            {
                path = "/sdcard/com.norvovik.client/TTS/Male/Resource_xiaofeng.irf";
            }
            else
            {
                path = "/sdcard/com.norvovik.client/TTS/Female/Resource_xiaoyan.irf";
            }
            speechSynthesizer = SpeechSynthesizer.createSynthesizer(this,initListener);
            speechSynthesizer.setParameter("engine_type", "local");
            speechSynthesizer.setParameter("engine_start", "tts");
            // The resource path and voice name are combined into a single comma-separated
            // parameter. For local type 10, for example, this gives "<path>,voice_name=xiaoyan".
            speechSynthesizer.setParameter("tts_res_path", buildTtsParams(path));
        }
        else
        {
            speechSynthesizer = SpeechSynthesizer.createSynthesizer(this,initListener);
            speechSynthesizer.setParameter("engine_type", "cloud");  
        }
        // The synthesizer must not take audio focus itself; focus changes arrive through the
        // broadcasts handled in onFocusAction.
        speechSynthesizer.setParameter("request_audio_focus", "false");
        
        if(ttsMoreView != null)
        {
            ttsMoreView.selectVoiceType(button);
        }
        setVoiceSpeed(pageCount);
        
        // Set before playback starts, so resumeSpeaking below sees a ready engine and speaks.
        // Cleared earlier so the UI shows a stopped state while the engine rebuilds.
        hasPendingLoad = true;
        
        if(!playNext)
        {
            resumeSpeaking();
        }
        else
        {
            startReading();
        }
        
        resetAutoOffTimer();
    }
    
    private String buildTtsParams(String path)
    {
        
        StringBuffer param = new StringBuffer();
        
        param.append(ResourceUtil.generateResourcePath(this, ResourceUtil.RESOURCE_TYPE.path, path));
        
        param.append(",");
        param.append("voice_name=" + getVoiceName());
        
        return param.toString();
    }
    
    /**
     * Loads speed, voice type (pageHeight) and the online/local flag (chapterPrepared) from
     * settings and reconciles them with which local packs are installed and with network state.
     */
    private void loadVoiceConfig()
    {
        pageCount = AppSettings.getVoiceSpeed();
        
        boolean isMaleDataReady = PluginUtils.isMaleTtsResourceExists();
        
        boolean isFemaleDataReady = PluginUtils.isFemaleTtsResourceExists();
        
        boolean isFree = AppSettings.isOnlineVoice();
        
        Logger.info("TTSPlayer", "BookReader.mSynListener.getVoiceAttr(), mVoiceSpeed=" + pageCount);
        
        // Online voice is chosen when the user prefers it or when no local voice pack exists, but
        // only if the network is up. Otherwise isFree is cleared so the local branch below runs.
        // With no network and no packs, that branch ends with online voice (type 1) anyway.
        if(isFree || (!isMaleDataReady && !isFemaleDataReady))
        {
            // 网络可用
            if(NetworkManager.getInstance().isNetworkAvailable())
            {
                
                chapterPrepared = true;
                AppSettings.setOnlineVoice(true);
                
                pageHeight = AppSettings.getVoiceType();
                
                // Types 10 and 11 are the local voices. An online session cannot use them, so a
                // saved local choice maps to online voice 1.
                if(pageHeight == 11|| pageHeight == 10)
                {
                    pageHeight = 1;
                }
            }
            else
            {
                // 网络不可用
                isFree = false;
            }
        }
        
        // The local preference falls back in order: the requested pack, then the other pack, then
        // online voice 1. chapterPrepared records the result, with true meaning online.
        if(!isFree)
        {
            // 本地男声
            if(AppSettings.getVoiceType() == 11)
            {
                // 男声包存在
                if(isMaleDataReady)
                {
                    pageHeight = 11;
                    chapterPrepared = false;
                }
                else
                {
                    // 女声包存在
                    if(isFemaleDataReady)
                    {
                        pageHeight = 10;
                        chapterPrepared = false;
                    }
                    else
                    {
                        pageHeight = 1;
                        chapterPrepared = true;
                    }
                }
            }
            else
            {
                // 女声包存在
                if(isFemaleDataReady)
                {
                    pageHeight = 10;
                    chapterPrepared = false;
                }
                else
                {
                    // 男声包存在
                    if(isMaleDataReady)
                    {
                        pageHeight = 11;
                        chapterPrepared = false;
                    }
                    else
                    {
                        pageHeight = 1;
                        chapterPrepared = true;
                    }
                }
            }
        }
    }
    
    /**
     * Saves exactly the three values loadVoiceConfig reads back, so the next session starts with
     * the same voice.
     */
    final void saveVoiceConfig()
    {
        AppSettings.setOnlineVoice(chapterPrepared);
        AppSettings.setVoiceSpeed(pageCount);
        AppSettings.setVoiceType(pageHeight);
        AppSettings.commit();
    }
    
    /**
     * 在线和本地语音切换
     */
    private void switchVoiceSource(boolean connectOnline)
    {
        // Acts only on a real change of source, or when no engine is active yet.
        if (connectOnline != chapterPrepared || !hasPendingLoad)
        {
            
            if(connectOnline && NetworkManager.getInstance().isNetworkAvailable())
            {
                chapterPrepared = connectOnline;
                initSynthesizer(false);                
            }
            else
            {                
                // 网络断开，自动切换到本地听读
                if (connectOnline)
                {
                    if(!PluginUtils.isTtsInstalled())
                    {
                        Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_LONG).show();
                        return;
                    }
                    else
                    {
                        Toast.makeText(this, R.string.tts_online_voice_disconnect_toast, Toast.LENGTH_LONG).show();
                    }
                }
                
                boolean isMaleDataReady = PluginUtils.isMaleTtsResourceExists();
                boolean isFemaleDataReady = PluginUtils.isFemaleTtsResourceExists();
                
                if(!isMaleDataReady && !isFemaleDataReady)
                {
                    openTtsManagement(true);
                }
                else
                {
                    chapterPrepared = false;
                    
                    // Keeps the current local voice when its pack exists. Otherwise it uses
                    // whichever pack is installed; at least one is, because of the check above.
                    if(pageHeight == 11 && isMaleDataReady)
                    {
                        pageHeight = 11;
                    }
                    else if(pageHeight == 10 && isFemaleDataReady)
                    {
                        pageHeight = 10;
                    }
                    else if(!isMaleDataReady)
                    {
                        pageHeight = 10;
                    }
                    else
                    {
                        pageHeight = 11;
                    }
                    
                    initSynthesizer(false);
                }
            }
        }
    }
    
    /**
     * Maps a menu action to a voice type: 0–9 are online voices, 10 is local female, 11 is local
     * male. An unmatched action keeps index 1 online.
     */
    private void setVoice(ReaderAction button)
    {
        // 是否在线播放
        boolean isOnline = true;
        
        int index = 1;
        switch (button)
        {// 网络播放
            case VOICE_MALE:
                index = 0;
                break;
            case VOICE_FEMALE:
                index = 1;
                break;
            case VOICE_NET_XIAOLING:
                index = 2;
                break;
            case VOICE_NET_XIAOHUI:
                index = 3;
                break;
            case VOICE_NET_XIAOYING:
                index = 4;
                break;
            case VOICE_NET_XIAOXIN:
                index = 5;
                break;
            case VOICE_NET_GUANGDONG:
                index = 6;
                break;
            case VOICE_NET_SICHUAN:
                index = 7;
                break;
            case VOICE_NET_DONGBEI:
                index = 8;
                break;
            case VOICE_NET_HUNAN:
                index = 9;
                break;
            // 本地播放
            case LOC_VOICE_FEMALE:
                index = 10;
                isOnline = false;
                break;
            case LOC_VOICE_MALE:
                index = 11;
                isOnline = false;
                break;
        }
        
        if(isOnline)
        {
            // Choosing the voice already in use does nothing. chapterPrepared is set to online
            // even if the network check then fails, and the fallback path resets it.
            if(index != pageHeight)
            {
                chapterPrepared = true;
                if(NetworkManager.getInstance().isNetworkAvailable())
                {
                    firstLoad = true;
                    pageHeight = index;
                    saveVoiceConfig();
                    initSynthesizer(false);
                }
                else
                {
                    // 网络断开
                    if(PluginUtils.isTtsInstalled())
                    {
                        Toast.makeText(this, R.string.tts_online_voice_disconnect_toast, Toast.LENGTH_LONG).show();
                        switchVoiceSource(false);
                    }
                    else
                    {
                        Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        else
        {
            // 男/女
            boolean isMaleDataReady = PluginUtils.isMaleTtsResourceExists();
            boolean isFemaleDataReady = PluginUtils.isFemaleTtsResourceExists();
            
            // A local voice is reapplied even when it is unchanged if its pack has gone missing,
            // which sends the user to TTS management.
            if(index != pageHeight || (index == 11 && !isMaleDataReady) || (index == 10 && !isFemaleDataReady))
            {
                // 男女声数据都不存在
                if(!isMaleDataReady && !isFemaleDataReady)
                {
                    openTtsManagement(true);
                }
                else
                {
                    chapterPrepared = false;
                    
                    if(index == 11)
                    {
                        if(isMaleDataReady)
                        {
                            pageHeight = 11;
                        }
                        else
                        {
                            openTtsManagement(true);
                            return;
                        }
                    }
                    else
                    {
                        if(index == 10)
                        {
                            if(isFemaleDataReady)
                            {
                                pageHeight = 10;
                            }
                            else
                            {
                                openTtsManagement(true);
                                return;
                            }
                        }
                        else
                        {
                            if(isFemaleDataReady)
                            {
                                pageHeight = 10;
                            }
                            else
                            {
                                pageHeight = 11;
                            }
                        }
                    }
                    
                    initSynthesizer(false);
                }
            }
        }
        
        
    }
    
    private void openTtsManagement(boolean promt)
    {
        if(promt)
        {
            Toast.makeText(context, R.string.tts_local_res_not_found, Toast.LENGTH_LONG).show();
        }
        Intent intent = new Intent(this,TTSManagement.class);
        startActivity(intent);
    }
    
    /**
     * Online voice names are keyed by types 0–9, with anything else falling back to "vixy". Local
     * voice is "xiaoyan" for type 10 and "xiaofeng" otherwise.
     */
    private String getVoiceName()
    {
        String vn;
        
        if(chapterPrepared)
        {
            switch (pageHeight)
            {
                case 0:
                    vn = "vivixiaohong";
                    break;
                case 1:
                    vn = "vixy";
                    break;
                case 2:
                    vn = "xiaoling";
                    break;
                case 3:
                    vn = "xiaohui";
                    break;
                case 4:
                    vn = "xiaorui";
                    break;
                case 5:
                    vn = "vixx";
                    break;
                case 6:
                    vn = "vixm";
                    break;
                case 7:
                    vn = "vixr";
                    break;
                case 8:
                    vn = "xiaoqian";
                    break;
                case 9:
                    vn = "vixqa";
                    break;
                default:
                    vn = "vixy";
            }
        }
        else
        {
            if(pageHeight == 10)
            {
                vn = "xiaoyan";
            }
            else
            {
                vn = "xiaofeng";
            }
        }
        
        return vn;
    }
    
    final void stopSpeaking2()
    {
        if(null != speechSynthesizer)
        {
            Logger.debug("zc_1", "7859...stopSpeaking()");
            speechSynthesizer.stopSpeaking();
            
            contentDisplayView.clearHighlight();
            hasPendingLoad = false;
            if(ttsMoreView != null)
            {
                ttsMoreView.updatePlayStatus(false, false, hasPendingLoad);
            }
            TtsNotification.getInstance(this).showPlayButton();
        }
        
        if(null != readerPageHelper)
        {
            readerPageHelper.reset();
        }
        isSpeakingPending = false;
        highlightIndex = -1;
    }
    
    public void pauseSpeaking2()
    {  
        if (hasPendingLoad && speechSynthesizer!= null)
        {
            speechSynthesizer.pauseSpeaking();                
            // 更新状态
            TtsNotification.getInstance(this).showPlayButton();
            if(ttsMoreView != null)
            {
                ttsMoreView.updatePlayStatus(false, false, hasPendingLoad);
            } 
        }
        isSpeakingPending = false;
        highlightIndex = -1;
    }
    
    final void resumeSpeaking()
    {
        if(null != fullScreenView)
        {
            if(fullScreenView.isShowing())
            {
                fullScreenView.dismiss();
            }
        }
        
        if(hasPendingLoad)
        {
            if(null != speechSynthesizer)
            {
                if(floatingView2 != null)
                {
                    floatingView2.dismiss2();
                }
                speechSynthesizer.pauseSpeaking();
                
                // Speaks from the saved position (first argument true) and queues the following
                // block before starting.
                String text = getSpeechText(true, false);
                appendNextBlock();
                speakText(text);
            }
        }
    }
    
    private void sendErrorMessage(int errorCode)
    {
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putInt("errorCode", errorCode);
        msg.setData(data);
        msg.what = 1;
        // Errors are posted, 2 s later, only while speech is active; otherwise the message is
        // dropped.
        if (hasPendingLoad)
        {
            delayHandler.sendMessageDelayed(msg, 2000);
        }
    }
    
    @Override
    public void onPhoneRing()
    {
        if (hasPendingLoad)
        {
            pauseSpeaking2();
        }
    }
    
    @Override
    public void onPhoneIdle()
    {
        // Playback resumes after a call only when hasSubscribed is false.
        if (!hasSubscribed && hasPendingLoad)
        {
            resumeSpeaking();
        }
    }
    
    private void unbindReader()
    {
        TtsNotification.getInstance(this).destroy();
    }
    
    private void bindReader()
    {
        TtsNotification.getInstance(this).addListener(chapterCallback);
    }
    
    private String getBookText()
    {
        String content = "";
        
        if(currentPage != null)
        {
            content = currentPage.getContent();
            if(content == null)
            {
                content = "";
            }
        }
        
        return content.trim();
    }
    
    private void registerFocusReceiver()
    {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.norvovik.client.linsteningbook.audiofocusManager.losefocus_bplusc");
        intentFilter.addAction("com.norvovik.client.linsteningbook.audiofocusManager.getfocus_bplusc");
        
        audioFocusReceiver = new AudioFocusReceiver(this);
        registerReceiver(audioFocusReceiver, intentFilter);
        ListeningBookHelper.getInstance(getApplicationContext()).setListener(listenController);
    }
    
    private void onFocusAction( Context context, Intent intent)
    {
        String id = intent.getAction();
        // getAction may be null for an intent with no action; these receivers only register the
        // two actions below.
        if (id.equals("com.norvovik.client.linsteningbook.audiofocusManager.losefocus_bplusc"))
        {
            Logger.debug("zc_3", "LOSE_FOCUS=7454=" + hasPendingLoad);
            if (hasPendingLoad)
            {
                pauseSpeaking2();
            }
            
        }
        else if (id.equals("com.norvovik.client.linsteningbook.audiofocusManager.getfocus_bplusc"))
        {
            Logger.debug("zc_3", "GET_FOCUS=7463=" + hasPendingLoad);
            // Regaining focus resumes playback only if speech was active, hasSubscribed is false
            // and isBookmarkAdded is false.
            if (!hasSubscribed && hasPendingLoad && !isBookmarkAdded)
            {
                resumeSpeaking();
            }
        }
        
    }
    
    private void unregisterFocusReceiver()
    {
        if (audioFocusReceiver!=null)
        {
            unregisterReceiver(audioFocusReceiver);
            audioFocusReceiver = null;
        }
        ListeningBookHelper.getInstance(getApplicationContext()).setListener(null);
    }
    
    private void updateSpeakingState()
    {
        TtsNotification.getInstance(instance).updateMessage(getBookText());
        if (hasPendingLoad )
        {
            if (!hasSubscribed)
            {
                TtsNotification.getInstance(instance).show();
            }
            else
            {
                TtsNotification.getInstance(instance).showPlayButton();
            }
        }
    }
    
    /**
     * Restarts speech from the top of the current page. It does nothing unless the page, helper,
     * synthesizer and view all exist.
     */
    public synchronized void startReading()
    {
        if(null != currentPage)
        {
            
            if(null != readerPageHelper)
            {
                if(null != speechSynthesizer)
                {
                    if (null!= contentDisplayView)
                    {
                        this.isLocked = false;
                        
                        isSpeakingPending = false;
                        contentDisplayView.clearHighlight();
                        
                        // A running session is stopped before the helper is reset, so stale text
                        // is not spoken over the new page.
                        if (hasSubscribed)
                        {
                            Logger.debug("zc_1", "8152...pauseSpeaking()");
                            speechSynthesizer.stopSpeaking();
                        }
                        
                        readerPageHelper.reset();
                        readerPageHelper.setPage(currentPage);
                        hasPendingLoad = true;
                        String text = getSpeechText(false, false);
                        appendNextBlock();
                        speakText(text);
                    }
                }
            }
        }
    }
    
    public synchronized void pauseIfPlaying()
    {        
        // Assumes speechSynthesizer is non-null and reports a play state. Play states "0" and "2"
        // re-speak from the saved position even when hasPendingLoad is false.
        String s = speechSynthesizer.getParameter("tts_play_state");
        if(hasPendingLoad || s.equals("2") || s.equals("0") || hasSubscribed)
        {
            speechSynthesizer.pauseSpeaking();
            String text = getSpeechText(true, false);
            appendNextBlock();
            speakText(text);
        }
    }
    
    
    /**
     * Hands the synthesizer the next text block ahead of time, along with book type and title
     * parameters.
     */
    public synchronized void appendNextBlock()
    {
        if(null != cacheLoader)
        {
            if(null != speechSynthesizer)
            {
                if(null != readerPageHelper)
                {
                    if(!chapterPrepared)
                    {
                    }
                    String appendContent = readerPageHelper.getNextBlock(currentPage);
                    
                    Logger.info("TTSPlayer", "appendNextBlockContent() appendContent = " + appendContent);
                    speechSynthesizer.setParameter("next_text", appendContent);
                    speechSynthesizer.setParameter("book_type", getResources().getString(R.string.tts_novel_type));
                    speechSynthesizer.setParameter("book_title", bookName2);
                    AppConfig.buildBookQuery(bookName2, getResources().getString(R.string.tts_novel_type));
                }
            }
        }
    }
    
    /**
     * 断网弹出框
     */
    private void showConnectDialog(boolean isFullScreen)
    {
        View netDialogTitle = LayoutInflater.from(context).inflate(R.layout.bookstore_dialog, null);
        
        TextView titleText = (TextView) netDialogTitle.findViewById(R.id.TitleText);
        titleText.setText(R.string.book_reader_exit_remind);
        
        TextView dialogInfoView = (TextView) netDialogTitle.findViewById(R.id.DialogText);
        dialogInfoView.setTextColor(ColorUtil.getColor(R.color.content_text_color));
        ((LinearLayout)netDialogTitle.findViewById(R.id.line_layout)).setVisibility(View.VISIBLE);
        
        RelativeLayout checkBoxLayout = (RelativeLayout) netDialogTitle.findViewById(R.id.DialogLinearLayout_checkbox);
        float maxWidth = context.getResources().getDimension(R.dimen.cm_reader_dialog_width) - 2 * context.getResources().getDimension(R.dimen.Common_Padding2);
        Paint p=dialogInfoView.getPaint();
        String infoStr = instance.getResources().getString(R.string.tts_connect_tip);
        // 行末若是标点则拉宽文字
        if(maxWidth < p.measureText(infoStr))
        {
            float widths[] = new float[infoStr.length()];
            int esp = p.breakText(infoStr, true, maxWidth, widths);
            // breakText returns how many characters fit. This check runs only when the text
            // overflows, so esp is less than the length and the next character exists.
            String tempstr = infoStr.substring(esp, esp+1);
            // A comma, full stop, enumeration comma or exclamation mark would start the wrapped
            // line, so the text is widened by 20% instead.
            if(Pattern.matches("\uff0c", tempstr) || Pattern.matches("\u3002", tempstr)
                    || Pattern.matches("\u3001", tempstr) || Pattern.matches("\uff01", tempstr) )
            {
                dialogInfoView.setTextScaleX(1.2f);
            }
        }
        dialogInfoView.setText(infoStr);
        checkBoxLayout.setVisibility(View.GONE);
            
        floatingView = new ReaderDialog(context, 0, 2);
        floatingView.setTitleView(netDialogTitle)
                .setOkButton(R.string.tts_connect_retry, new ConnectRetryListener(this, isFullScreen))
                .setCancelButton(R.string.tts_connect_cancle, new ConnectCancelListener(this));
        
        floatingView.setOnCancelListener(new ConnectDialogCancelListener(this));
        floatingView.show();
    }
    
    private void checkWifiUpdate()
    {
        NetworkManager.getInstance();
        // WIFI下检查最新的apk
        if ("WIFI".equalsIgnoreCase(NetworkManager.getNetworkType())
                && !HttpUtils.isApkDownloaded("http://wap.reader.example/r/p/pg/350/READERBC_Android_djb/READERBC_Android.apk")
                && !BookReaderFloatingManager.onLineAppIsExist(this, "com.ophone.reader.ui"))
        {
            sCurrentChapter = 1;
            HttpUtils.deleteFile(StorageUtil.getExternalStoragePath() + "/BookReaderClient/Books/_update.cfg");
            BookReaderFloatingManager.startApkDownload(false);
            BookReaderFloatingManager.clickCount = 1;
        }
    }
    
    private void clearPendingUrl()
    {
        if(chapterRequester != null)
        {
            
            // The pending URL is kept only in online mode, and only when a requester exists.
            if (readerMode != SyncTask.ONLINE)
            {
                pendingUrl = null;
            }
        }
        
    }
    
    private void setListeningEnabled(boolean enable)
    {
        ListeningBookHelper.getInstance(getApplicationContext()).setEnabled(enable);
    }
    
    final boolean enableListening()
    {
        // Marks the session as automatically bookmarked before enabling the listening helper, and
        // returns the helper's result.
        isAutoBookmark = true;
        return ListeningBookHelper.getInstance(getApplicationContext()).setEnabled(true);
    }
    
    private boolean isFlipLayoutHidden()
    {
        return flipLayout == null || flipLayout.getVisibility() != View.VISIBLE;
    }
    
    /**
     * 计算并返回下一分页。
     * 
     * @return 返回后续分页。若不存在下一分页，则返回null。
     */
    final ReaderPage fetchNextBlock()
    {
        String configuration = null;
        
        if(cacheLoader != null && currentChapter != null)
        {
            int nextIndex = currentChapter.pageIndex+1;
            
            if (currentChapter.hasPage(nextIndex))
            {
                ChapterInfo2Rsp_PageInfo info = currentChapter.getPage(nextIndex);
                
                if (info != null)
                {
                    // Only page 0 of a chapter receives the chapter style as parse configuration;
                    // every later page is parsed with configuration left null.
                    if (nextIndex == 0)
                    {
                        String content = currentChapter.getStyle();
                        try
                        {
                            if (readerMode != SyncTask.ONLINE)
                            {
                                // Offline mode parses the chapter style as page configuration when
                                // the version is missing or below 2; online mode does so only when
                                // a version is present and below 2. A missing version therefore
                                // means "old format" offline but "new format" online.
                                if(currentChapter.getVersion() == null || Integer.parseInt(currentChapter.getVersion()) < 2)
                                {
                                    configuration = content;
                                }
                            }
                            else
                            {
                                if(currentChapter.getVersion() != null && Integer.parseInt(currentChapter.getVersion()) < 2)
                                {
                                    configuration = content;
                                }
                            }
                           
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            configuration = content;
                        }
                    }
                    
                    HtmlDocumentRsp content = null;
                    String html = info.getHtml();
                    // A page is parsed and cached at most once. After setDocument, later calls
                    // skip parsing and go straight to loadPage.
                    if (info.getDocument() == null && html != null)
                    {
                        // These three private-use characters are replaced by spaces before
                        // parsing. The page number passed to the parser comes from the page info,
                        // not from nextIndex.
                        html = html.replaceAll("[\\ue618\\ue011\\ue10b]", " ");
                        content = HtmlViewer.getIntance().parseHtmlDocument(html, HtmlParseType.PARSE_MEB_BOOK, true, info.getPageNumber(), configuration);
                        cacheLoader.cacheDocument(currentChapter.getChapterId(), info.getPageId(), content, (readerMode == SyncTask.ONLINE), chapterRequester);
                        info.setDocument(content);
                    }
                    return cacheLoader.loadPage(currentChapter, nextIndex);
                }
            }
            else if (cachedRsp != null || pendingChapterInfo != null)
            {
                ChapterInfo2Rsp cache = (cachedRsp != null ? cachedRsp : pendingChapterInfo);
                String chapterId = currentChapter.getNextChapterId();
                
                if (chapterId != null && chapterId.equalsIgnoreCase(cache.getChapterId()))
                {
                    ChapterInfo2Rsp_PageInfo info = cache.getPage(0);
                    
                    if (info != null)
                    {
                        String content = cache.getStyle();
                        try
                        {
                            if (readerMode != SyncTask.ONLINE)
                            {
                                if(cache.getVersion() == null || Integer.parseInt(cache.getVersion()) < 2)
                                {
                                    configuration = content;
                                }
                            }
                            else
                            {
                                if(cache.getVersion() != null && Integer.parseInt(cache.getVersion()) < 2)
                                {
                                    configuration = content;
                                }
                            }
                           
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            configuration = content;
                        }
                        
                        HtmlDocumentRsp document = null;
                        String html = info.getHtml();
                        if (info.getDocument() == null && html != null)
                        {
                            html = html.replaceAll("[\\ue618\\ue011\\ue10b]", " ");
                            // The first page of the next chapter is always parsed as page number
                            // 0.
                            document = HtmlViewer.getIntance().parseHtmlDocument(html, HtmlParseType.PARSE_MEB_BOOK, true, 0, configuration);
                            cacheLoader.cacheDocument(cache.getChapterId(), info.getPageId(), document, (readerMode == SyncTask.ONLINE), chapterRequester);
                            info.setDocument(document);
                        }
                        return cacheLoader.loadPage(cache, 0);
                    }
                }
            }
        }
        
        // Returns null when the loader or chapter is missing, when no page follows, or when no
        // matching prefetched chapter is held.
        return null;
    }
    
}
