package com.obletec.bplusc.reader.book;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.BookshelfSyncManager;
import com.obletec.bplusc.bookshelf.StartupInitializer;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.download.BookDownloader;
import com.obletec.bplusc.download.callback.ProgressListener;
import com.obletec.bplusc.httpservice.request.RequestHeaders;
import com.obletec.bplusc.httpservice.session.SessionManager;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.model.AddUserBookMarkRsp;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.presenter.model.ContentProductInfo;
import com.obletec.bplusc.reader.ChapterListListener;
import com.obletec.bplusc.reader.ChapterListViewBook;
import com.obletec.bplusc.reader.HeadSetPlugListenner;
import com.obletec.bplusc.reader.LightChangeListener;
import com.obletec.bplusc.reader.MoreView;
import com.obletec.bplusc.reader.MoreViewListener;
import com.obletec.bplusc.reader.ReaderAction;
import com.obletec.bplusc.reader.ReaderCallback;
import com.obletec.bplusc.reader.ReaderEnvironment;
import com.obletec.bplusc.reader.ScrollLayout;
import com.obletec.bplusc.reader.TTSMoreView;
import com.obletec.bplusc.reader.TextSelectionHandler;
import com.obletec.bplusc.reader.ToolsBarListener;
import com.obletec.bplusc.reader.TtsMoreViewListener;
import com.obletec.bplusc.reader.book.booknote.BookNote;
import com.obletec.bplusc.reader.book.booknote.NoteManager;
import com.obletec.bplusc.reader.listeningbook.ListeningStateListener;
import com.obletec.bplusc.reader.listeningbook.SleepTimer;
import com.obletec.bplusc.reader.listeningbook.SleepTimerListener;
import com.obletec.bplusc.reader.page.ReaderPage;
import com.obletec.bplusc.reader.recentlyread.RecentlyReadManager;
import com.obletec.bplusc.reader.ui.ConfirmDialog;
import com.obletec.bplusc.reader.ui.ReaderUiConfig;
import com.obletec.bplusc.reader.widget.BookFlipAnimationLayout;
import com.obletec.bplusc.reader.widget.FlipAnimationListener;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.util.AppContext;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.view.CustomDialog;
import com.obletec.bplusc.view.LoadingDialog;
import com.obletec.bplusc.view.TipPopup;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.neusoft.html.HtmlSelectView;
import com.neusoft.reader.engine.ReaderDocument;
import com.neusoft.reader.ui.pageflip.FlipStateListener;
import com.neusoft.reader.ui.pageflip.PageFlipType;
import com.neusoft.reader.ui.pageflip.PageFlipWidget;
import com.neusoft.reader.ui.pageflip.PageTurnListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Reading screen for a book. A static instance is kept so that only one reader runs at a time; a
 * new one finishes the one before it in onCreate.
 */
public class BookReader extends CMActivity implements View.OnClickListener, ReaderCallback {
    public static boolean autoFinish = true;
    public static BookReader instance = null;
    public static String contentId = null;
    public static String chapterId = null;
    public static String bookName2 = null;
    /**
     * Placeholder package name until initApplication replaces it with the package the app actually
     * runs under.
     */
    public static String sPackageName = "com.norvovik.client";
    /**
     * Read once at class load, so it holds the placeholder until initApplication assigns it again.
     */
    public static String sClientPackage = BookReader.sPackageName;
    private static int maxBookMarkCount = 5;
    public static boolean sPendingReload = false;
    public static int pageIndex2 = 0;
    public static int sCurrentChapter = 0;
    private ChapterInfo2Rsp chapterInfo;
    ChapterInfo2Rsp previousChapterInfo;
    ChapterInfo2Rsp nextChapterInfo;
    ChapterInfo2Rsp cachedChapterInfo;
    ChapterInfo2Rsp pendingChapterInfo;
    String chapterName;
    String chapterUrl;
    ReaderPage currentPage;
    private ReaderPage nextPage;
    BookmarkHelper bookmarkHelper;
    int touchDownX;
    int touchDownY;
    private Toast toast;
    float touchStartX;
    float touchStartY;
    boolean isTouchMoved;
    private int screenOrientation;
    ReaderThemeManager themeManager;
    ReaderDisplaySettingView displaySettingView;
    ReaderFontSettingView fontSettingView;
    ReaderLightSettingView lightSettingView;
    MoreView moreView;
    TTSMoreView ttsMoreView;
    int pageCount;
    boolean isMenuShowing;
    private int fontSizeLevel;
    int voiceSpeed;
    private String lastChapterId;
    private String lastChapterName;
    DisplayMetrics displayMetrics;
    PageFlipWidget pageFlipWidget;
    ContentDisplayView contentDisplayView;
    PullAddBookMarkView pullBookMarkView;
    Rect displayRect;
    private TextSelectionHandler textSelector;
    String bookUrl;
    private Map chapterMap;
    Context context;
    SpeechSynthesizer speechSynthesizer;
    private ReaderMenuDialog menuDialog;
    private BroadcastReceiver screenReceiver;
    SubscribeManager subscribeManager;
    private DownloadData downloadData;
    private String currentUserId;
    ConfirmDialog orderDialog;
    int pageWidth;
    int pageHeight;
    float lastTouchX;
    float lastTouchY;
    float moveDeltaX;
    float moveDeltaY;
    int marginLeft;
    int marginTop;
    int marginRight;
    int marginBottom;
    int statusBarHeight;
    private int savedPageIndex;
    private int savedChapterIndex;
    private AddUserBookMarkRsp addBookMarkRsp;
    ScrollLayout scrollLayout;
    ChapterListViewBook chapterListView;
    BookInfoLoader bookInfoLoader;
    private boolean isChapterListShown;
    boolean isLoadingChapter;
    private RecentlyReadManager recentReadManager;
    private ArrayList chapterList;
    private ArrayList bookMarkList;
    private ArrayList noteList;
    private HeadSetPlugListenner headSetPlugListener;
    private SleepTimer sleepTimer;
    private long lastClickTime;
    ReaderAction currentAction;
    private boolean isHeadsetRegistered;
    private int[] bookshelfLocation;
    private boolean isFocusRegistered;
    ReaderMenuDialog exitDialog;
    private LoadingDialog loadingDialog;
    private TipPopup tipPopup;
    ReaderProgressView progressView;
    private String progressText;
    int listenPosition;
    String recommendBookId;
    String recommendBookName;
    String recommendAuthor;
    String recommendCoverUrl;
    String recommendDescription;
    long readStartTime;
    ConfirmDialog loginDialog;
    boolean isTtsPlaying;
    private ChapterDownloader chapterDownloader;
    private NoteManager noteManager;
    List bookNotes;
    ReaderDocument document;
    BookNote currentNote;
    boolean isNoteMode;
    private boolean isHeadsetPlugged;
    private boolean isAudioFocusLost;
    ConfirmDialog networkDialog;
    long lastBackPressTime;
    boolean isWaitingNetwork;
    long readEndTime;
    boolean isBookmarkAdded;
    private Properties readerProperties;
    private File configFile;
    public ReaderToolsBar toolsBar;
    boolean isNightMode;
    public CustomDialog confirmDialog;
    ChapterLoader chapterLoader;
    private boolean isFirstLayout;
    private boolean isFullScreen = false;
    private boolean isFromShelf = false;
    private boolean isLocalBook = false;
    private boolean isSerialBook = false;
    private boolean isDownloadedBook = false;
    private String catalogId = null;
    public boolean isReading = false;
    private boolean isFromSearch = false;
    boolean isChapterChanged = false;
    private Dialog progressDialog = null;
    CustomDialog messageDialog = null;
    BookFlipAnimationLayout flipAnimationLayout = null;
    protected Thread loadThread = null;
    String bookId = null;
    private String bookName = null;
    String chargeMode = null;
    String productId = null;
    private String fascicleId = null;
    private String orderType = "1";
    String downloadFlag = "0";
    String bigLogoUrl = null;
    private String sourceId = null;
    private LinkedList chapterIdQueue = new LinkedList<>();
    private LinkedList pendingRequests = new LinkedList<>();
    private ChapterInfo2Rsp lastChapterInfo = null;
    private ChapterInfo2Rsp firstChapterInfo = null;
    private LinkedList preloadQueue = new LinkedList<>();
    LinkedList pageQueue = new LinkedList<>();
    private LinkedList noteQueue = new LinkedList<>();
    Hashtable pageCache = new Hashtable<>();
    private BookDownloader chapterRequester = null;
    private String bookOrigin = null;
    private String bookmarkPageId = null;
    private String bookmarkChapterId = null;
    boolean isNextChapterLoading = false;
    boolean isPrevChapterLoading = false;
    boolean canFlip = true;
    String logTag = "BookReader";
    /**
     * Share of the page width treated as an edge tap. It is set to 0.167 in the constructor.
     */
    private final float edgeTapRatio;
    private int pageStep;
    String coverUrl;
    int chapterOffset;
    int charOffset;
    int currentPageNumber;
    private GestureDetector gestureDetector;
    private boolean isLongPress;
    boolean isSelecting;
    LoadState loadState;
    private ContentProductInfo productInfo;
    protected String launchSource;
    private boolean isFirstLoad;
    ReaderAction pendingAction;
    ReaderAction lastAction;
    boolean isAutoFlip;
    boolean showBookmarkTip;
    List recommendBooks;
    private String userAgent;
    boolean isFinishingReader;
    private boolean showGuide;
    private boolean hasSubscribed;
    private boolean isSubscribing;
    boolean isPullBookmarkShown;
    boolean isFirstResume;
    int selectedChapterIndex;
    boolean canShowToast;
    private boolean isOrderDialogShown;
    Handler uiHandler;
    private Boolean isChapterListLoaded;
    Boolean isBookInfoLoaded;
    private Boolean isCatalogLoaded;
    private Boolean isMarkLoaded;
    boolean isInBackground;
    boolean isLoginShown;
    boolean isNeedRefresh;
    Intent launchIntent;
    boolean isRestored;
    PageFlipType flipDirection;
    boolean isTtsInitialized;
    private boolean isTtsPaused;
    private boolean isTtsStopped;
    boolean isTtsFirstStart;
    boolean isSleepTimerOn;
    List selectedNotes;
    private boolean isPhoneRinging;
    private boolean wasPlayingBeforeCall;
    private boolean isChapterListEnabled;
    private boolean canShowRecommend;
    private boolean isRecommendShown;
    private BookReaderFloatingManager floatingManager;
    private final String recommendUrl;
    List recommendList;
    boolean isLastChapter;
    private final String oldPackageName;
    private final String oldLaunchActivity;
    private final String uninstallShortcutAction;
    private final String installShortcutAction;
    private final String fromSingleBookKey;
    boolean isOfflineMode;
    int retryCount;
    private SynthesizerListener synthesizerListener;
    private Handler ttsHandler;
    private Handler chapterHandler;
    private Handler bookmarkHandler;
    private ProgressListener downloadListener;
    Handler mainHandler;
    private DisplayViewListener displayListener;
    private ToolsBarListener toolsBarListener;
    ChapterListListener chapterListListener;
    SettingChangeListener settingListener;
    private LightChangeListener lightListener;
    FontChangeListener fontListener;
    ThemeChangeListener themeListener;
    private PageTurnListener pageTurnListener;
    private FlipStateListener flipStateListener;
    GestureDetector.OnGestureListener gestureListener;
    Handler flipHandler;
    LoginCallback bookmarkLoginCallback;
    LoginCallback orderLoginCallback;
    LoginCallback noteLoginCallback;
    LoginCallback commentLoginCallback;
    LoginCallback shareLoginCallback;
    private LoginCallback downloadLoginCallback;
    LoginCallback recommendLoginCallback;
    Handler noteHandler;
    private PullBookMarkListener pullBookMarkListener;
    private Handler networkHandler;
    private BroadcastReceiver readerReceiver;
    boolean isNetworkAvailable;
    MoreViewListener moreViewListener;
    private Handler recommendHandler;
    LoginCallback monthlyLoginCallback;
    TtsMoreViewListener ttsMoreListener;
    private SubscribeListener subscribeListener;
    String speakingText;
    private ListeningStateListener listeningListener;
    private BroadcastReceiver networkReceiver;
    private BroadcastReceiver authReceiver;
    boolean isRefreshing;
    Handler ttsStateHandler;
    InitListener initListener;
    FlipAnimationListener flipAnimationListener;
    private SleepTimerListener sleepTimerListener;
    boolean isShortcutPending;
    private String pendingBookId;
    private String pendingChapterId;
    private String pendingUrl;

    /**
     * Only fields are set here. Each listener and handler is built around this instance, so none
     * of them can be used before the activity exists.
     */
    public BookReader() {
        edgeTapRatio = 0.167F;
        pageStep = 1;
        coverUrl = null;
        chapterOffset = 0;
        charOffset = 0;
        currentPageNumber = 1;
        gestureDetector = null;
        isLongPress = false;
        isSelecting = false;
        loadState = LoadState.EInit;
        productInfo = null;
        launchSource = null;
        isFirstLoad = true;
        pendingAction = null;
        lastAction = null;
        isAutoFlip = false;
        showBookmarkTip = true;
        recommendBooks = null;
        userAgent = "";
        isFinishingReader = false;
        showGuide = true;
        hasSubscribed = false;
        isSubscribing = false;
        isPullBookmarkShown = false;
        isFirstResume = true;
        selectedChapterIndex = -1;
        canShowToast = true;
        isOrderDialogShown = false;
        // This Handler is created on the thread that constructs the activity, which is the main
        // thread, so posted work runs on the UI thread.
        uiHandler = new Handler();
        isChapterListLoaded = false;
        isBookInfoLoaded = false;
        isCatalogLoaded = false;
        isMarkLoaded = false;
        isInBackground = false;
        isLoginShown = false;
        isNeedRefresh = false;
        launchIntent = null;
        isRestored = false;
        flipDirection = PageFlipType.CUR_PAGE;
        isTtsInitialized = false;
        isTtsPaused = false;
        isTtsStopped = false;
        isTtsFirstStart = true;
        isSleepTimerOn = false;
        selectedNotes = new ArrayList<>();
        isPhoneRinging = false;
        wasPlayingBeforeCall = false;
        isChapterListEnabled = true;
        canShowRecommend = true;
        isRecommendShown = false;
        floatingManager = null;
        recommendUrl = "http://stats.reader.example:8088/realpub/prsinterface/get?prtype=8&token=YOUR_TOKEN&msisdn=%s&bid=%s&page_id=1&page_booknum=10&jsonpcallback=jsonp1";
        recommendList = null;
        isLastChapter = false;
        oldPackageName = "com.ophone.reader.ui";
        oldLaunchActivity = "Loading";
        uninstallShortcutAction = "com.android.launcher.action.UNINSTALL_SHORTCUT";
        installShortcutAction = "com.android.launcher.action.INSTALL_SHORTCUT";
        fromSingleBookKey = "is_from_single_book";
        isOfflineMode = false;
        retryCount = 0;
        // The callbacks below are built once per activity and reused by every view and request
        // that the reader wires up later.
        synthesizerListener = new SynthesizerCallback(this);
        ttsHandler = new TtsMessageHandler(this);
        chapterHandler = new ChapterMessageHandler(this);
        bookmarkHandler = new BookmarkMessageHandler(this);
        downloadListener = new DownloadProgressCallback(this);
        mainHandler = new MainMessageHandler(this);
        displayListener = new DisplayViewCallback(this);
        toolsBarListener = new ToolsBarCallback(this);
        chapterListListener = new ChapterListCallback(this);
        settingListener = new SettingChangeCallback(this);
        lightListener = new LightChangeCallback(this);
        fontListener = new FontChangeCallback(this);
        themeListener = new ThemeChangeCallback(this);
        pageTurnListener = new PageTurnCallback(this);
        flipStateListener = new FlipStateCallback(this);
        gestureListener = new ReaderGestureListener(this);
        flipHandler = new FlipMessageHandler(this);
        bookmarkLoginCallback = new BookmarkLoginCallback(this);
        orderLoginCallback = new OrderLoginCallback(this);
        noteLoginCallback = new NoteLoginCallback(this);
        commentLoginCallback = new CommentLoginCallback(this);
        shareLoginCallback = new ShareLoginCallback(this);
        downloadLoginCallback = new DownloadLoginCallback(this);
        recommendLoginCallback = new RecommendLoginCallback(this);
        noteHandler = new NoteMessageHandler(this);
        pullBookMarkListener = new PullBookMarkCallback(this);
        networkHandler = new NetworkMessageHandler(this);
        readerReceiver = new ReaderBroadcastReceiver(this);
        isNetworkAvailable = true;
        moreViewListener = new MoreViewCallback(this);
        recommendHandler = new RecommendMessageHandler(this);
        monthlyLoginCallback = new MonthlyLoginCallback(this);
        ttsMoreListener = new TtsMoreViewCallback(this);
        subscribeListener = new SubscribeCallback(this);
        speakingText = null;
        listeningListener = new ListeningStateCallback(this);
        networkReceiver = new NetworkStateReceiver(this);
        authReceiver = new AuthenticateReceiver(this);
        isRefreshing = false;
        ttsStateHandler = new TtsStateMessageHandler(this);
        initListener = new TtsInitCallback(this);
        flipAnimationListener = new FlipAnimationCallback(this);
        sleepTimerListener = new SleepTimerCallback(this);
        isShortcutPending = false;
        pendingBookId = null;
        pendingChapterId = null;
        pendingUrl = null;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Runs before super.onCreate, so it cannot rely on anything the base activity sets up
        // there.
        beforeCreate();
        super.onCreate(bundle);
        ReaderEnvironment.getInstance(this).initialize();
        context = this;
        ContentDisplayView.attachReader(this);
        // The window feature has to be requested before setContentView. That call is the last step
        // of this method, so the order must stay.
        requestWindowFeature(1);
        getWindow().setFlags(1024, 1024);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The flip mode is checked before any view is built, so pages are never drawn with a mode
        // that cannot be used.
        int flipMode = AppSettings.getPageFlipMode();
        // Fall back to the default flip mode when the stored one cannot be used
        if (!PageFlipModes.isValidMode(flipMode) || !AppSettings.isAnimationFlipEnabled() && flipMode == 5) {
            AppSettings.setPageFlipMode(0);
            AppSettings.commit();
        }
        // Fonts are loaded before ContentDisplayView is created below.
        ReaderFonts.init(this);
        contentDisplayView = new ContentDisplayView(context);
        contentDisplayView.setDisplayViewListener(displayListener);
        pullBookMarkView = new PullAddBookMarkView(this);
        pullBookMarkView.setPullBookMarkListener(pullBookMarkListener);
        pullBookMarkView.setContentDisplayView(contentDisplayView);
        pullBookMarkView.setPageTurnListener(pageTurnListener);
        // The flip widget is found inside contentDisplayView, so contentDisplayView must be
        // inflated before this lookup.
        pageFlipWidget = (PageContentView) contentDisplayView.findViewById(com.norvovik.client.R.id.reader_pagecontentview);
        pageFlipWidget.setFlipStateListener(flipStateListener);
        pageFlipWidget.setPageTurnListener(pageTurnListener);
        // The scroll layout is sized to the screen width, so displayMetrics must be filled in
        // above this line.
        scrollLayout = new ScrollLayout(this, displayMetrics.widthPixels);
        // The chapter list is added first and the reading view second. The child order decides
        // which screen the layout shows, so keep it.
        scrollLayout.snapToDefault();
        chapterListView = new ChapterListViewBook(this);
        scrollLayout.addView(chapterListView);
        scrollLayout.addView(pullBookMarkView);
        toolsBar = new ReaderToolsBar(this);
        toolsBar.setToolsBarListener(toolsBarListener);
        // The tools bar starts invisible and sits inside the pull-bookmark view, so it moves with
        // the page.
        toolsBar.setVisibility(4);
        pullBookMarkView.addView(toolsBar);
        scrollLayout.setOnScreenChangeListener(new ScreenChangeCallback(this));
        scrollLayout.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutObserver(this));
        bookMarkList = new ArrayList<>();
        noteList = new ArrayList<>();
        // Any earlier reader still alive is finished before this one takes the static slot.
        // Without this, two readers would share contentId, chapterId and the other statics.
        if (instance != null && instance != this) {
            instance.finish();
            instance = null;
        }
        instance = this;
        isInBackground = false;
        isFinishingReader = false;
        // This registers the auth and network receivers and then the focus receiver.
        // registerFocusReceiver is also called again a few steps below.
        registerAuthAndNetworkReceivers();
        // initApplication must run before the reader data and settings steps, because it sets up
        // AppSettings, the context and the session those steps read.
        initApplication();
        initReaderData();
        initReaderSettings();
        initReaderViews();
        registerFocusReceiver();
        IntentFilter filter = new IntentFilter();
        // These action strings end with the app package name, so only broadcasts built the same
        // way will match.
        filter.addAction("PLUGIN_UNZIP_COMPLETEDcom.norvovik.client");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("PLAY_MEDIAPLAYERcom.norvovik.client");
        filter.addAction("action_download_finishcom.norvovik.client");
        registerReceiver(readerReceiver, filter);
        // This is a static setting, so it changes text selection drawing for every HtmlSelectView
        // in the process.
        HtmlSelectView.DRAWMODE = HtmlSelectView.SelectDrawMode.CHARACTER_CONTAINER;
        initSelection();
        subscribeManager = new SubscribeManager(this);
        subscribeManager.setSubscribeListener(subscribeListener);
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("AUTHENTICATE_SUCCESScom.norvovik.client");
        filter1.addAction("WEB_VIEW_REFRESH_ACTIONcom.norvovik.client");
        registerReceiver(authReceiver, filter1);
        // Book info is requested before the intent is handled and before speech is set up.
        // setContentView comes last, so every view is wired before it is shown.
        loadBookInfo();
        handleIntent();
        initSpeech();
        updateShortcuts();
        setContentView(scrollLayout);
    }

    /**
     * Registers authReceiver and networkReceiver. onCreate later registers authReceiver again with
     * a filter that has one more action.
     */
    private void registerAuthAndNetworkReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("AUTHENTICATE_SUCCESScom.norvovik.client");
        registerReceiver(authReceiver, filter);
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter1.addAction("PLUGIN_UNZIP_COMPLETEDcom.norvovik.client");
        registerReceiver(networkReceiver, filter1);
        registerFocusReceiver();
    }

    // Removes the launcher shortcuts of the old app and adds one for this reader, once
    private void updateShortcuts() {
        // Both removals use the old app's display name. The launcher matches a shortcut by both
        // its name and its intent, so the name must match what was installed.
        removeShortcut(AppContext.getContext().getResources().getString(com.norvovik.client.R.string.old_app_name),
                "com.ophone.reader.ui", "Loading", true);
        removeShortcut(AppContext.getContext().getResources().getString(com.norvovik.client.R.string.old_app_name),
                "com.obletec.bplusc.bookshelf", "LocalMainActivity", false);
        // The flag makes the shortcut install only on the first launch. It is committed right
        // away, so a crash later in startup does not make the next launch add a duplicate.
        if (!AppSettings.isShortcutCreated()) {
            installShortcut();
            AppSettings.setShortcutCreated(true);
            AppSettings.commit();
        }
    }

    /**
     * When useTargetPackage is false, the component points at the given class name inside this
     * app's own package instead of packageName.
     */
    private void removeShortcut(String shortcutName, String packageName, String className, boolean useTargetPackage) {
        Intent intent = new Intent("android.intent.action.MAIN");
        // The class name is built as packageName + "." + className. For example,
        // "com.ophone.reader.ui" with "Loading" gives "com.ophone.reader.ui.Loading".
        String fullClassName = packageName + "." + className;
        if (useTargetPackage) {
            intent.setComponent(new ComponentName(packageName, fullClassName));
        } else {
            intent.setComponent(new ComponentName(getPackageName(), fullClassName));
        }
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        Intent uninstallIntent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        uninstallIntent.putExtra("android.intent.extra.shortcut.NAME", shortcutName);
        uninstallIntent.putExtra("android.intent.extra.shortcut.INTENT", intent);
        sendBroadcast(uninstallIntent);
    }

    private void installShortcut() {
        // The shortcut intent targets BookReader directly, so tapping the shortcut opens the
        // reader without going through any other launch screen.
        Intent intent = new Intent(getApplicationContext(), BookReader.class);
        intent.setClass(this, BookReader.class);
        intent.setAction("android.intent.action.MAIN");
        intent.setFlags(270532608);
        intent.addCategory("android.intent.category.LAUNCHER");
        Intent installIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        installIntent.putExtra("android.intent.extra.shortcut.NAME", getString(com.norvovik.client.R.string.app_name));
        // Asks the launcher not to create a second shortcut with the same name and intent.
        installIntent.putExtra("duplicate", false);
        installIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE",
                Intent.ShortcutIconResource.fromContext(this,
                com.norvovik.client.R.drawable.cmcc_mainmenu_mobilereader));
        installIntent.putExtra("android.intent.extra.shortcut.INTENT", intent);
        sendBroadcast(installIntent);
    }

    /**
     * Global setup shared with the rest of the app: settings, context, session, request headers
     * and startup work. Later steps assume all of it is done.
     */
    private void initApplication() {
        Logger.info(logTag, "enter init");
        AppSettings.init(this);
        AppSettings.setClientVersion(AppContext.getClientVersion());
        AppSettings.commit();
        // Replaces the placeholder package name with the real one. The receiver action strings in
        // onCreate still use the fixed package name.
        sPackageName = getApplicationContext().getPackageName();
        Logger.debug(logTag, "packageName:" + sPackageName);
        sClientPackage = sPackageName;
        ReaderUiConfig.init(getApplicationContext());
        AppContext.setContext(getApplicationContext());
        AbsPresenter.setInitialized(true);
        SessionManager.getInstance().loadSession();
        // On the first run the channel id is stored from resources. From then on the stored value
        // is used, so request headers always carry the same channel.
        if (AppSettings.getChannelId() == null) {
            AppSettings.setChannelId(getResources().getString(com.norvovik.client.R.string.channel_id));
            RequestHeaders.setChannelId(getResources().getString(com.norvovik.client.R.string.channel_id));
        } else {
            RequestHeaders.setChannelId(AppSettings.getChannelId());
        }
        initClientInfo();
        new StartupInitializer().initialize(this);
        // The bookshelf syncs only when a saved session was loaded above.
        if (SessionManager.getInstance().hasSession()) {
            BookshelfSyncManager.getInstance(this).syncBookshelf();
        }
    }

    /**
     * Only stores the speed and logs it. The value does not reach the synthesizer here.
     */
    protected void setVoiceSpeed(int speed) {
        voiceSpeed = speed;
        Logger.debug("TTSPlayer", "BookReader.mSynListener.setSpeed(), mVoiceSpeed=" + voiceSpeed);
    }
}
