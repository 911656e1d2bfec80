/*
 * Opens a local txt, umd or epub file in a full-screen activity, pages through it with a page-flip
 * widget, and can read it aloud through the speech SDK's SpeechSynthesizer. onCreate builds the
 * view tree, reads the launching intent and loads the saved settings. A PageDataProvider, built by
 * initHtmlController, returns ReaderPage objects; the navigation methods store each one in
 * currentPage and then call updatePageDisplay, which redraws the page, refreshes the toolbar,
 * chapter list and notification, and restarts speech on the new page. Settings changes go through
 * AppSettings and are shown again by refreshPageContent (re-pagination) or relayoutPages (colours
 * only). Only one reader is kept in the static instance, and clear() releases the book, the speech
 * engine and the views when the activity is destroyed.
 */
package com.obletec.bplusc.reader.localbook;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.app.LoadingDialog;
import com.obletec.bplusc.bookshelf.BookshelfDbManager;
import com.obletec.bplusc.bookshelf.LocalFileUtil;
import com.obletec.bplusc.bookshelf.preset.PresetFullBookDialog;
import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.BookmarkDao;
import com.obletec.bplusc.database.model.ContentInfo;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.plugin.FontManagement;
import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.plugin.TTSManagement;
import com.obletec.bplusc.reader.ReaderThemeHelper;
import com.obletec.bplusc.reader.BrightnessCheckedListener;
import com.obletec.bplusc.reader.TtsStateListener;
import com.obletec.bplusc.reader.EyeProtectClickListener;
import com.obletec.bplusc.reader.HeadSetPlugListenner;
import com.obletec.bplusc.reader.ReaderAction;
import com.obletec.bplusc.reader.ReaderCallback;
import com.obletec.bplusc.reader.book.ReaderSettingsListener;
import com.obletec.bplusc.reader.ScrollLayout;
import com.obletec.bplusc.reader.TTSMoreView;
import com.obletec.bplusc.reader.TtsNotification;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.book.ContentDisplayListener;
import com.obletec.bplusc.reader.book.ContentDisplayView;
import com.obletec.bplusc.reader.book.DisplaySettingListener;
import com.obletec.bplusc.reader.book.FontManager;
import com.obletec.bplusc.reader.book.PageContentView;
import com.obletec.bplusc.reader.book.PageStyleUtil;
import com.obletec.bplusc.reader.book.ProgressCallback;
import com.obletec.bplusc.reader.book.PullAddBookMarkView;
import com.obletec.bplusc.reader.book.ReaderBookmarkHelper;
import com.obletec.bplusc.reader.book.ReaderBookmarkListener;
import com.obletec.bplusc.reader.book.ReaderDisplaySettingView;
import com.obletec.bplusc.reader.book.ReaderLightSettingView;
import com.obletec.bplusc.reader.book.ReaderProgressView;
import com.obletec.bplusc.reader.book.ReaderToolsBar;
import com.obletec.bplusc.reader.book.SpaceChangeListener;
import com.obletec.bplusc.reader.book.TtsFirstReadDialog;
import com.obletec.bplusc.reader.book.UserDefinedFormatView;
import com.obletec.bplusc.reader.settings.ReaderSettings;
import com.obletec.bplusc.reader.listeningbook.ListeningBookCallback;
import com.obletec.bplusc.reader.listeningbook.ListeningBookHelper;
import com.obletec.bplusc.reader.listeningbook.ListeningBookListener;
import com.obletec.bplusc.reader.listeningbook.SleepTimer;
import com.obletec.bplusc.reader.page.ImagePage;
import com.obletec.bplusc.reader.page.ReaderPage;
import com.obletec.bplusc.reader.format.file.FileInfo;
import com.obletec.bplusc.reader.parse.Chapter;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.reader.widget.BookFlipAnimationLayout;
import com.obletec.bplusc.reader.widget.ReaderWidgetListener;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.BookOpenAnimation;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtils;
import com.obletec.bplusc.view.CenterMenuView;
import com.obletec.bplusc.view.ReaderPopupView;
import com.obletec.bplusc.view.ToolbarMenuConfig;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.Setting;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.cloud.util.ResourceUtil;
import com.neusoft.html.HtmlSelectView;
import com.neusoft.html.HtmlViewer;
import com.neusoft.reader.ui.pageflip.PageFlipAnimation;
import com.obletec.bplusc.reader.localbook.PageFlipListener;
import com.neusoft.reader.ui.pageflip.PageFlipManager;
import com.neusoft.reader.ui.pageflip.PageFlipPage;
import com.neusoft.reader.ui.pageflip.PageFlipType;
import com.neusoft.reader.ui.pageflip.PageFlipWidget;
import com.neusoft.reader.ui.pageflip.PageTurnListener;
import com.norvovik.client.R;

import java.io.File;
import java.util.List;

/**
 * 本地书阅读器，提供阅读最基本的接口，翻页，打开书籍，关闭书籍等
 */
public class LocalBookReader extends CMActivity implements ReaderCallback {

    /**
     * The reader created most recently. onCreate finishes any other instance, and onDestroy clears
     * the field only while it still points at itself, so destroying an older reader late leaves
     * the newer reference intact.
     */
    static LocalBookReader instance = null;

    /**
     * Intent extra keys read by getIntentData. The ACTION_* strings below are not intent actions:
     * they are compared with the EXTRA_FROM value to tell which screen opened the reader.
     */
    public static String EXTRA_FILE_PATH = "filePath";

    public static String EXTRA_FILE_NAME = "fileName";

    public static String EXTRA_CHAPTER_OFFSET = "chapterOffset";

    public static String EXTRA_CHAPTER_NAME = "chapterName";

    public static String EXTRA_CHAPTER_ID = "chapterID";

    public static String EXTRA_OFFSET_IN_CHAPTER = "offsetInChapter";

    public static String EXTRA_OFFSET_IN_TOTAL = "offsetInTotal";

    public static String EXTRA_BOOK_TYPE = "bookType";

    public static String EXTRA_START_CHAPTER_INDEX = "startChapterIndex";

    public static String EXTRA_HREF = "href";

    public static String EXTRA_TITLE = "title";

    public static String ACTION_LOCAL_FILE_IMPORT = "localFileImport";

    public static String ACTION_OFFLINE_OPERATION = "OfflineOperation";

    public static String ACTION_CHAPTER_LIST_BLOCK = "LocalBookChapterListBlock";

    public static String EXTRA_FROM = "from";

    public static int FLAG_ON = 1;

    public static int FLAG_OFF = 0;

    /**
     * Page view built in onCreate. It holds the flip layer and the PageContentView that is found
     * by id. clear() sets it to null, so code that runs after clear() must not use it.
     */
    ContentDisplayView contentView;

    /**
     * Pull-down view that wraps contentView and also holds the toolbar. Its bookmark state is set
     * from isPageMarked on each page change and set to true by addPageMark.
     */
    PullAddBookMarkView bookmarkView;

    /**
     * loadingDialog，用作书籍数据的加载显示
     */
    private Dialog loadingDialog;

    private CenterMenuView centerMenu;

    private ToolbarMenuConfig menuConfig;

    /**
     * Last measured size of scrollLayout. Both start at 0, so the first layout pass that
     * onLayoutChanged sees always counts as a size change and sets up the page size and the corner
     * regions.
     */
    private int viewWidth;
    private int viewHeight;

    DisplayMetrics displayMetrics;

    private GestureDetector gestureDetector;

    /**
     * The middle of the screen that lies between the four corner regions computed in
     * updateFlipRects.
     */
    Rect contentRect;

    /**
     * 文件路径
     */
    private String filePath;

    /**
     * Id of a preset book, taken from the intent. It is the key for the download record
     * (isTxtBook, showPresetBookDialog) and for the preset bookmark.
     */
    String contentId;

    /**
     * Position inside the opening chapter that is passed to PageDataProvider.open. getIntentData
     * sets it from savedOffset, with negative values raised to 0, and setPendingIntent sets it to
     * 0 before it opens a chapter picked in the list.
     */
    private int offsetInChapter;

    private int savedOffset;

    /**
     * 书籍页面数据提供者
     */
    PageDataProvider pageDataProvider;

    /**
     * The page on screen. Each navigation method replaces it, except the chapter jumps, which keep
     * the old page when the provider has no page past the first or last chapter.
     */
    ReaderPage currentPage;

    private Toast toast;

    /**
     * 目录返回的章节属性
     */
    private Chapter tocEntry;

    /**
     * 用来展示字体、主题等设置
     */
    ReaderDisplaySettingView displaySettingView;

    UserDefinedFormatView formatView;

    /**
     * 用来更新进度条显示
     */
    ReaderProgressView progressView;

    ReaderLightSettingView lightSettingView;

    /**
     * Flip animation mode 0 to 3, as mapped in setFlipAnimation. applyPreferenceChanges compares
     * it with the saved mode to detect a change made while the reader was paused.
     */
    int animMode;

    /**
     * 主题索引
     */
    int themeIndex;

    /**
     * 翻书控件
     */
    protected PageFlipWidget pageContent;

    int errorStep;

    private BroadcastReceiver audioFocusReceiver;

    ReaderBookmarkHelper bookmarkHelper;

    boolean progressPending;

    private String bookName;

    private String smallLogoUrl;

    private String bigLogoUrl;

    /**
     * The activity itself, set in onCreate so that helper views and resources can use it.
     */
    Context context;

    private HeadSetPlugListenner headsetListener;

    /**
     * Screen position of the bookshelf item that opened the book. exitReader passes it on for the
     * closing animation.
     */
    private int[] bookshelfLocation;

    private boolean fromBookshelf;

    /**
     * 定时退出
     */
    private SleepTimer sleepTimer;

    /**
     * 定时退出时间
     */
    private long timerDuration;

    /**
     * The timer choice that is running now. Choosing the same one again cancels the timer instead
     * of starting it again.
     */
    ReaderAction timerAction;

    /**
     * When true, onPause does not save the reading position.
     */
    private boolean skipOnPause;

    /**
     * Spacing as the page view uses it: line and paragraph spacing are multiples, and the vertical
     * and horizontal spaces are dimension values. initReaderSettings fills in defaults wherever
     * the stored value is -1.
     */
    float lineSpacing;

    float paragraphSpacing;

    float verticalSpace;

    float horizontalSpace;

    /**
     * Values for the custom format view. Indices 0 to 3 of UserDefinedFormatView.getDefaultSpace
     * are the defaults for line, paragraph, vertical and horizontal, used when the stored value is
     * -1; extraSpaceValue has no default.
     */
    int lineSpaceValue;
    int paragraphSpaceValue;
    int verticalSpaceValue;
    int horizontalSpaceValue;
    int extraSpaceValue;

    private int fontSize;

    /**
     * 亮度值
     */
    private int brightness;

    /**
     * Copy of the saved night-mode flag. applyPreferenceChanges compares it with AppSettings to
     * catch a change made on another screen.
     */
    boolean nightMode;

    /**
     * 目录列表控件
     */
    LocalBookChapterList chapterList;

    /**
     * Result of shouldRestoreBrightness, which always returns false, so onResume never calls
     * applyScreenBrightness.
     */
    private boolean restoreBrightness;

    /**
     * 专门用来区分阅读器关闭
     */
    boolean closing;

    /**
     * 用来展示TTS设置
     */
    TTSMoreView ttsMoreView;

    /**
     * Speech engine. It stays null until the first restartTts, and restartTts destroys and
     * recreates it each time the voice source or voice changes.
     */
    SpeechSynthesizer speechSynthesizer;

    /**
     * 用来标记TTS是否正在播放中
     */
    boolean ttsActive;

    /**
     * Selected voice: 0 to 9 are the cloud voices named in getVoiceName, 10 is the local female
     * voice and 11 the local male voice, as changeVoice maps them.
     */
    private int voiceIndex;

    /**
     * 用来标记TTS朗读的倍速
     */
    int ttsSpeed;

    /**
     * 用来标记已打开书籍的书名
     */
    private String bookTitle;

    private String coverPath;

    /**
     * 音量键开关
     */
    private boolean volumeKeysEnabled;

    /**
     * Set to true once speakText hands text to the engine; it is passed on to the speech panel's
     * play status.
     */
    boolean ttsStarted;

    ReaderDialog readerDialog;

    long lastTime;

    /**
     * 主布局控件
     */
    ScrollLayout scrollLayout;

    public ReaderPopupView popupView;

    /**
     * 阅读器工具栏
     */
    ReaderToolsBar toolsBar;

    /**
     * Fraction of the view height used as the height of each corner region; the corner width uses
     * twice this fraction of the view width (see updateFlipRects).
     */
    private final float sizeRatio = 0.167f;

    /**
     * Saved chapter reference from the book's database row. For epub it is a chapter href; for txt
     * and umd getIntentData parses it as a decimal chapter offset. Opening from a data URI resets
     * it to null.
     */
    private String savedHref = null;

    /**
     * 定义菜单中，需要自动跳转回上一项操作的状态
     */
    ReaderAction pendingAction = null;

    /**
     * 定义菜单中，当前跳转后的上一项操作
     */
    ReaderAction lastAction = null;

    /**
     * 字体名称
     */
    String fontName = "";

    /**
     * Flag passed to progressView.updateState each time the progress panel is refreshed.
     */
    boolean progressFlag = false;

    /**
     * 用来标记书籍加载结束
     */
    boolean contentLoaded = false;

    /**
     * true: 云端音源   false: 本地音源
     */
    boolean cloudVoice = true;

    boolean needReload = true;

    /**
     * 用来标记TTS的暂停和继续
     */
    boolean ttsPaused = false;

    /**
     * When set, the next updatePageDisplay skips all speech handling once and clears the flag.
     */
    boolean skipSpeak = false;

    /**
     * 用来标记从第几个字开始朗读，-1代表从头开始
     */
    int speakIndex = -1;

    boolean firstRun = true;

    /**
     * 用来标记是否从通知栏打开
     */
    private boolean fromNotice = false;

    /**
     * Which PageFlipManager page the page display draws into; it stays CUR_PAGE in this class.
     */
    PageFlipType flipType = PageFlipType.CUR_PAGE;

    /**
     * 用来标记是否为预置书籍
     */
    boolean presetBook = false;

    boolean refreshing = false;

    private Handler handler = new Handler();

    /**
     * Opening/loading layer added over the page; initReaderSettings prepares it and then hides it.
     */
    BookFlipAnimationLayout flipAnimationLayout = null;

    /**
     * Listener objects built with this reader at construction, before onCreate runs; each one
     * forwards its events to the package-private methods of this class. clear() sets several of
     * them to null.
     */
    private ContentDisplayListener contentListener = new ReaderContentListener(this);

    private ReaderThemeHelper bottomBarListener = new ReaderBottomBarListener(this);

    ProgressCallback progressCallback = new ReaderProgressCallback(this);

    ReaderSettingsListener settingsListener = new ReaderSettingsHandler(this);

    SpaceChangeListener spaceListener = new ReaderSpaceListener(this);

    DisplaySettingListener displaySettingListener = new ReaderDisplaySettingHandler(this);

    private PageFlipListener flipListener = new PageFlipListener(this);

    private PageTurnListener pageTurnListener = new ReaderPageTurnListener(this);

    GestureDetector.OnGestureListener gestureListener = new ReaderGestureListener(this);

    /**
     * Handles the four broadcasts added to the filter in onCreate; it is registered there and
     * unregistered in onDestroy after clear().
     */
    private BroadcastReceiver readerReceiver = new ReaderBroadcastReceiver(this);

    /**
     * 用来标记是否需要跳至下一页
     */
    private boolean ttsWaiting = false;

    /**
     * When true, speakText requests audio focus through ListeningBookHelper; when false, that one
     * request is skipped and the flag goes back to true.
     */
    boolean recordListening = true;

    BrightnessCheckedListener brightnessListener = new TtsBrightnessListener(this);

    int errorCount = 0;

    private SynthesizerListener synthListener = new TtsSynthesizerListener(this);

    private EyeProtectClickListener eyeProtectListener = new TtsEyeProtectListener(this);

    /**
     * Receives message 1, which sendErrorMessage posts 2 s later with an error code, and message
     * 3, which scheduleKeepAlive posts 15 s ahead and which every touch removes.
     */
    private Handler ttsHandler = new TtsHandler(this);

    private ListeningBookListener listeningListener = new ReaderListeningListener(this);

    TtsStateListener defaultSettingListener = new ReaderNotificationListener(this);

    private ReaderBookmarkListener bookmarkListener = new ReaderTtsTextListener(this);

    InitListener initListener = new ReaderInitListener(this);

    ReaderWidgetListener widgetListener = new ReaderWidgetHandler(this);

    private ListeningBookCallback listeningCallback = new ReaderSleepCallback(this);

    /**
     * Set by markPendingVoiceRestore while speech is playing, and cleared when saveVoiceSettings
     * records the voice and speed.
     */
    boolean ttsInterrupted = false;

    private String lastVoiceName = null;

    private String lastSpeed = null;

    private String lastTitle = null;

    /**
     * Set when the layout size changes while a page flip or a load is still running. The next
     * updatePageDisplay, or onLayoutChanged itself, then re-paginates through refreshIfNeeded.
     */
    boolean needRelayout = false;

    /** Page position of the read-aloud mark last drawn. */
    int lastOffset;

    /** Set when the read-aloud mark must be drawn again even at the same position. */
    boolean offsetDirty;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the online BookReader is finished before this reader
        // builds anything; only one reader activity stays open.
        finishOtherReader();
        super.onCreate(savedInstanceState);
        context = this;
        // Any speech notification left from an earlier reader is removed before this one starts.
        ContentDisplayView.init(this);
        TtsNotification.getInstance(this).destroy();

        // The no-title feature must be requested before setContentView, which is called further
        // down after the intent has been read.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        ColorUtil.init(getApplicationContext());

        // 主题无效或非夜间模式下为夜间主题时，恢复默认主题
        int theme = AppSettings.getTheme();
        if (!PageStyleUtil.isValidTheme(theme) || !AppSettings.isNightMode() && theme == 5) {
            AppSettings.setTheme(0);
            AppSettings.commit();
        }
        // 初始化ContentView
        contentView = new ContentDisplayView(context);
        contentView.setContentListener(contentListener);

        // The flip layer fills contentView (-1 is MATCH_PARENT for both width and height) and lies
        // above the page until initReaderSettings hides it.
        flipAnimationLayout = new BookFlipAnimationLayout(this, true);
        contentView.addView(flipAnimationLayout, new ViewGroup.LayoutParams(-1, -1));

        bookmarkView = new PullAddBookMarkView(this);
        bookmarkView.attachContentView(contentView);
        bookmarkView.setPageFlipListener(flipListener);
        bookmarkView.setPullBookMarkListener(new PullBookmarkListener(this));

        // The flip widget comes from contentView's layout. It is cast to PageContentView but kept
        // as a PageFlipWidget, and it reports page turns and flip states to the listeners here.
        pageContent = (PageContentView) contentView.findViewById(R.id.reader_pagecontentview);
        pageContent.setPageTurnListener(pageTurnListener);
        pageContent.setFlipStateListener(flipListener);

        // The ScrollLayout is as wide as the screen and holds the chapter list first and the page
        // (bookmarkView) second; dispatchTouchEvent decides on each touch-down whether it may
        // scroll.
        scrollLayout = new ScrollLayout(this, displayMetrics.widthPixels);
        chapterList = new LocalBookChapterList(context);
        scrollLayout.addView(chapterList);
        scrollLayout.addView(bookmarkView);

        // The toolbar starts invisible and sits inside bookmarkView, so it overlays the page
        // rather than taking screen space from it.
        toolsBar = new ReaderToolsBar(this);
        toolsBar.setVisibilityListener(bottomBarListener);
        toolsBar.setVisibility(View.INVISIBLE);

        bookmarkView.addView(toolsBar);

        scrollLayout.setPageListener(new ChapterListPageListener(this));

        if (instance != null && instance != this) {
            instance.finish();
        }
        instance = this;
        Logger.d("LocalBookReader", "LocalBookReader onCreate in!");
        AppSettings.init(this);
        // Passing null makes getIntentData read the activity's own intent. It must run before
        // initReaderSettings, which checks the extension of filePath to decide on repagination.
        getIntentData(null);
        setContentView(scrollLayout);
        initReaderSettings();

        // Four broadcasts are handled by ReaderBroadcastReceiver; registerReceiver here is matched
        // by unregisterReceiver in onDestroy.
        IntentFilter readerFilter = new IntentFilter();
        readerFilter.addAction("PLUGIN_UNZIP_COMPLETEDcom.norvovik.client");
        readerFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        readerFilter.addAction("action_preset_book_delcom.norvovik.client");
        readerFilter.addAction("PLAY_MEDIAPLAYERcom.norvovik.client");
        registerReceiver(readerReceiver, readerFilter);

        HtmlSelectView.DRAWMODE = HtmlSelectView.SelectDrawMode.CHARACTER_CONTAINER;
        // The speech utility is created before any synthesizer, since restartTts creates the
        // synthesizer later.
        initSpeechUtility();

        registerAudioFocusReceiver();

        // The helper supplies the text blocks that speech reads (prepare, getPageText,
        // getFullText, getNextBlock); its listener is one of the reader's listener objects.
        bookmarkHelper = new ReaderBookmarkHelper(this);
        bookmarkHelper.setListener(bookmarkListener);

        // 耳机热插拔监听
        initHeadsetListener();
        // Decides on cloud or local voice and the voice index before the speech panel is ever
        // shown.
        loadTtsSettings();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.d("LocalBookReader", "LocalBookReader onResume in!");

        // Fonts are reloaded from storage on every resume, so a font installed on the font
        // management screen is usable when the user comes back, and a selected font that is no
        // longer installed is reset.
        FontManager.getInstance().loadFonts("/sdcard/com.norvovik.client/Fonts/");
        if (displaySettingView != null) {
            displaySettingView.setFonts(FontManager.getInstance().getFonts());
        }
        brightness = AppSettings.getBrightness();
        contentView.resume();
        toolsBar.onShow();
        // shouldRestoreBrightness always returns false, so this always takes the second branch and
        // only the font-size buttons are updated, when the settings view exists.
        restoreBrightness = shouldRestoreBrightness();
        if (restoreBrightness) {
            applyScreenBrightness();
        } else if (displaySettingView != null) {
            adjustFontSizeButtons();
        }

        if (displaySettingView != null && !isFontAvailable(fontName)) {
            displaySettingView.resetFont();
        }

        if (scrollLayout != null) {
            scrollLayout.clampToEdge();
        }

        if (lightSettingView != null) {
            lightSettingView.refresh();
        }

        // Picks up font, flip mode and night mode changes made while this activity was paused.
        applyPreferenceChanges();

        // The local voice files may have been removed while the reader was paused.
        checkTtsNetwork();
    }

    /**
     * 本地音源所需的语音资源缺失时切换音源
     */
    private void checkTtsNetwork() {
        // Runs only for a local voice. The check is true when the selected local voice (11 male,
        // 10 female) has no resource file. While speaking: with neither file present it goes back
        // to the cloud voice (through switchVoiceSource when online, otherwise by setting the flag
        // and restarting); with one file present switchTtsEngine moves to it. The settings are
        // saved in every local case, even when nothing changed. Example: voice 11, male file
        // removed, female file present → switchTtsEngine picks 10 and restarts.
        if (!cloudVoice) {
            boolean maleExist = PluginUtils.isMaleTtsResourceExists();
            boolean femaleExist = PluginUtils.isFemaleTtsResourceExists();
            boolean checkFlag = (voiceIndex == 11 && !maleExist) ? true : (voiceIndex == 10 && !femaleExist) ? true : false;
            if (checkFlag && ttsActive) {
                if (!maleExist && !femaleExist) {
                    if (NetworkManager.getInstance().isNetworkAvailable()) {
                        switchVoiceSource(true);
                    } else {
                        cloudVoice = true;
                        restartTts(false);
                    }
                } else {
                    switchTtsEngine();
                }
            }
            saveTtsSettings();
        }
    }

    /**
     * Chooses a local voice whose resource file exists, keeping the current index when its file is
     * present. Example: index 11, male missing, female present → the two first tests fail and
     * !maleExist gives 10. Nothing happens when speech is inactive or neither file exists.
     */
    private void switchTtsEngine() {
        if (!ttsActive) {
            return;
        }
        boolean maleExist = PluginUtils.isMaleTtsResourceExists();
        boolean femaleExist = PluginUtils.isFemaleTtsResourceExists();
        if (maleExist || femaleExist) {
            cloudVoice = false;
            if (voiceIndex == 11 && maleExist) {
                voiceIndex = 11;
            } else if (voiceIndex == 10 && femaleExist) {
                voiceIndex = 10;
            } else {
                if (!maleExist) {
                    voiceIndex = 10;
                } else {
                    voiceIndex = 11;
                }
            }
            restartTts(false);
        }
    }

    /**
     * 检测设置属性是否变化
     */
    private void applyPreferenceChanges() {
        // Compares the saved font, flip mode and night mode with the fields. Night mode is applied
        // first; a flip-mode change then reapplies contentView's current background to the page
        // and the list. Only one redraw happens, in order of cost: a font change re-paginates,
        // otherwise a night change recolours the pages, otherwise a flip change redraws the
        // current flip page. Before the content has loaded only the fields and views are updated.
        boolean nightChanged = false;
        String f = AppSettings.getFontName();
        // This local variable hides the field of the same name; the field is read through
        // this.animMode and updated by setFlipAnimation.
        int animMode = AppSettings.getPageFlipMode();

        boolean fontChanged = !f.equalsIgnoreCase(fontName);
        boolean animChanged = this.animMode != animMode;

        boolean theme = AppSettings.isNightMode();
        if (theme != nightMode) {
            nightChanged = true;
        }

        if (nightChanged) {
            nightMode = theme;
            setNightMode(nightMode);
        }

        if (animChanged) {
            setFlipAnimation(animMode);
            contentView.setTheme(contentView.backgroundIndex);
            chapterList.setBackGround(contentView.backgroundIndex);
        }

        if (fontChanged) {
            fontName = f;
            if (contentView != null) {
                contentView.setFontName(f);
            }
        }

        if (fontChanged && contentLoaded) {
            refreshPageContent();
        } else if (nightChanged && contentLoaded) {
            relayoutPages();
        } else if (animChanged && contentLoaded && PageFlipManager.getInstance() != null) {
            contentView.setFlipPage(PageFlipManager.getInstance().getPage(PageFlipType.CUR_PAGE), true);
        }
    }

    @Override
    public void onDestroy() {
        // Listening stops before clear() releases the engine and views; the broadcast receiver is
        // unregistered last.
        super.onDestroy();
        ListeningBookHelper.getInstance(getApplicationContext()).stop();
        // 清除资源
        clear();
        unregisterReceiver(readerReceiver);
        System.gc();
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flip widget is paused first. The position is then saved unless skipOnPause is set.
        if (pageContent != null) {
            pageContent.pause();
        }

        if (!skipOnPause) {
            saveOnPause();
        }
    }

    /**
     * isTxtBook returns true for every book that is not preset, so a non-preset book of any type
     * reaches addLocalBookmark. A preset book is saved only when its downloaded file is a txt.
     */
    private void saveOnPause() {
        // 仅针对txt格式书籍进行书签保存
        if (isTxtBook()) {
            if (presetBook) {
                addToShelfPreset();
            } else {
                addLocalBookmark();
            }
        }
    }

    public static LocalBookReader getInstance() {
        return instance;
    }

    /**
     * @brief 从Intent中获取参数
     * @param intent [in]中保存阅读器所需要的参数
     */
    public void getIntentData(Intent intent) {
        // Three intent sources. Without EXTRA_FROM the file path comes from the data URI. A
        // chapter-list pick only fills tocEntry and returns. An offline or import launch reads the
        // preset flag, metadata and path and looks up the saved position. Any other EXTRA_FROM
        // value returns with the state unchanged. Both early returns skip the file checks and the
        // speech stop at the end.
        if (intent == null) {
            intent = getIntent();
        }

        // tocEntry is created once and then reused, so a chapter pick from the list overwrites
        // only its href, title and offset.
        if (tocEntry == null) {
            tocEntry = new Chapter("", "");
        }

        fromNotice = intent.getBooleanExtra("FromNotice", false);

        String from = intent.getStringExtra(EXTRA_FROM);
        if (from == null) {
            Uri uri = intent.getData();
            if (uri == null) {
                Logger.d("LocalBookReader", "no such type");
                return;
            }
            filePath = uri.getPath();
            savedHref = null;
        } else {
            if (from.equalsIgnoreCase(ACTION_CHAPTER_LIST_BLOCK)) {
                tocEntry.href = intent.getStringExtra(EXTRA_HREF);
                tocEntry.title = intent.getStringExtra(EXTRA_TITLE);
                tocEntry.chapterOffset = intent.getIntExtra(EXTRA_CHAPTER_OFFSET, 0);
                Logger.d("LocalBookReader", "LocalBookReader getIntentData from=" + from);
                Logger.d("LocalBookReader", "LocalBookReader getIntentData mTocEntry.href=" + tocEntry.href);
                Logger.d("LocalBookReader", "LocalBookReader getIntentData mTocEntry.chapterOffset=" + tocEntry.chapterOffset);
                return;
            }
            if (!from.equalsIgnoreCase(ACTION_OFFLINE_OPERATION)
                    && !from.equalsIgnoreCase(ACTION_LOCAL_FILE_IMPORT)) {
                return;
            }
            // Preset books carry their id, name and logos in the intent; these are later used to
            // save the preset bookmark.
            presetBook = intent.getBooleanExtra("IS_PRESET", false);
            contentId = intent.getStringExtra("CONTENT_ID_TAG");
            bookName = intent.getStringExtra("BOOKNAME_TAG");
            smallLogoUrl = intent.getStringExtra("SMALL_LOGO_TAG");
            bigLogoUrl = intent.getStringExtra("BIG_LOGO_TAG");
            filePath = intent.getStringExtra(EXTRA_FILE_PATH);
            // queryBookFromDb sets savedHref and savedOffset; a negative saved offset becomes 0.
            queryBookFromDb();
            offsetInChapter = savedOffset < 0 ? 0 : savedOffset;
            fromBookshelf = intent.getBooleanExtra("from_bookshelf", false);
            bookshelfLocation = intent.getIntArrayExtra("bookshelf_item_location");
        }
        if (filePath != null) {
            // File.length() is 0 both for an empty file and for one that does not exist, so both
            // cases show the toast and finish.
            File file = new File(filePath);

            // 打开载入文档为空的排错处理
            if (file.length() == 0L) {
                Toast.makeText(this, R.string.open_empty_file, Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            String newFileType = FileInfo.getFileType(file);
            String title = FileInfo.getFileTitle(file);
            // A book name from the intent replaces the title derived from the file when the
            // chapter list is labelled.
            if (bookName != null && !bookName.equals("")) {
                title = bookName;
            }
            if (chapterList != null) {
                chapterList.setTitle(title);
            }
            // Only txt, umd and epub go on. An epub reopens at its saved href; for txt and umd the
            // saved value is parsed as a chapter offset, for example "5120" gives chapterOffset
            // 5120, and with no saved value the book opens at offset 0. Other types show a toast
            // and finish.
            if (!newFileType.equalsIgnoreCase("txt") && !newFileType.equalsIgnoreCase("umd")) {
                if (newFileType.equalsIgnoreCase("epub")) {
                    tocEntry.href = savedHref;
                } else {
                    Logger.d("LocalBookReader", "not support such type now: " + newFileType);
                    Toast.makeText(this, R.string.open_file_fail, Toast.LENGTH_SHORT).show();
                    finish();
                }
            } else if (savedHref != null && !savedHref.equalsIgnoreCase("")) {
                tocEntry.chapterOffset = Integer.valueOf(savedHref).intValue();
            } else {
                tocEntry.chapterOffset = 0L;
            }
        }

        // Any speech from the previous book or position is stopped, and the notification is
        // refreshed if it is showing.
        if (speechSynthesizer != null) {
            speechSynthesizer.stopSpeaking();
            TtsNotification.refreshIfShown();
        }
        ttsActive = false;

        Logger.d("LocalBookReader", "LocalBookReader getIntentData from=" + from);
        Logger.d("LocalBookReader", "LocalBookReader getIntentData filePath = " + filePath);
        Logger.d("LocalBookReader", "LocalBookReader getIntentData mTocEntry.href=" + tocEntry.href);
        Logger.d("LocalBookReader", "LocalBookReader getIntentData mTocEntry.chapterOffset=" + tocEntry.chapterOffset);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 从通知栏返回阅读器的时候，不更新阅读器内容
        fromNotice = intent.getBooleanExtra("FromNotice", false);
        // When the reader is reopened from the speech notification, the book and the position are
        // left as they are.
        if (!fromNotice) {
            reloadFromIntent(intent);
            needReload = true;
            if (scrollLayout != null) {
                scrollLayout.resetPage();
            }
        }
    }

    /**
     * 初始化阅读器，读取阅读设置并初始化正文控件及菜单控件
     */
    private void initReaderSettings() {
        // Reads every display setting, and -1 marks a value that was never stored. Example: line
        // and paragraph spacing both -1 → line spacing 1.34, then the paragraph rule finds neither
        // 1 nor 1.5 and gives 0.4. When only the paragraph value is missing, the stored line
        // spacing 1 or 1.5 is first moved to 1.14 or 1.54.
        toolsBar.setTitleMode(ReaderAction.NULL);
        animMode = AppSettings.getPageFlipMode();
        themeIndex = AppSettings.getTheme();
        lineSpacing = AppSettings.getLineSpacing();
        paragraphSpacing = AppSettings.getParagraphSpacing();
        if (lineSpacing == -1) {
            lineSpacing = 1.34f;
        } else if (paragraphSpacing == -1) {
            if (lineSpacing == 1) {
                lineSpacing = 1.14f;
            } else if (lineSpacing == 1.5f) {
                lineSpacing = 1.54f;
            } else {
                lineSpacing = 1.34f;
            }
        }

        if (paragraphSpacing == -1) {
            if (lineSpacing == 1) {
                paragraphSpacing = 0.2f;
            } else if (lineSpacing == 1.5f) {
                paragraphSpacing = 0.6f;
            } else {
                paragraphSpacing = 0.4f;
            }
        }

        // The vertical and horizontal spaces fall back to the common dimensions, which are also
        // the values changeFormat always applies.
        verticalSpace = AppSettings.getVerticalSpace();
        if (verticalSpace == -1) {
            verticalSpace = context.getResources().getDimension(R.dimen.reader_common_vertical_space);
        }

        horizontalSpace = AppSettings.getHorizontalSpace();
        if (horizontalSpace == -1) {
            horizontalSpace = context.getResources().getDimension(R.dimen.reader_common_horizontal_space);
        }

        lineSpaceValue = AppSettings.getLineSpaceValue();
        if (lineSpaceValue == -1) {
            lineSpaceValue = UserDefinedFormatView.getDefaultSpace(context, 0);
        }

        paragraphSpaceValue = AppSettings.getParagraphSpaceValue();
        if (paragraphSpaceValue == -1) {
            paragraphSpaceValue = UserDefinedFormatView.getDefaultSpace(context, 1);
        }

        verticalSpaceValue = AppSettings.getVerticalSpaceValue();
        if (verticalSpaceValue == -1) {
            verticalSpaceValue = UserDefinedFormatView.getDefaultSpace(context, 2);
        }

        horizontalSpaceValue = AppSettings.getHorizontalSpaceValue();
        if (horizontalSpaceValue == -1) {
            horizontalSpaceValue = UserDefinedFormatView.getDefaultSpace(context, 3);
        }

        extraSpaceValue = AppSettings.getExtraSpaceValue();

        fontSize = AppSettings.getFontSize();
        brightness = AppSettings.getBrightness();

        nightMode = AppSettings.isNightMode();
        if (flipAnimationLayout != null) {
            flipAnimationLayout.initView();
            // The loading layer is prepared and then hidden, as in BookReader, so it does not
            // cover the page and take its touches.
            flipAnimationLayout.setVisibility(View.GONE);
            flipAnimationLayout.setHidden(true);
            flipAnimationLayout.releaseBitmap();
        }
        // Attached once, since this method runs only from onCreate; the listeners hold this reader
        // and run on each global layout pass of their view.
        pageContent.getViewTreeObserver().addOnGlobalLayoutListener(new PageContentLayoutListener(this));
        scrollLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ScrollLayoutLayoutListener(this));

        gestureDetector = new GestureDetector(this, gestureListener);

        // Txt books start with repagination off; refreshPage turns it back on before re-laying
        // out.
        if (LocalFileUtil.getExtension(filePath).equalsIgnoreCase("txt")) {
            contentView.setRepaginate(false);
        }

        // The three calls run in this order after the earlier NULL mode, and the order is the one
        // the toolbar receives them in.
        toolsBar.setTitleMode(ReaderAction.ADDBOOKMARK);
        toolsBar.setTitleMode(ReaderAction.COLLECTION);
        toolsBar.setTitleMode(ReaderAction.DOWNLOAD);

        // Applies either the day theme or theme 5 to the page, the list and the toolbar before any
        // book content is shown.
        setNightMode(nightMode);
    }

    /**
     * htmlviewer载入阅读数据
     */
    final void initHtmlController() {
        // An earlier provider is released before a new one is built, so a reload does not keep the
        // previous book open. The new provider opens filePath at tocEntry and offsetInChapter, so
        // getIntentData must have set these first.
        if (pageDataProvider != null) {
            pageDataProvider.release();
            pageDataProvider = null;
        }
        pageDataProvider = new PageDataProvider((HtmlViewer) contentView.getLayoutLibrary(), this);
        pageDataProvider.setPageListener(new PageDataListener(this));
        pageDataProvider.open(filePath, tocEntry, offsetInChapter);
    }

    /**
     * 查询书籍数据库，读取上次阅读的位置以便接续阅读
     */
    private void queryBookFromDb() {
        // Looks the book up by path, with each double quote doubled so the path stays inside the
        // quoted literal: a"b gives path="a""b". savedHref and savedOffset are reset first, so a
        // book with no row opens with null and 0. Only the first row is used, and coverPath
        // changes only when a row is found.
        Logger.d("LocalBookReader", " queryFormDB() entered");
        String whereClause = "path=\"" + String.valueOf(filePath).replace("\"", "\"\"") + "\"";
        List vList = BookDatabase.getInstance().query(whereClause, null, null);
        savedHref = null;
        savedOffset = 0;

        if (vList != null && vList.size() > 0) {
            DownloadData dirtyBk = (DownloadData) vList.get(0);
            savedHref = dirtyBk.chapterHref;
            savedOffset = dirtyBk.offset;
            coverPath = dirtyBk.localCoverPath;
        }
    }

    /**
     * 下一页
     */
    final void turnToNextPage() {
        // With no provider, currentPage stays the same but the display is still refreshed.
        if (pageDataProvider != null) {
            currentPage = pageDataProvider.nextPage();
        }
        updatePageDisplay();
    }

    /**
     * 上一页
     */
    final void turnToPrevPage() {
        if (pageDataProvider != null) {
            currentPage = pageDataProvider.prevPage();
        }
        updatePageDisplay();
    }

    /**
     * 书籍当前页面刷新
     */
    final void refreshPageContent() {
        // Re-paginates from the current position. Font, size and spacing changes use this because
        // they move text between pages.
        if (pageDataProvider != null) {
            currentPage = pageDataProvider.reloadNextPage();
        }
        updatePageDisplay();
    }

    /**
     * 阅读器显示内容变更后，对内容的重排展示
     */
    final void relayoutPages() {
        // Recolours the pages and resets the flip manager's cached pages without re-paginating,
        // and then redraws the same page without a flip animation; theme and night changes use
        // this.
        if (pageDataProvider != null) {
            pageDataProvider.refreshPageColors();
            if (PageFlipManager.getInstance() != null) {
                PageFlipManager.getInstance().reset();
            }
            updatePageWithoutAnim();
        }
    }

    /**
     * 下一章
     */
    final void turnToNextChapter() {
        // The loading dialog is shown and dismissed in the same call on this thread, around the
        // provider's chapter load.
        showLoadingDialog();
        // Past the first or last chapter there is no page, and the current one stays.
        ReaderPage page = pageDataProvider != null ? pageDataProvider.nextChapter() : null;
        if (page != null) {
            currentPage = page;
        }
        updatePageDisplay();
        dismissLoadingDialog();
    }

    /**
     * 上一章
     */
    final void turnToPrevChapter() {
        showLoadingDialog();
        // Past the first or last chapter there is no page, and the current one stays.
        ReaderPage page = pageDataProvider != null ? pageDataProvider.prevChapter() : null;
        if (page != null) {
            currentPage = page;
        }
        updatePageDisplay();
        dismissLoadingDialog();
    }

    /**
     * 按百分比跳转
     * @param progress
     */
    void jumpToPageAnimated(int progress) {
        // Requires pageDataProvider to be set; true asks the provider for an animated seek to the
        // given percentage.
        currentPage = pageDataProvider.seekToPercent(progress, true);
        updatePageDisplay();
    }

    /**
     * 按偏移跳转
     * @param offset
     */
    private void jumpToPage(int offset) {
        currentPage = pageDataProvider.seekByOffset(offset);
        updatePageDisplay();
    }

    /**
     * 当当前页面显示发生变更时，调用此函数更新阅读器显示
     */
    final void updatePageDisplay() {
        if (refreshing && currentPage != null && currentPage.isLoaded()) {
        }

        // Nothing is drawn until both a page and the view exist. The page is drawn into the flip
        // manager's page of flipType first, and then set as the content page.
        if (currentPage != null && contentView != null) {
            updateTtsNotification();
            // A page with a stored mark shows it, and a pull down there deletes it.
            bookmarkView.setBookMarkState(isPageMarked());

            contentView.setFlipPage(PageFlipManager.getInstance().getPage(flipType), currentPage, false);
            contentView.setPage(currentPage, false);

            // The first displayed page marks the book as loaded, which lets touches through in
            // dispatchTouchEvent and allows later re-layouts.
            if (!contentLoaded) {
                contentLoaded = true;
            }

            // For a local file the title is the file name without its extension, for example
            // /sdcard/books/novel.txt gives novel; a preset book uses the name from the intent.
            bookTitle = getBookName();
            toolsBar.setTitle(bookTitle);
            TtsNotification.getInstance(this).updateTitle(bookTitle);

            // The progress panel is updated only while it is the panel on screen. A pending
            // SEEKBAR action stays pending and keeps the panel's extra part visible, while PRE,
            // NEXT and RESET clear it and hide that part; lastAction records what remains.
            if (progressView != null && toolsBar != null && toolsBar.hasPanelShowing()
                    && toolsBar.getCurrentPanelMode() == ReaderAction.PROGRESSBUTTON) {
                progressView.updateState(currentPage, false, progressFlag);

                if (pendingAction != null) {
                    switch (pendingAction) {
                    case SEEKBAR:
                        progressView.onVisibilityChanged(true);
                        break;
                    case PREBUTTON:
                    case NEXTBUTTON:
                    case RESETBUTTON:
                        pendingAction = null;
                        progressView.onVisibilityChanged(false);
                        break;
                    default:
                        break;
                    }
                }
                lastAction = pendingAction;
            }

            // The chapter list is reset on each page change, because a txt's chapter list can
            // still be growing while it is parsed.
            if (chapterList != null && pageDataProvider != null) {
                chapterList.setChapters(pageDataProvider.getChapterList());
            }

            // Speech follows the page. If the synthesizer is absent, the play state is "4". A page
            // turned because the previous page had no text (ttsWaiting) starts reading again.
            // Active, unpaused speech restarts on the new page, except with the cloud voice, no
            // local plugin, no network and a state other than 2 or 0: then only the text helper is
            // reset. Otherwise state "4" stops speech.
            if (skipSpeak) {
                skipSpeak = false;
            } else {
                String playState = "4";
                if (speechSynthesizer != null) {
                    playState = speechSynthesizer.getParameter("tts_play_state");
                }
                if (skipSpeak) {
                    skipSpeak = false;
                } else if (ttsWaiting && bookmarkHelper != null) {
                    stopTts();
                    startReading();
                } else if (ttsActive && !ttsPaused && bookmarkHelper != null && speechSynthesizer != null) {
                    boolean needChange = playState.equals("2") || playState.equals("0");
                    // 在线引擎、插件未安装且网络断开时，不进入下一段
                    if (cloudVoice && !PluginUtils.isTtsInstalled()
                            && !NetworkManager.getInstance().isNetworkAvailable()
                            && !needChange) {
                        if (bookmarkHelper != null) {
                            bookmarkHelper.reset();
                        }
                    } else {
                        stopTts();
                        startReading();
                    }
                } else if (speechSynthesizer != null && (playState.equals("4") || playState.equals("4"))) {
                    stopTts();
                }
            }
        }

        // refreshIfNeeded clears needRelayout before it calls refreshPageContent, so the nested
        // updatePageDisplay does not re-paginate again.
        if (refreshing) {
            refreshing = false;
        }
        if (needRelayout) {
            refreshIfNeeded();
        }
    }

    /**
     * The local branch takes the text between the last "/" and the last ".", for example
     * /a/b/c.txt gives c.
     */
    private String getBookName() {
        return presetBook ? getIntent().getStringExtra("BOOKNAME_TAG")
                : filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf("."));
    }

    /**
     * 页面内容重排后更新阅读器显示
     */
    private void updatePageWithoutAnim() {
        // Works like updatePageDisplay, but passes true to setFlipPage and leaves out the bookmark
        // state and all speech handling; relayoutPages uses it.
        if (currentPage != null && contentView != null) {
            updateTtsNotification();
            contentLoaded = true;
            contentView.setFlipPage(PageFlipManager.getInstance().getPage(flipType), currentPage, true);
            bookTitle = getBookName();
            contentView.setPage(currentPage, false);
            toolsBar.setTitle(bookTitle);
            TtsNotification.getInstance(this).updateTitle(bookTitle);
            if (progressView != null && toolsBar != null && toolsBar.hasPanelShowing()
                    && toolsBar.getCurrentPanelMode() == ReaderAction.PROGRESSBUTTON) {
                progressView.updateState(currentPage, false, progressFlag);
                if (pendingAction != null) {
                    switch (pendingAction) {
                    case SEEKBAR:
                        progressView.onVisibilityChanged(true);
                        break;
                    case PREBUTTON:
                    case NEXTBUTTON:
                    case RESETBUTTON:
                        pendingAction = null;
                        progressView.onVisibilityChanged(false);
                        break;
                    default:
                        break;
                    }
                }
                lastAction = pendingAction;
            }

            if (chapterList != null && pageDataProvider != null) {
                chapterList.setChapters(pageDataProvider.getChapterList());
            }
        }
    }

    /**
     * Requests audio focus through ListeningBookHelper and returns the result of that request.
     */
    final boolean isListeningBook() {
        return ListeningBookHelper.getInstance(getApplicationContext()).requestAudioFocus(true);
    }

    /**
     * 点击朗读时触发的函数
     * @param isTtsButton
     */
    void startTtsFromMenu(boolean isTtsButton) {
        // The first use of speech clears and commits the first-time flag before anything is shown,
        // so the explanation dialog appears only once. With the plugin installed the panel opens
        // at once; otherwise the dialog's buttons carry the dialog and the button flag.
        startTrackOnEvent("book_click_readAlou", "");

        registerTtsListener();
        // 首次点击TTS时弹出提示框
        if (AppSettings.isFirstTts()) {
            AppSettings.setFirstTts(false);
            AppSettings.commit();
            if (PluginUtils.isTtsInstalled()) {
                showTtsMenu(isTtsButton);
            } else {
                TtsFirstReadDialog view = new TtsFirstReadDialog(this);
                ReaderDialog ttsDialog = new ReaderDialog(this, 0, 2);
                ttsDialog.setCustomContent(view)
                        .setOkButton(R.string.tts_first_read_dialog_ok,
                                new TtsFirstReadOkListener(this, ttsDialog))
                        .setCancelButton(R.string.tts_first_read_dialog_cancel,
                                new TtsFirstReadCancelListener(this, isTtsButton, ttsDialog));
                ttsDialog.setCancelable(true);
                ttsDialog.show();
            }
        } else {
            showTtsMenu(isTtsButton);
        }
    }

    /**
     * 显示朗读面板，并在未播放时启动语音合成
     * @param isTtsButton
     */
    protected void showTtsMenu(boolean isTtsButton) {
        // The panel and the sleep timer are created on first use. restartTts reads ttsMoreView
        // without a null check, so the panel must exist before the restart below.
        if (ttsMoreView == null) {
            ttsMoreView = new TTSMoreView(this);
            ttsMoreView.setEyeProtectListener(eyeProtectListener);
            ttsMoreView.setBrightnessListener(brightnessListener);
            ttsMoreView.setVoiceSelectListener(new TtsEventListener(this));
        }

        if (sleepTimer == null) {
            sleepTimer = new SleepTimer();
        }
        sleepTimer.setCallback(listeningCallback);
        toolsBar.showPanelWithAnimation(ttsMoreView, ReaderAction.TTSBUTTON, isTtsButton);

        // Speech starts from the top of the page only when the panel is showing and no synthesizer
        // is in play state 1, 2 or 3 (or speech is inactive); otherwise the speech already running
        // continues. Before the restart the voice settings are loaded again and saved.
        if (toolsBar.hasPanelShowing() && (speechSynthesizer == null || !ttsActive
                || !speechSynthesizer.getParameter("tts_play_state").equals("2")
                && !speechSynthesizer.getParameter("tts_play_state").equals("3")
                && !speechSynthesizer.getParameter("tts_play_state").equals("1"))) {
            loadTtsSettings();
            saveTtsSettings();
            restartTts(true);
            if (ttsMoreView != null) {
                ttsMoreView.selectVoiceType(ttsMoreView.voiceTypeFromIndex(voiceIndex));
            }

            if (pageDataProvider != null) {
                TtsNotification.getInstance(this).updateCover(PageDataProvider.readBookText(filePath));
            }
            TtsNotification.getInstance(this).show();
        }
        ttsMoreView.setCloudVoice(cloudVoice);
    }

    /**
     * Maps the font menu actions to installed font family names. "normal" is never checked; any
     * other font that is not installed opens the font management screen, and onResume reloads the
     * fonts when the user returns.
     */
    void changeFontFace(ReaderAction action) {
        String fontName = this.fontName;
        switch (action) {
        case FONTSYSTEM: // set default font
            fontName = "normal";
            break;
        case FONTSONGDYNASTY: // set font from songti
            fontName = "汉仪书宋二K Regular";
            break;
        case FONTPRINTED: // set font from kakuti
            fontName = "汉仪楷体K Regular";
            break;
        case FONTGROUP: // set font from miaoti
            fontName = "羚创优圆K Regular";
            break;
        case FONTBLACK: // set font from heiti
            fontName = "汉仪旗黑-40K UltraLight";
            break;
        default:
            break;
        }

        // 字体未安装时进入字体管理页面
        if (fontName != "normal" && !isFontAvailable(fontName)) {
            Intent intent = new Intent(instance, FontManagement.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            instance.startActivity(intent);
        } else {
            setFontName(fontName);
        }
    }

    /**
     * 根据增大或减小按钮来改变当前字号
     * @param action
     */
    void changeFontSize(ReaderAction action) {
        // Changes the size in steps of 2 within 12 to 35. Example: 34 plus 2 gives min(36, 35) =
        // 35; 13 minus 2 gives 12. The pages are re-paginated only when the size really changes.
        int fontSize = 0;

        switch (action) {
        case DECREASEBUTTON:
            fontSize = Math.max(this.fontSize - 2, 12);
            break;
        case INCREASEBUTTON:
            fontSize = Math.min(this.fontSize + 2, 35);
            break;
        default:
            break;
        }

        if (fontSize != this.fontSize) {
            contentView.setFontSize(fontSize);
            this.fontSize = fontSize;
            refreshPageContent();
        }

        adjustFontSizeButtons();
    }

    /**
     * 设置亮度，取值限制在30到255之间
     * @param value
     */
    void setBrightness(int value) {
        // Clamps the value to 30..255 and maps it to the window's 0..1 brightness: 128 gives about
        // 0.502, and 10 is raised to 30, which gives about 0.118.
        value = value > 30 ? value : 30;
        value = value > 255 ? 255 : value;
        WindowManager.LayoutParams param = getWindow().getAttributes();
        param.screenBrightness = value / 255.0f;
        getWindow().setAttributes(param);
        AppSettings.setBrightness(value);
        AppSettings.commit();
    }

    /**
     * 根据排版样式设置行间距、段间距及边距
     * @param action
     */
    void changeFormat(ReaderAction action) {
        // Standard is 1.34 line and 0.4 paragraph spacing, compact is 1.14 and 0.2, loose is 1.54
        // and 0.6; the margins are always reset to the common dimensions.
        float lineSpacing = 1.34f;
        float paragraphSpacing = 0.4f;
        float verticalSpacing = context.getResources().getDimension(R.dimen.reader_common_vertical_space);
        float horizontalSpacing = context.getResources().getDimension(R.dimen.reader_common_horizontal_space);

        switch (action) {
        case FORMATCOMPACT: // 紧凑
            lineSpacing = 1.14f;
            paragraphSpacing = 0.2f;
            break;
        case FORMATLOOSE: // 宽松
            lineSpacing = 1.54f;
            paragraphSpacing = 0.6f;
            break;
        default:
            break;
        }
        applySpacing(lineSpacing, paragraphSpacing, verticalSpacing, horizontalSpacing);
    }

    /**
     * 设置翻页动画
     * @param mode
     */
    void setFlipAnimation(int mode) {
        // Modes 0 to 3 select none, simulate, slide and translate. Any other value is still stored
        // but leaves the widget's animation unchanged.
        animMode = mode;
        contentView.animationMode = mode;
        switch (mode) {
        case 0:
            pageContent.setAnimation(PageFlipAnimation.ANIM_NONE);
            break;
        case 1:
            pageContent.setAnimation(PageFlipAnimation.ANIM_SIMULATE);
            break;
        case 2:
            pageContent.setAnimation(PageFlipAnimation.ANIM_SLIDE);
            break;
        case 3:
            pageContent.setAnimation(PageFlipAnimation.ANIM_TRANSLAT);
            break;
        default:
            break;
        }
        AppSettings.setPageFlipMode(mode);
    }

    /**
     * Menu themes use indices 0 to 4, and an unknown action keeps the current index. In night mode
     * any choice is applied, even the saved one, so the chosen day theme replaces theme 5 on
     * screen; the night flag in AppSettings is not changed here.
     */
    void changeTheme(ReaderAction action) {
        switch (action) {
        case THEMEWHITE:
            themeIndex = 0;
            break;
        case THEMEGREEN:
            themeIndex = 1;
            break;
        case THEMESHEEPSKIN:
            themeIndex = 2;
            break;
        case THEMEPINK:
            themeIndex = 3;
            break;
        case THEMEDARK:
            themeIndex = 4;
            break;
        default:
            break;
        }
        if (themeIndex != AppSettings.getTheme() || AppSettings.isNightMode()) {
            contentView.setTheme(themeIndex);
            chapterList.setBackGround(themeIndex);
            AppSettings.setTheme(themeIndex);
            AppSettings.commit();
            relayoutPages();
        }
    }

    /**
     * The field always takes the new value, but the view, the stored setting and the pagination
     * change only when it differs from the stored value.
     */
    void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
        if (lineSpacing != AppSettings.getLineSpacing()) {
            contentView.setLineSpace(lineSpacing);
            AppSettings.setLineSpacing(lineSpacing);
            AppSettings.commit();
            refreshPageContent();
        }
    }

    void setParagraphSpacing(float paragraphSpacing) {
        this.paragraphSpacing = paragraphSpacing;
        if (paragraphSpacing != AppSettings.getParagraphSpacing()) {
            contentView.setParagraphSpacing(paragraphSpacing);
            AppSettings.setParagraphSpacing(paragraphSpacing);
            AppSettings.commit();
            refreshPageContent();
        }
    }

    void setVerticalSpacing(float verticalSpacing) {
        this.verticalSpace = verticalSpacing;
        if (verticalSpacing != AppSettings.getParagraphSpacing()) {
            contentView.setVerticalSpace(verticalSpacing);
            AppSettings.setVerticalSpace(verticalSpacing);
            AppSettings.commit();
            refreshPageContent();
        }
    }

    void setHorizontalSpacing(float horizontalSpacing) {
        this.horizontalSpace = horizontalSpacing;
        if (horizontalSpacing != AppSettings.getParagraphSpacing()) {
            contentView.setHorizontalSpace(horizontalSpacing);
            AppSettings.setHorizontalSpace(horizontalSpacing);
            AppSettings.commit();
            refreshPageContent();
        }
    }

    /**
     * 设置阅读器文本行间距、段间距、上下间距和左右间距的值
     * @param lineSpacing
     * @param paragraphSpacing
     * @param verticalSpacing
     * @param horizontalSpacing
     */
    final void applySpacing(float lineSpacing, float paragraphSpacing, float verticalSpacing, float horizontalSpacing) {
        // All four fields are set, each value that differs is written, and there is a single
        // refresh at the end, so a format change costs one re-pagination however many values
        // changed.
        this.lineSpacing = lineSpacing;
        this.paragraphSpacing = paragraphSpacing;
        this.verticalSpace = verticalSpacing;
        this.horizontalSpace = horizontalSpacing;
        if (lineSpacing != AppSettings.getLineSpacing()) {
            contentView.setLineSpace(lineSpacing);
            AppSettings.setLineSpacing(lineSpacing);
            AppSettings.commit();
        }

        if (paragraphSpacing != AppSettings.getParagraphSpacing()) {
            contentView.setParagraphSpacing(paragraphSpacing);
            AppSettings.setParagraphSpacing(paragraphSpacing);
            AppSettings.commit();
        }

        if (verticalSpacing != AppSettings.getParagraphSpacing()) {
            contentView.setVerticalSpace(verticalSpacing);
            AppSettings.setVerticalSpace(verticalSpacing);
            AppSettings.commit();
        }

        if (horizontalSpacing != AppSettings.getParagraphSpacing()) {
            contentView.setHorizontalSpace(horizontalSpacing);
            AppSettings.setHorizontalSpace(horizontalSpacing);
            AppSettings.commit();
        }
        refreshPageContent();
    }

    /**
     * 变更字号按钮的状态，字号达到最大值(35)时增大按钮不可用，达到最小值(12)时缩小按钮不可用
     */
    public void adjustFontSizeButtons() {
        // Requires displaySettingView. Besides enabling or disabling the buttons, this also clamps
        // the field: a stored 36 becomes 35 and leaves the increase button disabled.
        if (fontSize >= 35) {
            fontSize = 35;
            displaySettingView.setButtonEnabled(ReaderAction.INCREASEBUTTON, false);
        } else {
            displaySettingView.setButtonEnabled(ReaderAction.INCREASEBUTTON, true);
        }

        if (fontSize <= 12) {
            fontSize = 12;
            displaySettingView.setButtonEnabled(ReaderAction.DECREASEBUTTON, false);
        } else {
            displaySettingView.setButtonEnabled(ReaderAction.DECREASEBUTTON, true);
        }
    }

    /**
     * 取得翻页页面的图片
     *
     * @param view
     * @param type
     * @return
     */
    private Bitmap getFlipPageBitmap(View view, PageFlipType type) {
        // Draws the page into the flip manager's page of the given type and returns its bitmap, or
        // null if drawing throws or runs out of memory.
        Bitmap bitmap = null;
        try {
            PageFlipPage page = PageFlipManager.getInstance().getPage(type);
            contentView.setFlipPage(page, true);
            bitmap = page.getBitmap();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            Logger.e("LocalBookReader", "BookReader.getViewBitmap(), OutOfMemoryError exception");
            System.gc();
        }
        return bitmap;
    }

    /**
     * Until the first page is shown every touch is dropped and false is returned. On touch-down
     * the chapter-list scroll is allowed only when the toolbar is open and the touch is outside
     * its panel, or when the list is already shifted (&& binds before ||); it is never allowed
     * while loading. Each event also removes the pending speech message 3.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = false;
        if (contentLoaded) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                int x = (int) ev.getX();
                int y = (int) ev.getY();
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    scrollLayout.setScrollEnabled(false);
                    chapterList.setVisibility(View.GONE);
                } else if (!toolsBar.isHidden() && !toolsBar.isPointInPanel(x, y) || scrollLayout.isChildShifted()) {
                    scrollLayout.setScrollEnabled(true);
                    chapterList.setVisibility(View.VISIBLE);
                } else {
                    scrollLayout.setScrollEnabled(false);
                    chapterList.setVisibility(View.GONE);
                }
            }

            gestureDetector.onTouchEvent(ev);
            if (ttsHandler != null) {
                ttsHandler.removeMessages(3);
            }
            handled = super.dispatchTouchEvent(ev);
        }
        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Logger.d("LocalBookReader", "onTouchEvent() ev = " + ev.getAction());
        return super.onTouchEvent(ev);
    }

    /**
     * The D-pad keys flip pages in mirror order: left gives the next page and right the previous
     * one. Volume keys are consumed on release while loading or while volume flipping applies, so
     * the system volume does not change; the flip itself happens in dispatchKeyEvent.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean response = true;
        switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_DPAD_LEFT:
            pageContent.flipPage(PageFlipType.NEXT_PAGE);
            break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            pageContent.flipPage(PageFlipType.PRE_PAGE);
            break;
        case KeyEvent.KEYCODE_VOLUME_UP:
            if (loadingDialog != null && loadingDialog.isShowing()
                    || AppSettings.isVolumeKeyFlipEnabled() && volumeKeysEnabled && toolsBar != null && toolsBar.isHidden()
                            && !scrollLayout.isChildShifted()) {
                return response;
            }
            break;
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            if (loadingDialog != null && loadingDialog.isShowing()
                    || AppSettings.isVolumeKeyFlipEnabled() && volumeKeysEnabled && toolsBar != null && toolsBar.isHidden()
                            && !scrollLayout.isChildShifted()) {
                return response;
            }
            break;
        default:
            break;
        }
        response = super.onKeyUp(keyCode, event);
        return response;
    }

    /**
     * Back first closes an open toolbar, then slides a shifted chapter list back, and only then
     * leaves the reader; back is consumed in every case.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean response = true;

        switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_BACK:
            if (!toolsBar.isHidden() && scrollLayout != null && !scrollLayout.isChildShifted()) {
                toolsBar.toggle();
                return response;
            }
            if (scrollLayout != null && scrollLayout.isChildShifted()) {
                scrollLayout.snapToStart();
                return response;
            }
            exitReader();
            return response;
        case KeyEvent.KEYCODE_VOLUME_UP:
            if (loadingDialog != null && loadingDialog.isShowing()
                    || AppSettings.isVolumeKeyFlipEnabled() && volumeKeysEnabled && toolsBar != null && toolsBar.isHidden()
                            && !scrollLayout.isChildShifted()) {
                return response;
            }
            break;
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            if (loadingDialog != null && loadingDialog.isShowing()
                    || AppSettings.isVolumeKeyFlipEnabled() && volumeKeysEnabled && toolsBar != null && toolsBar.isHidden()
                            && !scrollLayout.isChildShifted()) {
                return response;
            }
            break;
        default:
            break;
        }
        response = super.onKeyDown(keyCode, event);
        return response;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean response = true;

        // 朗读进行中时音量键不用于翻页
        if (ttsActive) {
            if (!ttsPaused && !ttsWaiting) {
                volumeKeysEnabled = false;
            } else {
                volumeKeysEnabled = true;
            }
        } else {
            volumeKeysEnabled = true;
        }

        switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_BACK: // 返回键
            if (getCurrentFocus() != null) {
                getCurrentFocus().clearFocus();
            }
            break;
        case KeyEvent.KEYCODE_VOLUME_UP: // 音量增加键
            if (loadingDialog != null && loadingDialog.isShowing()) {
                return response;
            }
            if (AppSettings.isVolumeKeyFlipEnabled() && volumeKeysEnabled && toolsBar != null && toolsBar.isHidden()
                    && !scrollLayout.isChildShifted()) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    pageContent.flipPage(PageFlipType.PRE_PAGE);
                }
                return response;
            }
            break;
        case KeyEvent.KEYCODE_VOLUME_DOWN: // 音量减小键
            if (loadingDialog != null && loadingDialog.isShowing()) {
                return response;
            }
            if (AppSettings.isVolumeKeyFlipEnabled() && volumeKeysEnabled && toolsBar != null && toolsBar.isHidden()
                    && !scrollLayout.isChildShifted()) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    pageContent.flipPage(PageFlipType.NEXT_PAGE);
                }
                return response;
            }
            break;
        case KeyEvent.KEYCODE_MENU: // 屏蔽系统默认Menu菜单键
            if (event.getAction() == KeyEvent.ACTION_DOWN && !scrollLayout.isChildShifted()) {
                toolsBar.toggle();
            }
            return response;
        default:
            break;
        }
        response = super.dispatchKeyEvent(event);
        return response;
    }

    /**
     * 复用同一个Toast，防止多次调用产生多条Toast排队
     *
     * @param text
     */
    void showToast(String text) {
        if (toast == null) {
            toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }

    /**
     * 书籍关闭时清除书籍内容
     */
    @Override
    public void clear() {
        // closing is set first, so refreshIfNeeded does nothing during teardown. The voice
        // settings are saved before the engine is stopped and destroyed. Handler message 3 is
        // removed before the handler is set to null, so no pending message reaches a released
        // reader.
        closing = true;

        if (pageDataProvider != null) {
            pageDataProvider.release();
            pageDataProvider = null;
        }

        ttsActive = false;
        if (speechSynthesizer != null) {
            saveVoiceSettings();
            stopTts();
            speechSynthesizer.stopSpeaking();
            speechSynthesizer.destroy();
        }
        releaseTtsListener();
        unregisterAudioFocusReceiver();
        ttsMoreView = null;

        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }

        if (contentView != null) {
            contentView.release();
            Drawable d = contentView.getBackground();
            // The drawable's callback is cleared before its bitmap is recycled, so it no longer
            // refers to the view being released.
            if (d != null) {
                d.setCallback(null);
                if (d instanceof BitmapDrawable) {
                    ((BitmapDrawable) d).getBitmap().recycle();
                }
            }
            contentView.removeAllViews();
            contentView = null;
        }

        if (toolsBar != null) {
            toolsBar.dismissPopupsAndPanel();
            toolsBar.release();
            toolsBar = null;
        }

        if (pageContent != null) {
            pageContent = null;
        }

        if (centerMenu != null) {
            centerMenu.clearMenu();
            centerMenu = null;
        }

        if (menuConfig != null) {
            menuConfig.clearMenuItems();
            menuConfig = null;
        }

        if (currentPage != null) {
            currentPage = null;
        }

        if (sleepTimer != null) {
            sleepTimer.cancel();
            sleepTimer.release();
            sleepTimer = null;
        }

        if (flipAnimationLayout != null) {
            flipAnimationLayout.destroy();
            flipAnimationLayout = null;
        }

        closing = true;
        coverPath = null;
        gestureDetector = null;
        displaySettingView = null;
        progressView = null;
        contentListener = null;
        bottomBarListener = null;
        pageTurnListener = null;
        gestureListener = null;
        System.gc();
        if (ttsHandler != null) {
            ttsHandler.removeMessages(3);
        }
        ttsHandler = null;
        initListener = null;
        releaseHeadsetListener();
    }

    /**
     * 启动本阅读器时关闭在线书阅读器
     */
    private void finishOtherReader() {
        // The online reader is closed so that only one reader activity is open at a time.
        if (BookReader.getInstance() != null) {
            BookReader.getInstance().finish();
        }
    }

    /**
     * Example with a 1080×1920 view and ratio 0.167: the corners are 360 wide (1080·0.334) and 320
     * high (1920·0.167). Right edges start at 719 (1080·0.666) and bottom edges at 1599
     * (1920·0.833), so contentRect is (360, 320, 719, 1599).
     */
    private void updateFlipRects(float sizeRatio) {
        Rect leftTopRect = new Rect(0, 0, (int) (viewWidth * sizeRatio * 2), (int) (viewHeight * sizeRatio));
        Rect leftBottomRect = new Rect(0, (int) (viewHeight * (1 - sizeRatio)),
                (int) (viewWidth * sizeRatio * 2), viewHeight);
        Rect rightTopRect = new Rect((int) (viewWidth * (1 - sizeRatio * 2)), 0, viewWidth, (int) (viewHeight * sizeRatio));
        Rect rightBottomRect = new Rect((int) (viewWidth * (1 - sizeRatio * 2)), (int) (viewHeight * (1 - sizeRatio)),
                viewWidth, viewHeight);

        if (pageContent != null) {
            pageContent.setScreenSize(viewWidth, viewHeight);
            pageContent.setCornerRegions(leftTopRect, leftBottomRect, rightTopRect, rightBottomRect);
        }

        contentRect = new Rect(leftTopRect.right, leftTopRect.bottom, rightTopRect.left, rightBottomRect.top);
        toolsBar.measureRects(viewWidth, viewHeight);
    }

    /**
     * 保存本地书的阅读位置
     */
    protected void addLocalBookmark() {
        // Needs a path and a page on screen. pageTips is the trimmed chapter name followed by two
        // spaces: " Chapter 3 " gives "Chapter 3  ". It is stored trimmed as the title and
        // untrimmed as the start of the summary. The position in the chapter is stored as a string
        // in the shelf record; the false flag marks this as the reading position rather than a
        // user mark.
        if (!StringUtils.isEmpty(filePath) && currentPage != null) {
            String chapterName = currentPage.getChapterName();
            String pageTips;
            if (chapterName != null && chapterName.length() != 0) {
                pageTips = chapterName.trim() + "  ";
            } else {
                pageTips = "";
            }

            // epub chapters are found again by their href, txt and umd chapters by their offset
            // (see getIntentData); other extensions are not saved.
            if (LocalFileUtil.getExtension(filePath).equalsIgnoreCase("epub")) {
                BookshelfDbManager.getInstance(this).updateLocalBookmark(filePath, currentPage.getHref(),
                        pageTips.trim(), String.valueOf(currentPage.getOffsetInChapter()),
                        pageTips + contentView.getPageSummary());
            } else if (!LocalFileUtil.getExtension(filePath).equalsIgnoreCase("umd")
                    && !LocalFileUtil.getExtension(filePath).equalsIgnoreCase("txt")) {
                Logger.d("LocalBookReader", "Error: such type is not supported now!");
            } else {
                BookshelfDbManager.getInstance(this).updateLocalBookmark(filePath,
                        String.valueOf(currentPage.getChapterOffset()),
                        pageTips.trim(), String.valueOf(currentPage.getOffsetInChapter()),
                        pageTips + contentView.getPageSummary());
            }

            // The book also enters the reading history, which reopens it by its file.
            BookmarkDao.getInstance().addLocalBookmark(filePath, getBookName(), getChapterOrder(),
                    pageTips.trim(), currentPage.getOffsetInChapter(), pageTips + contentView.getPageSummary(), false);

            Logger.d("LocalBookReader", " after update addLocalBookMark mFilePath=" + filePath + ", mChapterOffset="
                    + String.valueOf(currentPage.getChapterOffset())
                    + ",href= " + currentPage.getHref() + ", mOffsetInChapter=" + offsetInChapter);
        }
    }

    /**
     * 保存预置书的阅读位置
     */
    private void addToShelfPreset() {
        // Saves a preset book by its content id, with the chapter order (-1 while a txt is still
        // being parsed), the summary and the position in the chapter, in both the shelf record and
        // the bookmark table.
        if (!StringUtils.isEmpty(filePath) && currentPage != null) {
            String chapterName = currentPage.getChapterName();
            String pageTips;
            if (chapterName != null && chapterName.length() != 0) {
                pageTips = chapterName.trim() + "  ";
            } else {
                pageTips = "";
            }
            BookshelfDbManager.getInstance(getApplicationContext()).updatePresetBookmark(
                    1,
                    contentId,
                    getChapterOrder(),
                    pageTips + contentView.getPageSummary(),
                    currentPage.getOffsetInChapter(),
                    "");
            BookmarkDao.getInstance().addBookmark(contentId, bookName, 1, getChapterOrder(),
                    pageTips + contentView.getPageSummary(), smallLogoUrl, bigLogoUrl,
                    currentPage.getOffsetInChapter(), pageTips, null);
        }
    }

    /** Stores the user's mark of the page shown (by its file, apart from the reading position) and shows it. */
    final void addPageMark() {
        // Requires currentPage. While a txt is being parsed the chapter order is -1; placeMarks
        // later moves such marks into their chapter.
        BookmarkDao.getInstance().addLocalBookmark(filePath, getBookName(), getChapterOrder(),
                currentPage.getChapterName(), currentPage.getOffsetInChapter(), contentView.getPageSummary(), true);
        bookmarkView.setBookMarkState(true);
    }

    /**
     * Marks pulled while a txt's chapters were parsed (chapter -1) take their chapter's place once
     * it is known: until then its pages all belong to the part the book opened at, so a mark's place
     * in the file is that part's offset plus its position, and it goes to the chapter holding it.
     */
    final void placeMarks() {
        // Example: the page belongs to the opening part at offset 1000 and a mark is at position
        // 2500, so its place is 3500. With chapters at 0, 2000, 3200 and 5000 the loop stops at
        // index 2, and the new position is 3500 − 3200 = 300. Needs a non-empty chapter list and a
        // page still in the opening part.
        List chapters = pageDataProvider.getChapterList();
        for (ContentInfo mark : BookmarkDao.getInstance().getBookmarks(filePath)) {
            if (mark.bookmark.chapterIndex == -1) {
                long place = currentPage.getChapterOffset() + mark.bookmark.position;
                int index = 0;
                // Advances while the next chapter starts at or before the place, so the mark goes
                // to the last chapter that starts no later than it.
                while (index + 1 < chapters.size() && ((Chapter) chapters.get(index + 1)).chapterOffset <= place) {
                    index++;
                }
                mark.bookmark.chapterIndex = index;
                mark.bookmark.chapterName = ((Chapter) chapters.get(index)).title;
                mark.bookmark.position = (int) (place - ((Chapter) chapters.get(index)).chapterOffset);
                BookmarkDao.getInstance().updateBookmark(mark);
            }
        }
    }

    /**
     * 删除该书籍的书签记录: the user's marks on the page shown
     */
    final void deleteBookFromDb() {
        // Deletes every user mark that falls on the page shown, not just one of them.
        for (ContentInfo mark : BookmarkDao.getInstance().getBookmarks(filePath)) {
            if (isOnPage(mark)) {
                BookmarkDao.getInstance().deleteBookmark(mark.bookmark.bookmarkId);
            }
        }
    }

    /** Whether a mark the user made in this book falls on the page shown. */
    final boolean isPageMarked() {
        for (ContentInfo mark : BookmarkDao.getInstance().getBookmarks(filePath)) {
            if (isOnPage(mark)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A parsed txt's mark is on the page by its place in the file: a page shown while its chapters
     * were parsed belongs to the opening part, and runs on past that chapter's end.
     */
    private boolean isOnPage(ContentInfo mark) {
        // By place: the mark's file offset (its chapter's offset plus its position) is moved into
        // the page's part. Example: the page part starts at 1000, the mark is in the chapter at
        // 3200 with position 300, so its place is 2500, and it is on the page if start ≤ 2500 <
        // end. Otherwise the mark must be in the same chapter and its raw position must lie in
        // [start, end).
        boolean byPlace = pageDataProvider.keepOffset && getChapterOrder() >= 0 && mark.bookmark.chapterIndex >= 0;
        long place = mark.bookmark.position + (byPlace ? ((Chapter) pageDataProvider.getChapterList()
                .get(mark.bookmark.chapterIndex)).chapterOffset - currentPage.getChapterOffset() : 0);
        return (byPlace || mark.bookmark.chapterIndex == getChapterOrder()) && place >= currentPage.getStart()
                && place < currentPage.getEnd();
    }

    /** The place of the page's chapter in the book, from 0; -1 while a txt's chapters are still parsed. */
    private int getChapterOrder() {
        // Also -1 when there is no provider, no list or no parser, and when indexOf does not find
        // the chapter that findChapter returns.
        List chapters = pageDataProvider == null ? null : pageDataProvider.getChapterList();
        return chapters == null || !pageDataProvider.parsed || pageDataProvider.bookParser == null ? -1
                : chapters.indexOf(pageDataProvider.bookParser.findChapter(chapters, currentPage.chapter));
    }

    /**
     * 刷新进度条状态以及当前内容页面
     */
    public void refreshPage() {
        // Turns repagination back on (initReaderSettings turns it off for txt) before re-laying
        // out, and first updates the progress panel if it exists.
        if (progressView != null) {
            progressView.updateState(currentPage, false, progressFlag);
        }
        contentView.setRepaginate(true);
        refreshPageContent();
    }

    /**
     * The dialog is created on demand with a back handler. dismissLoadingDialog sets it to null,
     * so each show builds a new one; touches and volume keys check whether it is showing.
     */
    final void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            ((LoadingDialog) loadingDialog).setBackHandler(new LoadingCancelListener(this));
        }

        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    final void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    /**
     * 设置当前阅读器的夜间模式
     * @param isNightMode 是否为夜间模式
     * @return 是否设置成功
     */
    boolean setNightMode(boolean isNightMode) {
        // Night mode uses theme 5 for the page and the list, and day mode goes back to themeIndex.
        // It always returns true. The speech panel shows playing only when speech is active and
        // unpaused and the play state is neither 3 nor 4; with no synthesizer it shows paused.
        nightMode = isNightMode;
        AppSettings.setNightMode(isNightMode);
        if (isNightMode) {
            ReaderSettings.getInstance().applyNightMode();
            contentView.setTheme(5);
            chapterList.setBackGround(5);
        } else {
            ReaderSettings.getInstance().applyDayMode();
            contentView.setTheme(themeIndex);
            chapterList.setBackGround(themeIndex);
        }

        toolsBar.setBottomBarState(isNightMode);
        refreshViews();
        if (ttsMoreView != null) {
            boolean ttsWaitOrPaused;
            if (speechSynthesizer != null) {
                String playState = speechSynthesizer.getParameter("tts_play_state");
                ttsWaitOrPaused = playState.equals("3") || playState.equals("4");
            } else {
                ttsWaitOrPaused = true;
            }
            ttsMoreView.updatePlayStatus(ttsActive && !ttsPaused && !ttsWaitOrPaused, false,
                    ttsActive && !ttsPaused && !ttsWaitOrPaused);
        }

        return true;
    }

    @Override
    public void onReaderRefresh() {
        scrollLayout.snapToStart();
    }

    @Override
    public void setPendingIntent(Intent intent) {
        Logger.d("LocalBookReader", "LocalBookReader turnToChapterFromList");
        getIntentData(intent);
        if (!toolsBar.isHidden()) {
            toolsBar.toggle();
        }
        // The page slides back over the list.
        scrollLayout.snapToStart();

        offsetInChapter = 0;
        if (pageDataProvider != null) {
            currentPage = pageDataProvider.openChapter(tocEntry, true);
        }
        updatePageDisplay();
    }

    @Override
    public void onReaderReset() {
        scrollLayout.snapToStart();
    }

    /**
     * Always false, which keeps onResume from calling applyScreenBrightness.
     */
    private boolean shouldRestoreBrightness() {
        return false;
    }

    /**
     * 应用屏幕亮度设置，先设为系统亮度，再设为阅读器亮度
     */
    private void applyScreenBrightness() {
        // The window is first set to the system brightness and then to the reader's value. If
        // reading the system value fails, the reader's value is used for both steps. Example:
        // system 200 and reader 100 give 0.784 and then 0.392.
        int savedBrightness = brightness;
        ContentResolver cResolver = getContentResolver();
        int currentBrightness;
        try {
            currentBrightness = Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            e.printStackTrace();
            currentBrightness = brightness;
        }
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = Float.valueOf(currentBrightness) / 255f;
        getWindow().setAttributes(lp);

        lp.screenBrightness = brightness / 255f;
        getWindow().setAttributes(lp);
    }

    /**
     * 设置字体名称并刷新页面
     * @param fontName
     */
    public void setFontName(String fontName) {
        // The same name does nothing; a new one is passed to the view and re-paginates the book.
        if (!fontName.equals(this.fontName)) {
            this.fontName = fontName;
            if (contentView != null) {
                contentView.setFontName(fontName);
            }
            refreshPageContent();
        }
    }

    /**
     * 判定相应的字体是否已安装
     * @param fontName
     * @return
     */
    private boolean isFontAvailable(String fontName) {
        // A null name counts as not installed.
        return fontName != null ? FontManager.getInstance().hasFont(fontName) : false;
    }

    /**
     * 通知相关控件刷新主题
     */
    public void refreshViews() {
        if (toolsBar != null) {
            toolsBar.refreshTheme();
        }

        if (progressView != null) {
            progressView.onAttached();
        }
        // Reads the night flag back from AppSettings, which setNightMode has just written.
        nightMode = AppSettings.isNightMode();
    }

    /**
     * Any speech starts from the first character. Non-empty text is spoken with the current speed
     * and voice, on the local engine when cloudVoice is false (initSpeechUtility always returns
     * true) and on the cloud engine otherwise. A non-zero error code shows a toast, but the state
     * is still marked active and the settings saved. Empty text sets ttsWaiting and turns the
     * page; updatePageDisplay then starts reading on the next page, so pages without text are
     * passed over one by one.
     */
    protected void speakText(String text) {
        speakIndex = -1;
        if (speechSynthesizer != null) {
            ttsWaiting = false;
            if (!TextUtils.isEmpty(text)) {
                speechSynthesizer.setParameter("spd", String.valueOf(ttsSpeed));

                if (ttsMoreView != null) {
                    ttsStarted = true;
                    ttsMoreView.updatePlayStatus(true, ttsStarted, ttsActive);
                }

                speechSynthesizer.setParameter("voice_name", getVoiceName());
                // Book type and title are passed to the engine and to AppConfig in both branches.
                if (!cloudVoice && initSpeechUtility()) {
                    speechSynthesizer.setParameter("engine_type", "local");
                    speechSynthesizer.setParameter("book_type", getBookType(filePath));
                    speechSynthesizer.setParameter("book_title", bookTitle);
                    AppConfig.setBookInfo(bookTitle, getBookType(filePath));
                    int errorCode = speechSynthesizer.startSpeaking(text, synthListener);
                    if (errorCode != 0) {
                        Toast.makeText(this, "语音合成失败,错误码: " + errorCode, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    speechSynthesizer.setParameter("engine_type", "cloud");
                    speechSynthesizer.setParameter("book_type", getBookType(filePath));
                    speechSynthesizer.setParameter("book_title", bookTitle);
                    AppConfig.setBookInfo(bookTitle, getBookType(filePath));
                    int errorCode = speechSynthesizer.startSpeaking(text, synthListener);
                    if (errorCode != 0) {
                        Toast.makeText(this, "语音合成失败,错误码: " + errorCode, Toast.LENGTH_SHORT).show();
                    }
                }
                TtsNotification.getInstance(this).show();
                ttsActive = true;
                ttsPaused = false;
                saveTtsSettings();

                if (recordListening) {
                    ListeningBookHelper.getInstance(getApplicationContext()).requestAudioFocus(true);
                } else {
                    recordListening = true;
                }
            } else {
                // 当前页没有可朗读的文字时翻到下一页继续
                ttsWaiting = true;
                turnToNextPage();
            }
        }
    }

    /**
     * Cloud voice when chosen, or when no local file exists, as long as the network is up; a
     * stored local index 10 or 11 then becomes cloud voice 1. Offline, the local branch runs
     * instead: a stored 11 prefers male, then female; anything else prefers female, then male;
     * with neither file it falls back to cloud voice 1. Example: cloud chosen, offline, only the
     * male file → index 11, local.
     */
    private void loadTtsSettings() {
        ttsSpeed = AppSettings.getTtsSpeed();

        // 本地语音资源不存在时使用在线播音员
        boolean maleExist = PluginUtils.isMaleTtsResourceExists();
        boolean femaleExist = PluginUtils.isFemaleTtsResourceExists();
        boolean useCloud = AppSettings.isCloudVoice();
        if (useCloud || !maleExist && !femaleExist) {
            if (NetworkManager.getInstance().isNetworkAvailable()) {
                cloudVoice = true;
                AppSettings.setCloudVoice(true);
                voiceIndex = AppSettings.getVoiceIndex();
                if (voiceIndex == 11 || voiceIndex == 10) {
                    voiceIndex = 1;
                }
            } else {
                useCloud = false;
            }
        }
        if (!useCloud) {
            if (AppSettings.getVoiceIndex() == 11) {
                if (maleExist) {
                    voiceIndex = 11;
                    cloudVoice = false;
                } else if (femaleExist) {
                    voiceIndex = 10;
                    cloudVoice = false;
                } else {
                    voiceIndex = 1;
                    cloudVoice = true;
                }
            } else {
                if (femaleExist) {
                    voiceIndex = 10;
                    cloudVoice = false;
                } else if (maleExist) {
                    voiceIndex = 11;
                    cloudVoice = false;
                } else {
                    voiceIndex = 1;
                    cloudVoice = true;
                }
            }
        }
    }

    final void saveTtsSettings() {
        AppSettings.setCloudVoice(cloudVoice);
        AppSettings.setTtsSpeed(ttsSpeed);
        AppSettings.setVoiceIndex(voiceIndex);
        AppSettings.commit();
    }

    /**
     * Nothing to do when the source is unchanged. Cloud with a network restarts at once. A cloud
     * request while offline stops with a toast if the plugin is missing; otherwise it warns and
     * falls back to a local voice. With no local files the management screen opens; otherwise the
     * current local index is kept when its file exists, and the other voice is taken if not.
     */
    void switchVoiceSource(boolean cloud) {
        if (cloud == cloudVoice) {
            return;
        }
        if (cloud && NetworkManager.getInstance().isNetworkAvailable()) {
            cloudVoice = cloud;
            restartTts(false);
        } else {
            // 无网时切换在线音源，做相应提示
            if (cloud) {
                if (!PluginUtils.isTtsInstalled()) {
                    Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_LONG).show();
                    return;
                } else {
                    Toast.makeText(this, R.string.tts_online_voice_disconnect_toast, Toast.LENGTH_LONG).show();
                }
            }

            boolean maleExist = PluginUtils.isMaleTtsResourceExists();
            boolean femaleExist = PluginUtils.isFemaleTtsResourceExists();

            if (!maleExist && !femaleExist) { // 没有本地语音资源
                openTtsManagement(true);
                return;
            }

            cloudVoice = false;
            if (voiceIndex == 11 && maleExist) {
                voiceIndex = 11;
            } else if (voiceIndex == 10 && femaleExist) {
                voiceIndex = 10;
            } else {
                if (!maleExist) {
                    voiceIndex = 10;
                } else {
                    voiceIndex = 11;
                }
            }

            restartTts(false);
        }
    }

    /**
     * Only the two local actions use the local engine; any action not listed becomes cloud voice
     * 1.
     */
    void changeVoice(ReaderAction action) {
        // 只有本地男声和本地女声使用本地引擎
        boolean cloud = action != ReaderAction.LOC_VOICE_FEMALE && action != ReaderAction.LOC_VOICE_MALE;

        int newVoiceIndex;
        switch (action) {
        case VOICE_MALE:
            newVoiceIndex = 0;
            break;
        case VOICE_FEMALE:
            newVoiceIndex = 1;
            break;
        case VOICE_NET_XIAOLING:
            newVoiceIndex = 2;
            break;
        case VOICE_NET_XIAOHUI:
            newVoiceIndex = 3;
            break;
        case VOICE_NET_XIAOYING:
            newVoiceIndex = 4;
            break;
        case VOICE_NET_XIAOXIN:
            newVoiceIndex = 5;
            break;
        case VOICE_NET_GUANGDONG:
            newVoiceIndex = 6;
            break;
        case VOICE_NET_SICHUAN:
            newVoiceIndex = 7;
            break;
        case VOICE_NET_DONGBEI:
            newVoiceIndex = 8;
            break;
        case VOICE_NET_HUNAN:
            newVoiceIndex = 9;
            break;
        case LOC_VOICE_FEMALE:
            newVoiceIndex = 10;
            break;
        case LOC_VOICE_MALE:
            newVoiceIndex = 11;
            break;
        default:
            newVoiceIndex = 1;
            break;
        }

        // A cloud voice changes only when the index changes. When online it is saved and speech
        // restarts. When offline with the plugin it warns and switches to a local voice; without
        // the plugin it only shows a toast.
        if (cloud) {
            if (newVoiceIndex != voiceIndex) {
                cloudVoice = true;
                if (NetworkManager.getInstance().isNetworkAvailable()) {
                    needReload = true;
                    voiceIndex = newVoiceIndex;
                    saveTtsSettings();
                    restartTts(false);
                } else if (PluginUtils.isTtsInstalled()) {
                    Toast.makeText(this, R.string.tts_online_voice_disconnect_toast, Toast.LENGTH_LONG).show();
                    switchVoiceSource(false);
                } else {
                    Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_LONG).show();
                }
            }
        } else {
            // A local voice that is already selected and whose file exists does nothing. A
            // requested voice without its resource file opens the management screen instead of
            // switching to the other local voice.
            boolean maleExist = PluginUtils.isMaleTtsResourceExists();
            boolean femaleExist = PluginUtils.isFemaleTtsResourceExists();
            if (newVoiceIndex == voiceIndex && (voiceIndex == 11 && maleExist
                    || voiceIndex == 10 && femaleExist)) {
                return;
            }

            if (!maleExist && !femaleExist) { // 没有本地语音资源
                openTtsManagement(true);
                return;
            }

            cloudVoice = false;
            if (newVoiceIndex == 11) {
                if (maleExist) {
                    voiceIndex = 11;
                } else {
                    openTtsManagement(true);
                    return;
                }
            } else if (newVoiceIndex == 10) {
                if (femaleExist) {
                    voiceIndex = 10;
                } else {
                    openTtsManagement(true);
                    return;
                }
            } else {
                if (femaleExist) {
                    voiceIndex = 10;
                } else {
                    voiceIndex = 11;
                }
            }

            restartTts(false);
        }
    }

    void openTtsManagement(boolean showToast) {
        if (showToast) {
            Toast.makeText(this, R.string.tts_local_res_not_found, Toast.LENGTH_LONG).show();
        }
        startActivity(new Intent(this, TTSManagement.class));
    }

    /**
     * Cloud indices 0 to 9 select SDK voice names, and any other cloud index gets the same name as
     * index 1. For the local engine 10 selects one voice and every other index the other.
     */
    private String getVoiceName() {
        String retStr;
        if (cloudVoice) {
            switch (voiceIndex) {
            case 0:
                retStr = "vivixiaohong";
                break;
            case 1:
                retStr = "vixy";
                break;
            case 2:
                retStr = "xiaoling";
                break;
            case 3:
                retStr = "xiaohui";
                break;
            case 4:
                retStr = "xiaorui";
                break;
            case 5:
                retStr = "vixx";
                break;
            case 6:
                retStr = "vixm";
                break;
            case 7:
                retStr = "vixr";
                break;
            case 8:
                retStr = "xiaoqian";
                break;
            case 9:
                retStr = "vixqa";
                break;
            default:
                retStr = "vixy";
                break;
            }
        } else {
            retStr = voiceIndex == 10 ? "xiaoyan" : "xiaofeng";
        }

        return retStr;
    }

    /**
     * 停止播放
     */
    final void stopTts() {
        // Clears the read-aloud highlight and marks speech inactive. The text helper, the waiting
        // flag and the start index are reset even when there is no synthesizer, so the next start
        // reads from the top of the page.
        if (speechSynthesizer != null) {
            speechSynthesizer.stopSpeaking();
            contentView.clearVoice();
            ttsActive = false;
            if (ttsMoreView != null) {
                ttsMoreView.updatePlayStatus(ttsActive, false, ttsActive);
            }
        }

        if (bookmarkHelper != null) {
            bookmarkHelper.reset();
        }
        ttsWaiting = false;
        speakIndex = -1;
    }

    public void setTtsSpeed(int speed) {
        ttsSpeed = speed;
        // A speed chosen while speaking applies from the synthesizer's next sentence.
        if (speechSynthesizer != null) {
            speechSynthesizer.setParameter("spd", String.valueOf(speed));
        }
    }

    /**
     * 获取当前页面需要朗读的文字
     * @param fromResume
     * @param hasTail
     * @return
     */
    String getSpeechText(boolean fromResume, boolean hasTail) {
        // Returns null for an image page or when the page or the helper is missing. The helper is
        // prepared for the page on first use; resuming takes its full remaining text, while a
        // fresh start takes the page text.
        String text;
        if (currentPage != null && !(currentPage instanceof ImagePage) && bookmarkHelper != null) {
            // 初始化朗读的起始段落
            if (bookmarkHelper.textPage == null) {
                bookmarkHelper.prepare(currentPage);
            }
            text = fromResume ? bookmarkHelper.getFullText(currentPage) : bookmarkHelper.getPageText(currentPage);
        } else {
            text = null;
        }
        return text;
    }

    /**
     * 重新创建语音合成引擎
     * @param fromStart true: 从当前页开头朗读  false: 继续朗读
     */
    void restartTts(boolean fromStart) {
        // The engine is destroyed and built again with the current source and voice. Local voices
        // need the resource file for index 11 or 10; the SDK's own audio-focus request is turned
        // off because speakText requests focus through ListeningBookHelper. The speed is applied
        // again, then speech starts from the page top or resumes, and the handler's message 3 is
        // scheduled.
        TtsNotification.getInstance(this).updateMessage(getCurrentChapterTitle());
        ttsActive = false;
        if (ttsMoreView != null) {
            ttsMoreView.updatePlayStatus(ttsActive, false, ttsActive);
        }

        ReaderAction actionId = ttsMoreView.voiceTypeFromIndex(voiceIndex);

        Setting.setLocationEnable(false);
        if (speechSynthesizer != null) {
            speechSynthesizer.destroy();
        }
        if (!cloudVoice) {
            initSpeechUtility();
            String ttsResAddr = voiceIndex == 11 ? "/sdcard/com.norvovik.client/TTS/Male/Resource_xiaofeng.irf"
                    : "/sdcard/com.norvovik.client/TTS/Female/Resource_xiaoyan.irf";

            speechSynthesizer = SpeechSynthesizer.createSynthesizer(this, initListener);
            speechSynthesizer.setParameter("engine_type", "local");
            speechSynthesizer.setParameter("engine_start", "tts");
            speechSynthesizer.setParameter("tts_res_path", getTtsResourcePath(ttsResAddr));
        } else {
            speechSynthesizer = SpeechSynthesizer.createSynthesizer(this, initListener);
            speechSynthesizer.setParameter("engine_type", "cloud");
        }

        speechSynthesizer.setParameter("request_audio_focus", "false");

        if (ttsMoreView != null) {
            ttsMoreView.selectVoiceType(actionId);
        }

        setTtsSpeed(ttsSpeed);

        ttsActive = true;
        if (!fromStart) {
            resumeTts();
        } else {
            startReading();
        }
        scheduleKeepAlive();
    }

    /**
     * Builds the local resource parameter as the SDK resource path, then a comma, then voice_name=
     * with the current voice.
     */
    private String getTtsResourcePath(String ttsVoiceSourcePath) {
        StringBuffer param = new StringBuffer();
        param.append(ResourceUtil.generateResourcePath(this,
                ResourceUtil.RESOURCE_TYPE.path, ttsVoiceSourcePath)).append(",")
                .append("voice_name=" + getVoiceName());
        return param.toString();
    }

    /**
     * 暂停朗读
     */
    public void pauseTts() {
        // Pausing leaves ttsActive true, so resumeTts, a regained audio focus or the end of a call
        // can continue; the notification switches to its play button.
        if (ttsActive && speechSynthesizer != null) {
            speechSynthesizer.pauseSpeaking();
            TtsNotification.getInstance(this).showPlayButton();

            if (ttsMoreView != null) {
                ttsMoreView.updatePlayStatus(false, false, ttsActive);
            }
        }

        ttsWaiting = false;
        speakIndex = -1;
    }

    /**
     * 继续朗读
     */
    final void resumeTts() {
        // Resuming does not use the engine's own resume: it stops the engine and speaks the
        // helper's remaining text again, after passing the next block as a parameter.
        if (readerDialog != null && readerDialog.isShowing()) {
            readerDialog.dismiss();
        }

        if (ttsActive && speechSynthesizer != null) {
            speechSynthesizer.stopSpeaking();
            String speechText = getSpeechText(true, false);
            updateSpeechParams();
            speakText(speechText);
        }
    }

    /**
     * 处理声源选择
     * @param code
     * 0401 男声
     * 0402 女声
     */
    public void handleVoiceCode(String code) {
        // Opens the speech panel when there is neither a panel nor active speech, moves to the
        // local source, and then selects the male or female voice for the code; other codes only
        // change the source.
        if (ttsMoreView == null && !ttsActive) {
            showTtsMenu(false);
        }
        switchVoiceSource(false);

        if ("0401".equals(code)) {
            changeVoice(ReaderAction.LOC_VOICE_MALE);
        } else if ("0402".equals(code)) {
            changeVoice(ReaderAction.LOC_VOICE_FEMALE);
        }
    }

    /**
     * Posts message 1 with the error code, delivered after 2 s, and only while speech is active.
     */
    void sendErrorMessage(int code) {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("errorCode", code);
        msg.setData(bundle);
        msg.what = 1;
        if (ttsActive) {
            ttsHandler.sendMessageDelayed(msg, 2000L);
        }
    }

    @Override
    public void onPhoneRing() {
        // A ringing phone pauses speech; when the phone is idle again, speech resumes unless it
        // was paused.
        if (ttsActive) {
            pauseTts();
        }
    }

    @Override
    public void onPhoneIdle() {
        if (!ttsPaused && ttsActive) {
            resumeTts();
        }
    }

    private String getCurrentChapterTitle() {
        String title = "";
        if (currentPage != null) {
            String chapterName = currentPage.getChapterName();
            title = chapterName == null ? "" : chapterName.trim();
        }
        return title;
    }

    /**
     * The two focus broadcasts are handled by onFocusAction; the listening helper also gets this
     * reader's listener, which unregisterAudioFocusReceiver removes again.
     */
    private void registerAudioFocusReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.norvovik.client.linsteningbook.audiofocusManager.losefocus_bplusc");
        intentFilter.addAction("com.norvovik.client.linsteningbook.audiofocusManager.getfocus_bplusc");
        audioFocusReceiver = new AudioFocusReceiver(this);
        registerReceiver(audioFocusReceiver, intentFilter);

        ListeningBookHelper.getInstance(getApplicationContext()).setListener(listeningListener);
    }

    /**
     * Losing focus pauses active speech; gaining focus resumes it only when it is active and not
     * paused.
     */
    void onFocusAction(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("com.norvovik.client.linsteningbook.audiofocusManager.losefocus_bplusc")) {
            if (ttsActive) {
                pauseTts();
            }
        } else if (action.equals("com.norvovik.client.linsteningbook.audiofocusManager.getfocus_bplusc")
                && !ttsPaused && ttsActive) {
            resumeTts();
        }
    }

    private void unregisterAudioFocusReceiver() {
        if (audioFocusReceiver != null) {
            unregisterReceiver(audioFocusReceiver);
            audioFocusReceiver = null;
        }
        ListeningBookHelper.getInstance(getApplicationContext()).setListener((ListeningBookListener) null);
    }

    private void registerTtsListener() {
        TtsNotification.getInstance(this).addListener(defaultSettingListener);
    }

    private void releaseTtsListener() {
        TtsNotification.getInstance(this).destroy();
    }

    /**
     * The chapter title is always updated; the notification is shown as playing or with a play
     * button only while speech is active.
     */
    private void updateTtsNotification() {
        TtsNotification.getInstance(this).updateMessage(getCurrentChapterTitle());
        if (ttsActive) {
            if (!ttsPaused) {
                TtsNotification.getInstance(this).show();
            } else {
                TtsNotification.getInstance(this).showPlayButton();
            }
        }
    }

    /**
     * 从当前页开头开始朗读
     */
    public synchronized void startReading() {
        // Needs the page, the helper, the engine and the view. Any highlight is cleared, a paused
        // engine is stopped, and the helper is reset and prepared for this page, so reading starts
        // at its top.
        if (currentPage != null && bookmarkHelper != null && speechSynthesizer != null && contentView != null) {
            skipSpeak = false;
            ttsWaiting = false;
            contentView.clearVoice();
            if (ttsPaused) {
                speechSynthesizer.stopSpeaking();
            }
            bookmarkHelper.reset();
            bookmarkHelper.prepare(currentPage);
            ttsActive = true;
            String text = getSpeechText(false, false);
            updateSpeechParams();
            speakText(text);
        }
    }

    /**
     * Requires speechSynthesizer. Continues from the helper's remaining text when speech is active
     * or paused, or when the play state is 2 or 0.
     */
    public synchronized void continueReading() {
        String playState = speechSynthesizer.getParameter("tts_play_state");
        if (ttsActive || playState.equals("2") || playState.equals("0") || ttsPaused) {
            speechSynthesizer.stopSpeaking();
            String text = getSpeechText(true, false);
            updateSpeechParams();
            speakText(text);
        }
    }

    /**
     * 设置下一段朗读文字及书籍信息
     */
    public synchronized void updateSpeechParams() {
        // Gives the engine the block after the current one as next_text, along with the book type
        // and the title.
        if (pageDataProvider != null && speechSynthesizer != null && bookmarkHelper != null) {
            if (!cloudVoice) {
            }
            String nextText = bookmarkHelper.getNextBlock(currentPage);
            speechSynthesizer.setParameter("next_text", nextText);
            speechSynthesizer.setParameter("book_type", getBookType(filePath));
            speechSynthesizer.setParameter("book_title", bookTitle);
            AppConfig.setBookInfo(bookTitle, getBookType(filePath));
        }
    }

    /**
     * Speech stops first. Only a different, non-null path resets the chapter list, builds a new
     * provider and removes the notification; the same path keeps the open provider.
     */
    protected void reloadFromIntent(Intent intent) {
        stopTts();
        String oldFilePath = filePath;
        getIntentData(intent);
        if (oldFilePath != null && filePath != null && !oldFilePath.equals(filePath)) {
            if (chapterList != null) {
                chapterList.reset();
            }
            initHtmlController();
            TtsNotification.getInstance(this).destroy();
        }
    }

    /**
     * 初始化讯飞合成组件
     */
    final boolean initSpeechUtility() {
        // Builds a comma-separated key=value parameter string and creates the SDK utility with it.
        // It returns true in every case, so the local branch of speakText depends only on
        // cloudVoice.
        StringBuffer param = new StringBuffer();
        param.append("appid=YOUR_APP_ID");
        param.append(",");
        param.append("besturl_search=" + "0");
        param.append(",");
        param.append("server_url=" + "http://tts.example/msp.do");
        param.append(",");
        param.append("lib_name" + "=" + "msc_heyuedu");

        SpeechUtility.createUtility(this, param.toString());
        return true;
    }

    /**
     * Returns the extension only for txt, epub and umd, and an empty string for a null path or any
     * other type.
     */
    private String getBookType(String filePath) {
        String bkType = "";

        if (filePath != null) {
            bkType = LocalFileUtil.getExtension(filePath);

            if (!("txt".equals(bkType) || "epub".equals(bkType) || "umd".equals(bkType))) {
                bkType = "";
            }
        }

        return bkType;
    }

    /**
     * 用进度条对应的Action刷新状态并显示进度条面板
     * @param action 对应进度条控件
     */
    void showProgressView(ReaderAction action) {
        // The panel is created on first use. Opening it fresh, or for another action, refreshes
        // its state and clears the pending and last actions; reopening the same panel keeps them.
        if (progressView == null) {
            progressView = new ReaderProgressView(context);
            progressView.onSizeChanged(displayMetrics.widthPixels, displayMetrics.density);
            progressView.setProgressCallback(progressCallback);
        }
        progressPending = false;

        if (!toolsBar.hasPanelShowing() || toolsBar.getCurrentPanelMode() != action) {
            progressView.updateState(currentPage, false, progressFlag);
            lastAction = null;
            pendingAction = null;
            progressView.onVisibilityChanged(false);
        }

        toolsBar.showPanelWithAnimation(progressView, action, false);
    }

    /**
     * 显示预置书全本下载对话框
     */
    final void showPresetBookDialog() {
        // A record whose extra info still contains the preset marker offers the full download; any
        // other record shows a toast. Without a record or extra info nothing happens.
        DownloadData book = BookDatabase.getInstance().findDownloadData(contentId);
        if (book != null && book.extraInfo != null) {
            if (!book.extraInfo.contains("isPreSetBook=1")) {
                Toast.makeText(this, R.string.preset_book_full_downloaded, Toast.LENGTH_SHORT).show();
            } else {
                PresetFullBookDialog.newInstance(book).show(getSupportFragmentManager(), "preset");
            }
        }
    }

    /**
     * 是否为TXT类型的书籍
     * @return
     */
    private boolean isTxtBook() {
        // A non-preset book always counts as txt; a preset book counts as txt only when its
        // downloaded file has a txt extension.
        boolean isTxt = true;
        if (presetBook) {
            DownloadData book = BookDatabase.getInstance().findDownloadData(contentId);
            if (book == null || book.filePath == null
                    || !LocalFileUtil.getExtension(book.filePath).equalsIgnoreCase("txt")) {
                isTxt = false;
            }
        }
        return isTxt;
    }

    public static LocalBookReader getCurrentReader() {
        return instance;
    }

    public boolean isClosing() {
        return closing;
    }

    private void initHeadsetListener() {
        headsetListener = new HeadSetPlugListenner(context, new ReaderHeadsetListener(this));
    }

    private void releaseHeadsetListener() {
        if (headsetListener != null) {
            headsetListener.release();
            headsetListener = null;
        }
    }

    /**
     * Replaces any pending message 3 with one due in 15 s; dispatchTouchEvent removes it on every
     * touch.
     */
    public void scheduleKeepAlive() {
        if (ttsHandler != null) {
            ttsHandler.removeMessages(3);
            ttsHandler.sendEmptyMessageDelayed(3, 15000L);
        }
    }

    /**
     * 设置定时停止朗读，再次选择同一时长则取消定时
     * @param action
     */
    void setSleepTimer(ReaderAction action) {
        // Choosing the same timer again cancels it. The durations are in milliseconds, so 600000
        // is 10 minutes and 7200000 is 120. An unknown action reuses the previous duration.
        // Requires sleepTimer, which showTtsMenu creates.
        if (timerAction != null && timerAction == action) {
            cancelSleepTimer();
        } else {
            switch (action) {
            case TIMER10:
                timerDuration = 600000L;
                break;
            case TIMER30:
                timerDuration = 1800000L;
                break;
            case TIMER60:
                timerDuration = 3600000L;
                break;
            case TIMER120:
                timerDuration = 7200000L;
                break;
            default:
                break;
            }
            if (ttsMoreView != null) {
                ttsMoreView.highlightTimer(action);
            }
            sleepTimer.start(timerDuration);
            timerAction = action;
        }
    }

    final void cancelSleepTimer() {
        if (sleepTimer != null) {
            sleepTimer.cancel();
        }
        if (ttsMoreView != null) {
            ttsMoreView.resetTimerButtons();
        }
        timerAction = null;
    }

    /**
     * After finishing, a reader opened from the bookshelf starts the closing animation with the
     * item's location, the cover, the path, and whether the shelf item needs updating.
     */
    final void exitReader() {
        finish();
        if (fromBookshelf && bookshelfLocation != null) {
            Intent intent = new Intent(this, BookOpenAnimation.class);
            intent.putExtra("open_book_animation", false);
            intent.putExtra("bookshelf_item_location", bookshelfLocation);
            intent.putExtra("image_path", coverPath);
            intent.putExtra(EXTRA_FILE_PATH, filePath);
            intent.putExtra("need_update_shelf_item", contentLoaded);
            startActivity(intent);
        }
    }

    /**
     * Marks an interruption only while speech is playing, and only once until saveVoiceSettings
     * consumes it.
     */
    final void markPendingVoiceRestore() {
        if (!ttsInterrupted && ttsActive && !ttsPaused) {
            ttsInterrupted = true;
        }
    }

    /**
     * Records the voice name and speed that were in use at the interruption; clear() calls it
     * before the engine is destroyed.
     */
    final void saveVoiceSettings() {
        if (ttsInterrupted) {
            ttsInterrupted = false;
            String curVoice = getVoiceName();
            String curSpeed = "" + ttsSpeed;
            if (lastVoiceName != null && lastVoiceName.equals(curVoice)) {
            }
            lastVoiceName = curVoice;
            if (lastSpeed != null && lastSpeed.equals(curSpeed)) {
            }
            lastSpeed = curSpeed;
        }
    }

    /**
     * 布局尺寸变化时重新计算翻页区域并刷新页面
     */
    final void onLayoutChanged() {
        // Acts only when scrollLayout's size differs from the stored size. A running flip is
        // aborted, the page views and flip pages are resized, and the corner regions are
        // recomputed. The pages are re-paginated at once only when content is loaded and no flip
        // is running; otherwise needRelayout waits for the next updatePageDisplay.
        if (scrollLayout != null) {
            int oldWidth = viewWidth;
            int oldHeight = viewHeight;

            Logger.d("LocalBookReader", "zxc height = " + scrollLayout.getHeight() + " old = " + oldHeight);

            int height = scrollLayout.getHeight();
            if (oldWidth != scrollLayout.getWidth() || oldHeight != height) {
                if (pageContent != null) {
                    pageContent.abortFlip();
                }

                needRelayout = true;

                viewWidth = scrollLayout.getWidth();
                viewHeight = scrollLayout.getHeight();

                if (contentView != null) {
                    contentView.setLayoutParams(new LinearLayout.LayoutParams(viewWidth, viewHeight));
                }
                if (PageFlipManager.getInstance() != null) {
                    PageFlipManager.getInstance().setPageSize(viewWidth, viewHeight);
                }

                updateFlipRects(sizeRatio);
                if (contentView != null) {
                    contentView.setViewSize(viewWidth, viewHeight);
                }

                if (contentLoaded && pageContent != null && pageContent.isFlipFinished()) {
                    refreshIfNeeded();
                }
            }
        }
    }

    /**
     * While closing, the flag stays set and nothing is drawn.
     */
    final void refreshIfNeeded() {
        if (!closing) {
            needRelayout = false;
            if (contentLoaded) {
                refreshPageContent();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        closing = true;
    }
}
