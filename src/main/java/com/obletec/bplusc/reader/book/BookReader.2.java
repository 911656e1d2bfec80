package com.obletec.bplusc.reader.book;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.LocalFileUtil;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.database.BookshelfDao;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.presenter.model.AddUserBookMarkRsp;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.reader.BookMarkManager;
import com.obletec.bplusc.reader.ChapterListViewBook;
import com.obletec.bplusc.reader.ReaderAction;
import com.obletec.bplusc.reader.ReaderCallback;
import com.obletec.bplusc.reader.ScrollLayout;
import com.obletec.bplusc.reader.TTSMoreView;
import com.obletec.bplusc.reader.TtsNotification;
import com.obletec.bplusc.reader.book.booknote.BookNoteManager;
import com.obletec.bplusc.reader.listeningbook.ListeningBookHelper;
import com.obletec.bplusc.reader.recentlyread.RecentReadManager;
import com.obletec.bplusc.reader.widget.BookFlipAnimationLayout;
import com.obletec.bplusc.settings.BrightnessSettings;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.view.LoadingDialog;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.neusoft.reader.ui.pageflip.PageFlipManager;
import com.neusoft.reader.ui.pageflip.PageFlipType;
import com.neusoft.reader.ui.pageflip.PageFlipWidget;
import com.norvovik.client.R;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

public class BookReader extends CMActivity implements View.OnClickListener, ReaderCallback {
    public static BookReader instance = null;
    public static String contentId = null;
    public static String chapterId = null;
    public static String bookName = null;
    public static String appTag = sPackageName;
    private ChapterInfo2Rsp chapterInfo;
    ChapterInfo2Rsp currentChapter;
    ChapterInfo2Rsp cachedChapter;
    String lastChapterName;
    String nextChapterName;
    ReaderTask readerTask;
    float flipProgress;
    ReaderDisplaySettingView displaySettingView;
    ReaderLightSettingView lightSettingView;
    TTSMoreView ttsMoreView;
    boolean ttsStarted;
    // 10 或 11，对应两种本地语音资源
    private int voiceType;
    int speechSpeed;
    private String pageId;
    private String blockId;
    DisplayMetrics displayMetrics;
    PageFlipWidget pageFlipWidget;
    /** 显示内容和刷新相关的View */
    ContentDisplayView contentDisplayView;
    /** 显示书签内容的总View */
    PullAddBookMarkView bookmarkView;
    private BookMarkManager bookMarkManager;
    String currentChapterName;
    Context context;
    SpeechSynthesizer speechSynthesizer;
    private String bookInfoStr;
    int colorScheme;
    int displayMode;
    float lineSpacing;
    float paragraphSpacing;
    float verticalSpace;
    float horizontalSpace;
    int dayFontColor;
    int dayBackgroundColor;
    int nightFontColor;
    int nightBackgroundColor;
    int themeIndex;
    private int brightness;
    private int fontSize;
    private AddUserBookMarkRsp bookmarkRsp;
    /** 界面底部显示工具条的面板 */
    ScrollLayout readerBottomBar;
    ChapterListViewBook chapterListView;
    private boolean isRestored;
    boolean finished;
    private RecentReadManager recentReadManager;
    private ArrayList bookIdList;
    private ArrayList bookMarkList;
    private ArrayList chapterList;
    private boolean isPageReady;
    private int[] bookshelfLocation;
    private boolean fromBookshelf;
    private NoteManager noteManager;
    private BookNoteManager bookNoteManager;
    List bookNotes;
    boolean bookNoteShown;
    private boolean nightMode;
    boolean ttsPlaying;
    /** 阅读器工具条 */
    public ReaderToolsBar toolsBar;
    private boolean bookStoreViewFlag = false;
    private boolean chapterLoading = false;
    private boolean downloadFlag = false;
    private boolean hasSubscribeChapter = false;
    private String subscribePrice = null;
    public boolean autoPlay = false;
    private boolean comeFromOffline = false;
    boolean flipAnimation = false;
    /* 加载等待Dialog */
    LoadingDialog loadingDialog = null;
    /* 翻页动画层 */
    BookFlipAnimationLayout flipLayout = null;
    protected Thread loadThread = null;
    String bigLogoUrl = null;// 图书大logo
    private String smallLogoUrl = null;
    String fascicleId = null;// 期刊号
    String chargeMode = null;// 计费方式
    private String productId = null;// 产品id
    private String fetchRemainingFlag = "1";// 拉取该书剩余章节的标志，1为拉取。0为不拉取
    String chapterOffsetIndex = "0";
    String authorName = null;// 作者名
    private LinkedList historyList = new LinkedList<>();
    private ChapterInfo2Rsp lastChapter = null;
    private LinkedList chapterCache = new LinkedList<>();
    LinkedList pendingChapterIds = new LinkedList<>();
    private LinkedList bookmarkCache = new LinkedList<>();
    Hashtable pageCache = new Hashtable<>();
    private String catalogId = null;
    boolean ttsPaused = false;
    // 本地语音资源缺失且无网络时为true
    boolean ttsResourceMissing = false;
    boolean firstLoad = true;
    String logTag = "BookReader";
    String displayChapterId;
    int chapterOffset;
    int charOffset;
    int chapterPosition;
    private GestureDetector gestureDetector;
    private boolean doubleTapEnabled;
    boolean menuShown;
    SyncPhase readState;
    private boolean isLastPage;
    boolean chapterListShown;
    List bookshelfBooks;
    private String fontFamily;
    boolean contentLoaded;
    int highlightIndex;
    private boolean isFontReady;
    private Boolean fromDetailFlag;
    Boolean ttsFlag;
    private Boolean fromBookshelfTrackFlag;
    private Boolean fromDownloadNotice;
    boolean forceReload;
    boolean chapterListReady;
    private boolean isSyncing;
    private boolean isPreset;
    boolean dataWaiting;
    private boolean intentParsed;
    private boolean activityAlive;
    private BookReaderFloatingManager floatingManager;
    boolean isSpeakingPending;
    private SynthesizerListener speechListener;
    GestureDetector.OnGestureListener gestureListener;
    private BroadcastReceiver notificationReceiver;
    boolean hasSpokenOnce;
    private BroadcastReceiver authReceiver;
    Handler bookHandler;

    /**
     * Speaks one block of text. Empty content does not speak; it marks speech as pending and flips
     * forward so the next page can supply text. The local engine is used only when local resources
     * are not flagged missing and the local engine is ready; otherwise the cloud engine is used. A
     * non-zero startSpeaking code is shown to the user as a toast.
     */
    protected void speakText(String content) {
        highlightIndex = -1;
        if (speechSynthesizer != null) {
            isSpeakingPending = false;
            if (!TextUtils.isEmpty(content)) {
                Logger.info("TTSPlayer",
                        "BookReader.mSynListener.playText(), setSpeed=" + String.valueOf(speechSpeed));
                Logger.info("TTSPlayer", "BookReader.mSynListener.playText(), content=" + content);
                // Speed and voice are set before startSpeaking, so a change made while paused
                // takes effect on the next block.
                speechSynthesizer.setParameter("spd", String.valueOf(speechSpeed));
                if (ttsMoreView != null) {
                    ttsPlaying = true;
                    ttsMoreView.updatePlayStatus(true, ttsPlaying, ttsStarted);
                }
                speechSynthesizer.setParameter("voice_name", getVoiceName());
                if (!ttsResourceMissing && isLocalEngineReady()) {
                    speechSynthesizer.setParameter("engine_type", "local");
                    speechSynthesizer.setParameter("book_type", getResources().getString(R.string.tts_novel_type));
                    speechSynthesizer.setParameter("book_title", bookName);
                    AppConfig.buildBookQuery(bookName, getResources().getString(R.string.tts_novel_type));
                    int code = speechSynthesizer.startSpeaking(content, speechListener);
                    if (code != 0) {
                        Toast.makeText(this, "语音合成失败,错误码: " + code, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    speechSynthesizer.setParameter("engine_type", "cloud");
                    speechSynthesizer.setParameter("book_type", getResources().getString(R.string.tts_novel_type));
                    speechSynthesizer.setParameter("book_title", bookName);
                    AppConfig.buildBookQuery(bookName, getResources().getString(R.string.tts_novel_type));
                    int code = speechSynthesizer.startSpeaking(content, speechListener);
                    if (code != 0) {
                        Toast.makeText(this, "语音合成失败,错误码: " + code, Toast.LENGTH_SHORT).show();
                    }
                }
                TtsNotification.getInstance(instance).show();

                ttsStarted = true;
                ttsPaused = false;
                saveVoiceConfig();
                // 首次播放不激活听书助手
                if (hasSpokenOnce) {
                    ListeningBookHelper.getInstance(getApplicationContext()).setActive(true);
                } else {
                    hasSpokenOnce = true;
                }
            } else {
                isSpeakingPending = true;
                flipForward();
            }
        }
    }

    private void initDisplayMetrics() {
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The screen size is passed on for use in HTTP requests.
        HttpUtils.saveScreenResolution(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents flagged FromNotice are ignored entirely, so the current intent and reading state
        // stay as they are.
        if (!intent.getBooleanExtra("FromNotice", false)) {
            setIntent(intent);

            if (noteManager != null) {
                noteManager.dismiss();
            }

            // The reader and bottom bar are reset only when parseIntentData reports a real change.
            // firstLoad and the bookmark button are refreshed in either case.
            if (parseIntentData()) {
                resetReader();
                if (readerBottomBar != null) {
                    readerBottomBar.resetPage();
                }
            }

            firstLoad = true;
            refreshBookmarkButton();
        }
    }

    /**
     * The bookmark button shows as set if the book is in the shelf database, in the loaded shelf
     * list, or exists as a local file.
     */
    final void refreshBookmarkButton() {
        if (null != toolsBar && null != toolsBar.titleBar && contentId != null) {
            if (!BookshelfDao.getInstance().isBookInShelf(contentId)
                    && (null == bookshelfBooks || null == contentId || !bookshelfBooks.contains(contentId))
                    && !LocalFileUtil.isContentExists(this, contentId)) {
                toolsBar.titleBar.setBookmarkState(false);
            } else {
                toolsBar.titleBar.setBookmarkState(true);
            }
            toolsBar.removeTitleMode(ReaderAction.BOOKMARKBUTTON);
        }
    }

    private boolean parseIntentData() {
        // The old book, fascicle and chapter ids are captured before the intent overwrites them,
        // because the comparison below needs both old and new values.
        String oldContentId = contentId;
        String oldFascicleId = fascicleId;
        String oldChapterId;
        if (currentChapter == null) {
            oldChapterId = displayChapterId;
        } else {
            oldChapterId = currentChapter.getChapterId();
        }
        Intent intent = getIntent();

        contentId = intent.getStringExtra("CONTENT_ID_TAG");
        fascicleId = intent.getStringExtra("FASCICLE_ID_TAG");
        fromDetailFlag = intent.getBooleanExtra("TAG_FROM_DETAIL_FORTRACK", false);
        ttsFlag = intent.getBooleanExtra("TTS", false);
        fromBookshelfTrackFlag = intent.getBooleanExtra("TAG_FROM_BOOKSHELF_FROTRACK", false);
        fromDownloadNotice = intent.getBooleanExtra("COME_FROM_DOWNLOADCOMPLETEDNOTICE", false);
        displayChapterId = intent.getStringExtra("CHAPTER_ID_TAG");
        chapterId = displayChapterId;
        charOffset = intent.getIntExtra("CHAPTER_NUM_TAG", 0);
        authorName = intent.getStringExtra("AUTHOR_NAME_TAG");
        // An offset of 0 from a download-complete notice means "no position given", so the last
        // read offset is used instead.
        if (charOffset == 0 && fromDownloadNotice) {
            charOffset = getLastReadOffset();
        }
        // A negative offset from the intent is clamped to the chapter start, e.g. -5 becomes 0.
        charOffset = charOffset < 0 ? 0 : charOffset;

        // Same book, and the old fascicle is either null or equal: this counts as a reopen. It
        // returns false (no reset) unless forceReload is set or the chapter id differs. A null old
        // fascicle matches any new one.
        if (oldContentId != null && oldContentId.equals(contentId)
                && (oldFascicleId == null || oldFascicleId.equals(fascicleId))) {
            // forceReload is consumed here, so it only forces one reload.
            if (forceReload) {
                forceReload = false;
            } else if ((displayChapterId != null && displayChapterId.equals(oldChapterId))
                    || (displayChapterId == null && oldChapterId == null)) {
                // 同一本书的同一章节，无需重新加载
                return false;
            }
        } else {
            bookName = intent.getStringExtra("BOOKNAME_TAG");
            bigLogoUrl = intent.getStringExtra("BIG_LOGO_TAG");
            smallLogoUrl = intent.getStringExtra("SMALL_LOGO_TAG");

            isPreset = intent.getBooleanExtra("IS_PRESET", false);
            fromBookshelf = intent.getBooleanExtra("from_bookshelf", false);
            bookshelfLocation = intent.getIntArrayExtra("bookshelf_item_location");

            // Speech and the timer are stopped before chapter state is cleared, so playback never
            // refers to a chapter that has just been nulled.
            stopSpeech();
            stopTimer();

            readState = SyncPhase.EInit;
            chapterLoading = false;
            hasSubscribeChapter = false;
            subscribePrice = null;
            chapterInfo = null;
            currentChapter = null;
            cachedChapter = null;
            lastChapter = null;
            bookmarkCache.clear();
            pendingChapterIds.clear();
            chapterCache.clear();
            pageCache.clear();

            prepareLocalFile();
            refreshBookMarks();

            // 不同作品或不同期刊，重置参数
            if ((oldFascicleId != null && !oldFascicleId.equals(fascicleId))
                    || (oldContentId != null && !oldContentId.equals(contentId))) {
                bookInfoStr = null;
            }

            // 换书时重建章节列表
            if (oldContentId != null && !oldContentId.equals(contentId) && chapterListView != null) {
                chapterListShown = false;
                chapterListReady = false;
                recentReadManager = null;

                if (bookIdList != null) {
                    bookIdList.clear();
                }
                if (bookMarkList != null) {
                    bookMarkList.clear();
                }
                if (chapterList != null) {
                    chapterList.clear();
                }

                readerBottomBar.removeView(chapterListView);
                readerBottomBar.removeView(bookmarkView);

                chapterListView.destroy();
                chapterListView = new ChapterListViewBook(this);
                readerBottomBar.addView(chapterListView);

                int mode = AppSettings.getDisplayMode();
                if (!AppSettings.isNightMode()) {
                    chapterListView.setTheme2(mode);
                } else {
                    // In night mode the list always uses theme 5, whatever display mode is stored.
                    chapterListView.setTheme2(5);
                }

                readerBottomBar.addView(bookmarkView);
                chapterListView.setNightMode(AppSettings.isNightMode());

                if (bookNoteManager != null) {
                    bookNoteManager.release();
                    bookNoteManager = null;
                    bookNoteShown = false;
                }
                bookNotes = null;
            }

            forceReload = false;
            contentLoaded = false;
        }
        // The fields below are read on every parse, including a reopen of the same chapter that
        // has forceReload set.
        isFontReady = false;
        productId = intent.getStringExtra("ProductId");
        catalogId = intent.getStringExtra("CATALOG_ID_FLAG");
        chargeMode = intent.getStringExtra("CHARGEMODE");
        downloadFlag = intent.getBooleanExtra("DOWNLOAD_FLAG", false);
        comeFromOffline = intent.getBooleanExtra("COME_FROM_OFFLINE", false);
        bookStoreViewFlag = intent.getBooleanExtra("BSVIEW_FLAG", false);
        pageId = intent.getStringExtra("PAGE_ID_TAG");
        blockId = intent.getStringExtra("BLOCK_ID_TAG");
        intentParsed = true;
        flipAnimation = intent.getBooleanExtra("FLIP_ANIMATION", false);
        // An empty or missing page id defaults to "-99" and a block id to "-1", so these are never
        // null after parsing.
        if (null == pageId || pageId.equals("")) {
            pageId = "-99";
        }
        if (null == blockId || blockId.equals("")) {
            blockId = "-1";
        }

        // Any running speech is stopped on every accepted intent, even for the same book, and
        // ttsStarted is reset below.
        if (null != speechSynthesizer) {
            Logger.debug("zc_1", "998...stopSpeaking()");
            speechSynthesizer.stopSpeaking();
            TtsNotification.hideNotification();
        }
        // Every new parse resets the chapter position to chapterOffset -2 and chapterPosition 1.
        chapterOffset = -2;
        chapterPosition = 1;
        ttsStarted = false;
        TtsNotification.getInstance(this).updateTitle(bookName);
        Logger.debug(logTag, "BookReader.getIntentData() entered: mContentID=" + contentId + ", mToDisplayChapterID="
                + displayChapterId + ", mCharacterOffset=" + charOffset);

        return true;
    }

    private void initViews() {
        floatingManager = (BookReaderFloatingManager) bookmarkView.findViewById(R.id.floating_notice);
        floatingManager.setVisibility(View.GONE);
        colorScheme = AppSettings.getColorScheme();
        displayMode = AppSettings.getDisplayMode();
        lineSpacing = AppSettings.getLineSpacing();
        paragraphSpacing = AppSettings.getParagraphSpacing();
        // 未保存过行距、段距时按默认值补齐
        if (lineSpacing == -1.0F) {
            lineSpacing = 1.34F;
        } else if (paragraphSpacing == -1.0F) {
            if (lineSpacing == 1.0F) {
                lineSpacing = 1.14F;
            } else if (lineSpacing == 1.5F) {
                lineSpacing = 1.54F;
            } else {
                lineSpacing = 1.34F;
            }
        }
        // Since line spacing was remapped above to 1.14, 1.54 or 1.34 whenever paragraph spacing
        // is -1, it is never 1.0 or 1.5 at this point, so a missing paragraph spacing ends as 0.4.
        if (paragraphSpacing == -1.0F) {
            if (lineSpacing == 1.0F) {
                paragraphSpacing = 0.2F;
            } else if (lineSpacing == 1.5F) {
                paragraphSpacing = 0.6F;
            } else {
                paragraphSpacing = 0.4F;
            }
        }
        verticalSpace = AppSettings.getVerticalSpace();
        // A stored -1 for margins or colours falls back to the resource or theme default.
        if (verticalSpace == -1.0F) {
            verticalSpace = context.getResources().getDimension(R.dimen.reader_common_vertical_space);
        }
        horizontalSpace = AppSettings.getHorizontalSpace();
        if (horizontalSpace == -1.0F) {
            horizontalSpace = context.getResources().getDimension(R.dimen.reader_common_horizontal_space);
        }
        dayFontColor = AppSettings.getDayFontColor();
        if (dayFontColor == -1) {
            dayFontColor = ReaderColors.getDefaultColor(context, 0);
        }
        dayBackgroundColor = AppSettings.getDayBackgroundColor();
        if (dayBackgroundColor == -1) {
            dayBackgroundColor = ReaderColors.getDefaultColor(context, 1);
        }
        nightFontColor = AppSettings.getNightFontColor();
        if (nightFontColor == -1) {
            nightFontColor = ReaderColors.getDefaultColor(context, 2);
        }
        nightBackgroundColor = AppSettings.getNightBackgroundColor();
        if (nightBackgroundColor == -1) {
            nightBackgroundColor = ReaderColors.getDefaultColor(context, 3);
        }
        themeIndex = AppSettings.getThemeIndex();
        brightness = AppSettings.getBrightness();
        fontSize = AppSettings.getFontSize();
        nightMode = AppSettings.isNightMode();
        loadingDialog = new LoadingDialog(this, false, false);
        loadingDialog.setMessage(getString(R.string.loading_inprocess));
        loadingDialog.setCancelable(true);
        if (loadingDialog.getDialog() != null) {
            loadingDialog.getDialog().setCanceledOnTouchOutside(false);
        }
        loadingDialog.setCancelListener(new LoadingCancelListener(this));
        loadingDialog.setKeyListener(new LoadingKeyListener(this));
        flipLayout = new BookFlipAnimationLayout(this, true);
        contentDisplayView.addView(flipLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Without the flip animation the layer is prepared for use. With it, the layer is hidden
        // and its resources are released.
        if (!flipAnimation) {
            flipLayout.prepare();
        } else {
            flipLayout.setVisibility(View.GONE);
            flipLayout.reset();
            flipLayout.recycle();
        }
        pageFlipWidget.getViewTreeObserver().addOnGlobalLayoutListener(new FlipWidgetLayoutListener(this));
        gestureDetector = new GestureDetector(this, gestureListener);
        applyNightMode(nightMode);
        applyReaderSettings();
    }

    /**
     * Only acts while waiting for data. With no current chapter, it falls back to the cached
     * chapter; if there is none, reading stops and the activity finishes.
     */
    final void checkWaitingData() {
        if (readState == SyncPhase.EWaitingData) {
            if (currentChapter == null) {
                if (cachedChapter != null) {
                    readState = SyncPhase.EIdle;
                    currentChapter = cachedChapter;
                    cachedChapter = null;
                    displayChapterId = null;
                } else {
                    readState = SyncPhase.EStop;
                    finish();
                }
            } else {
                readState = SyncPhase.EIdle;
            }

            if (isSyncing) {
                isSyncing = false;
            }

            if (dataWaiting) {
                dataWaiting = false;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug(logTag, "BookReader.onResume() entered!");

        finishLocalReader();
        FontManager.getInstance().setFontPath("/sdcard/com.norvovik.client/Fonts/");

        if (displaySettingView != null) {
            displaySettingView.applyFont(FontManager.getInstance().getCurrentFont());
        }
        fontSize = AppSettings.getFontSize();
        contentDisplayView.refreshLayout();

        toolsBar.onShow();
        toolsBar.setStatusBarVisible(!AppSettings.isFullScreen());

        // Brightness is restored only when TTS is available; otherwise the font size buttons are
        // re-evaluated.
        isRestored = isTtsAvailable();
        if (isRestored) {
            restoreScreenBrightness();
        } else if (displaySettingView != null) {
            adjustFontSizeButtons();
        }

        if (displaySettingView != null && !isFontAvailable(fontFamily)) {
            displaySettingView.refreshView();
        }

        if (readerBottomBar != null) {
            readerBottomBar.clampToEdge();
        }

        if (lightSettingView != null) {
            lightSettingView.refresh();
        }

        checkWifiUpdate();

        if (floatingManager != null) {
            floatingManager.refreshState();
        }

        checkSettingsChanged();
        checkTtsResource();
    }

    // 当前语音对应的本地资源缺失时，改用在线语音或其他本地语音
    private void checkTtsResource() {
        if (!ttsResourceMissing) {
            boolean maleExists = PluginUtils.isMaleTtsResourceExists();
            boolean femaleExists = PluginUtils.isFemaleTtsResourceExists();
            if (((voiceType == 11 && !maleExists) || (voiceType == 10 && !femaleExists)) && ttsStarted) {
                if (!maleExists && !femaleExists) {
                    if (NetworkManager.getInstance().isNetworkAvailable()) {
                        switchVoiceSource(true);
                    } else {
                        ttsResourceMissing = true;
                        initSynthesizer(false);
                    }
                } else {
                    updateTtsAuth();
                }
            }
            saveVoiceConfig();
        }
    }

    /**
     * Keeps the current voice type if its resource exists, otherwise takes the one that exists,
     * e.g. type 11 with no male resource becomes 10. The synthesizer is then re-initialised with
     * the chosen voice.
     */
    private void updateTtsAuth() {
        if (ttsStarted) {
            boolean maleExists = PluginUtils.isMaleTtsResourceExists();
            boolean femaleExists = PluginUtils.isFemaleTtsResourceExists();
            if (maleExists || femaleExists) {
                ttsResourceMissing = false;
                if (voiceType == 11 && maleExists) {
                    voiceType = 11;
                } else if (voiceType == 10 && femaleExists) {
                    voiceType = 10;
                } else if (!maleExists) {
                    voiceType = 10;
                } else {
                    voiceType = 11;
                }
                initSynthesizer(false);
            }
        }
    }

    private void checkSettingsChanged() {
        String newFontFamily = AppSettings.getFontFamily();
        int newColorScheme = AppSettings.getColorScheme();
        // When fontFamily is still null, equalsIgnoreCase returns false, so the first check treats
        // the font as changed.
        boolean fontChanged = !newFontFamily.equalsIgnoreCase(fontFamily);
        boolean schemeChanged = colorScheme != newColorScheme;
        boolean nightModeChanged = false;

        boolean newNightMode = AppSettings.isNightMode();
        if (newNightMode != nightMode) {
            nightModeChanged = true;
        }

        if (nightModeChanged) {
            nightMode = newNightMode;
            applyNightMode(nightMode);
        }

        if (schemeChanged) {
            applyColorScheme(newColorScheme);
            contentDisplayView.applyTheme(contentDisplayView.pageTheme);
            chapterListView.setTheme2(contentDisplayView.pageTheme);
        }

        if (fontChanged) {
            // Laid-out pages depend on the font, so cached pages must be dropped before
            // re-rendering.
            if (pageCache != null) {
                pageCache.clear();
            }
            fontFamily = newFontFamily;
            if (contentDisplayView != null) {
                contentDisplayView.setFontFamily(newFontFamily);
            }
        }
        // Only one refresh runs, in this order: font change, then night mode, then colour scheme.
        // Each runs only once content has loaded.
        if (fontChanged && contentLoaded) {
            refreshCurrentPage();
        } else if (nightModeChanged && contentLoaded) {
            relayoutPages();
        } else if (schemeChanged && contentLoaded && PageFlipManager.getInstance() != null) {
            contentDisplayView.setCurrentPage(PageFlipManager.getInstance().getPage(PageFlipType.CUR_PAGE), true);
            fillNextPage(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Bookmark and progress are saved before syncing, so the sync sends the latest position.
        saveBookmark(true);
        saveReadingProgress();
        syncBookMarks();
        if (pageFlipWidget != null) {
            pageFlipWidget.pause();
        }
        // A book that is already on the shelf (in the database or the in-memory list) is re-added
        // when the last page was reached and the page is not ready.
        if (((contentId != null && BookshelfDao.getInstance().isBookInShelf(contentId))
                || (null != bookshelfBooks && null != contentId && bookshelfBooks.contains(contentId)))
                && isLastPage && !isPageReady) {
            addToBookShelf(false);
        }
    }

    @Override
    public void finish() {
        super.finish();
        finished = true;
        activityAlive = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Writes back the stored brightness so the reader's own brightness does not outlive it.
        BrightnessSettings.setBrightness(this, BrightnessSettings.getBrightness(this));

        ListeningBookHelper.getInstance(getApplicationContext()).release();
        clear();

        unregisterReceiver(notificationReceiver);
        unregisterReceiver(authReceiver);

        bookHandler = null;
        authReceiver = null;
        notificationReceiver = null;

        System.gc();
        if (floatingManager != null) {
            floatingManager.unregisterUpdateReceiver();
        }

        // The static instance is cleared only if it still points to this activity, so a newer
        // reader's instance is not lost.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 10 results: 1 means the reservation was cancelled, 2 that it succeeded (with an
        // optional price), and 3 an error that closes the reader. Result 5 for request 0 closes
        // the reader.
        switch (resultCode) {
            case 1:
                if (requestCode == 10) {
                    chapterLoading = false;
                    Logger.debug(logTag,
                            "BookReader.onActivityResult(), back from ChapterProductInfoActivtiy reserve canceled");

                    // With no chapter shown, the reader returns to the chapter cached before the
                    // reservation. If there is none, it finishes.
                    if (currentChapter == null) {
                        if (cachedChapter != null) {
                            // 预约取消，回退到预约之前的章节
                            currentChapter = cachedChapter;
                            cachedChapter = null;
                            displayChapterId = null;
                            break;
                        }
                        finish();
                        break;
                    }
                    pendingChapterIds.clear();
                    chapterCache.clear();
                    hideProgressDialog();
                    displayChapterId = null;
                    readState = SyncPhase.EIdle;
                    if (chapterListView != null) {
                        chapterListView.setPendingChapter(currentChapter.getChapterId(), currentChapter.orderNum);
                    }
                }
                break;
            case 2:
                if (requestCode == 10) {
                    chapterLoading = false;
                    hasSubscribeChapter = true;
                    if (data != null) {
                        subscribePrice = data.getStringExtra("PRODUCT_PRICE");
                    }

                    Logger.debug(logTag,
                            "BookReader.onActivityResult(), back from ChapterProductInfoActivtiy reserve succeed, mSubscribePrice ="
                            + subscribePrice);
                }
                break;
            case 3:
                if (requestCode == 10) {
                    chapterLoading = false;
                    Logger.debug(logTag,
                            "BookReader.onActivityResult(), back from ChapterProductInfoActivtiy reserve error");
                    finish();
                }
                break;
            case 5:
                if (requestCode == 0) {
                    closeReader();
                }
                break;
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
