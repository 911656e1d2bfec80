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
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.model.AddUserBookMarkRsp;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.presenter.model.ContentProductInfo;
import com.obletec.bplusc.reader.ChapterListViewBook;
import com.obletec.bplusc.reader.HeadSetPlugListenner;
import com.obletec.bplusc.reader.widget.ReaderWidgetListener;
import com.obletec.bplusc.reader.MoreView;
import com.obletec.bplusc.reader.ReaderAction;
import com.obletec.bplusc.reader.ReaderCallback;
import com.obletec.bplusc.reader.ReaderEnvironment;
import com.obletec.bplusc.reader.ScrollLayout;
import com.obletec.bplusc.reader.TTSMoreView;
import com.obletec.bplusc.reader.ReaderThemeHelper;
import com.obletec.bplusc.reader.book.booknote.BookNote;
import com.obletec.bplusc.reader.listeningbook.SleepTimer;
import com.obletec.bplusc.reader.page.ReaderPage;
import com.obletec.bplusc.reader.recentlyread.RecentlyReadManager;
import com.obletec.bplusc.reader.ui.ReaderUiConfig;
import com.obletec.bplusc.reader.widget.BookFlipAnimationLayout;
import com.obletec.bplusc.reader.widget.FlipAnimationListener;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.view.LoadingDialog;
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
import android.text.TextUtils;
import android.view.ViewGroup;
import com.obletec.bplusc.bookshelf.LocalFileUtil;
import com.obletec.bplusc.database.BookshelfDao;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.reader.BookMarkManager;
import com.obletec.bplusc.reader.TtsNotification;
import com.obletec.bplusc.reader.book.booknote.BookNoteManager;
import com.obletec.bplusc.reader.listeningbook.ListeningBookHelper;
import com.obletec.bplusc.settings.BrightnessSettings;
import com.obletec.bplusc.util.AppConfig;
import com.neusoft.reader.ui.pageflip.PageFlipManager;
import com.norvovik.client.R;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.localbook.model.ChapterData;
import com.obletec.bplusc.localbook.model.ChapterResource;
import com.obletec.bplusc.util.FileUtil;
import com.obletec.bplusc.util.ImageDownloadTask;
import com.obletec.bplusc.util.StorageUtil;
import com.obletec.bplusc.util.StringUtils;
import com.obletec.bplusc.view.BookInfo;
import com.obletec.bplusc.view.RecommendBookAdapter;
import com.obletec.bplusc.view.RecommendListView;
import com.network.http.request.NetworkRequest;
import com.network.http.request.RequestQueue;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.view.WindowManager;
import com.obletec.bplusc.content.model.BookMeta;
import com.obletec.bplusc.content.model.PageEntry;
import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp_PageInfo;
import com.obletec.bplusc.reader.ReaderListener;
import com.obletec.bplusc.reader.TtsActionListener;
import com.obletec.bplusc.reader.listeningbook.ListeningBookCallback;
import com.obletec.bplusc.reader.page.ImagePage;
import com.neusoft.html.HtmlViewer;
import com.neusoft.html.layout.nodes.MebPageEntry;
import java.util.HashMap;
import android.graphics.Bitmap;
import com.obletec.bplusc.bookshelf.BookshelfDbManager;
import com.obletec.bplusc.bookshelf.ShelfBookmarkManager;
import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.BookmarkDao;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.NextFasciclePresenter;
import com.obletec.bplusc.reader.ChapterProductRichInfo;
import com.obletec.bplusc.reader.PurchaseDialog;
import com.neusoft.reader.ui.pageflip.PageFlipPage;
import com.obletec.bplusc.httpservice.constant.RequestType;
import com.obletec.bplusc.layout.ErrorDialogManager;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.presenter.AddBookmarkPresenter;
import com.obletec.bplusc.presenter.CatalogPresenter;
import com.obletec.bplusc.presenter.ChapterPresenter;
import com.obletec.bplusc.presenter.ContentBookmarkPresenter;
import com.obletec.bplusc.presenter.ContentInfoPresenter;
import com.obletec.bplusc.presenter.parser.PresenterFactory;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.presenter.OrderMode;
import com.obletec.bplusc.presenter.ReaderOrderPresenter;
import com.obletec.bplusc.presenter.SaveBookmarkPresenter;
import com.obletec.bplusc.presenter.TicketPresenter;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseNode;
import com.obletec.bplusc.login.LoginDialogs;
import com.obletec.bplusc.presenter.DeleteBookmarkPresenter;
import com.obletec.bplusc.presenter.parser.ChapterInfo2Parser;
import com.obletec.bplusc.presenter.parser.MonthlyTicketParser;
import com.obletec.bplusc.presenter.parser.ResponseParser;
import com.obletec.bplusc.reader.MonthlyTicketInfo;
import com.obletec.bplusc.reader.ui.ConsumeWarningDialog;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import android.content.ContentResolver;
import android.provider.Settings;
import com.obletec.bplusc.reader.OnlineRequest;
import com.obletec.bplusc.reader.ReaderButtonListener;
import com.obletec.bplusc.reader.TtsStateListener;
import com.obletec.bplusc.reader.listeningbook.ListeningBookListener;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.reader.settings.ReaderSettings;
import com.neusoft.reader.ui.pageflip.PageFlipAnimation;
import java.util.Iterator;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.obletec.bplusc.plugin.TTSManagement;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.iflytek.cloud.Setting;
import com.iflytek.cloud.util.ResourceUtil;
import com.neusoft.html.HtmlDocumentRsp;
import com.neusoft.html.HtmlParseType;
import java.util.regex.Pattern;
import com.obletec.stat.StatReporter;
import com.obletec.stat.callback.StatCallback;
import com.obletec.bplusc.bookshelf.preset.PresetFullBookDialog;
import com.obletec.bplusc.presenter.UrlRequestPresenter;
import com.obletec.bplusc.reader.ChapterCache;
import com.obletec.bplusc.util.BookOpenAnimation;
import com.iflytek.cloud.SpeechUtility;
import com.neusoft.html.view.annotion.BookNoteAnnotation;
import java.io.FileInputStream;

public class BookReader extends CMActivity implements View.OnClickListener, ReaderCallback {
    /**
     * Set to false on the subscription failure paths just before finish(); this class only writes
     * it, it is public static so it is visible outside the reader.
     */
    public static boolean autoFinish = true;
    /**
     * The reader currently alive. onCreate finishes an older one and takes its place; onDestroy,
     * clear and unregisterFocusReceiver reset or release shared things only when instance is null
     * or still this object, so an older reader's teardown leaves a newer one alone.
     */
    public static BookReader instance = null;
    /**
     * Book id of the open book, static so other screens can read it; clear() nulls it (with
     * chapterId and bookName2) only when no newer reader has taken instance.
     */
    public static String contentId = null;
    /**
     * Id of the chapter last asked for or shown: taken from the intent and set to the MEB chapter
     * id when a local chapter arrives; passed to the chapter list.
     */
    public static String chapterId = null;
    /**
     * Book name used for dialogs, the read-aloud notification and the synthesizer's book_title
     * parameter.
     */
    public static String bookName2 = null;
    /**
     * Replaced with the real application package name in initApplication; sClientPackage follows
     * it there.
     */
    public static String sPackageName = "com.norvovik.client";
    public static String sClientPackage = BookReader.sPackageName;
    /**
     * Upper bound for bookMarkList. trimBookMarks and addBookMark2 move the entries past it to
     * chapterList from the end, so with the limit 5 a sixth mark pushes the last one out.
     */
    private static int maxBookMarkCount = 5;
    public static boolean sPendingReload = false;
    public static int pageIndex2 = 0;
    /**
     * Set to 1 when checkWifiUpdate starts the update apk download.
     */
    public static int sCurrentChapter = 0;
    /**
     * The chapter being brought in. It is set from a server or MEB answer, laid out by
     * parseContent, then moved to currentChapter and nulled by onParsingStatusChanged.
     */
    private ChapterInfo2Rsp chapterInfo;
    /**
     * The chapter whose page is on screen. It is null until the first chapter is laid out, and
     * most error paths use that to decide whether to finish the reader (nothing shown yet) or just
     * toast.
     */
    ChapterInfo2Rsp currentChapter;
    /**
     * Fallback chapter: checkWaitingData and onActivityResult make it currentChapter when a load
     * is abandoned with nothing on screen; onParsingStatusChanged clears it.
     */
    ChapterInfo2Rsp cachedChapter;
	/**
	 * Local-book slot for the chapter before the current one (downloader request type 101);
	 * loadTargetChapter swaps it with currentChapter when paging back.
	 */
	ChapterInfo2Rsp preChapterInfo2;

    /**
     * Local-book slot for the chapter after the current one (request type 102 and others);
     * loadTargetChapter swaps it in when paging forward and fetchNextBlock reads its first page.
     */
    ChapterInfo2Rsp cachedRsp;
    String chapterName;
    String chapterUrl;
    /**
     * The page on screen; every flip, seek and relayout ends by replacing it and calling
     * updateDisplayedPage or refreshPage.
     */
    ReaderPage currentPage;
	/**
	 * The page returned by the loader's next or previous cache lookup during a flip.
	 */
	private ReaderPage cacheNext;
    /**
     * Width of the reader view in pixels, updated by checkLayoutChanged and used to size the
     * corner regions in updateFlipRects.
     */
    int pageIndex;

    /**
     * Height of the reader view in pixels, the partner of pageIndex.
     */
    int chapterIndex;
    private Toast toast;
    /**
     * Reference x for the selection drag test in dispatchTouchEvent: a move more than 10 px right
     * of it picks picker 1, more than 10 px left picks 0.
     */
    float flipProgress;
    /**
     * Reference y for the same drag test: more than 10 px below picks picker 1, above picks 0.
     */
    float touchStartY;

    /**
     * True right after selection mode starts; the first move that decides a picker clears it.
     */
    boolean isLoadingFlag;

    /**
     * Selection picker being dragged: hitPicker's value on down, 1 or 0 from the drag test, -1 for
     * none.
     */
    private int lastPageIndex;
    ReaderDisplaySettingView displaySettingView;
    UserDefinedFormatView displayController;
    ReaderLightSettingView lightSettingView;
    MoreView moreView;
    TTSMoreView ttsMoreView;
    /**
     * Read-aloud speed, loaded from and saved to AppSettings and passed as the spd parameter with
     * each text.
     */
    int voiceSpeed;

    /**
     * True while read-aloud is on: speakText and initSynthesizer set it, stopSpeaking2,
     * parseIntentData and clear reset it. Key, focus, phone and menu handlers act on speech only
     * while it is set.
     */
    boolean hasPendingLoad;
    /**
     * Index of the chosen voice: 0 to 9 for the online voices in setVoice's order, 10 for the
     * local voice using the female resource, 11 for the one using the male resource.
     * saveVoiceConfig stores it as the voice type.
     */
    private int pageHeight;
    private String lastChapterId;
    private String lastChapterName;
    DisplayMetrics displayMetrics;
    /**
     * Flip widget inside the content view; it receives flip state and page-turn callbacks and is
     * told about corner regions, screen size and animation mode.
     */
    PageFlipWidget pageFlipWidget;
    ContentDisplayView contentDisplayView;
    /** 显示书签内容的总View */
    PullAddBookMarkView bookmarkView;
    /**
     * Middle area left over after the four corner regions, computed by updateFlipRects.
     */
    Rect displayRect;
    String bookUrl;
	/**
	 * Bookmark map lying on the current page, or null; found by updateBookMarkState.
	 */
	private Map currentBookMark;
    Context context;
    /**
     * Speech synthesizer, rebuilt by initSynthesizer for every voice or engine change and
     * destroyed in clear().
     */
    SpeechSynthesizer speechSynthesizer;

    /** 读完推荐 */
    ReaderFinishDialog finishDialog;
    private BroadcastReceiver screenReceiver;
    /**
     * Order handling object; its callbacks go to subscribeListener.
     */
    SubscribeManager subscribeManager;

    /** 图书信息 */
    private DownloadData bookDownloadData;
    private String currentUserId;
	
	/**
	 * Reconnect dialog shown by showConnectDialog while reading aloud offline.
	 */
	ReaderDialog floatingView;
	int chapterIndex2;
	/**
	 * Colour scheme in use; checkSettingsChanged compares it with the stored one.
	 */
	int colorScheme;
    /**
     * Holds the line spacing read from AppSettings.getLineSpacing, defaulted in initViews and
     * given to the content view by applyReaderSettings.
     */
    float brightnessValue;
    /**
     * Paragraph spacing; defaulted in initViews from the line spacing when it was never stored.
     */
    float paragraphSpacing;
    float verticalSpace;
    float horizontalSpace;
    /**
     * Day and night text and background colours; -1 from AppSettings means unset and is replaced
     * by ReaderColors defaults 0 to 3.
     */
    int dayFontColor;
    int dayBackgroundColor;
    int nightFontColor;
    int nightBackgroundColor;
    /**
     * Day theme index 0 to 4 set by changeTheme; night mode always uses theme 5 instead.
     */
    int themeIndex;
	/**
	 * Stored brightness, reapplied by restoreScreenBrightness.
	 */
	private int systemBrightness;
    /**
     * Font size in use, kept within 12 to 35 by changeFontSize and adjustFontSizeButtons.
     */
    int fontSize;
    /**
     * Parsed answer of a bookmark add that the server reported as existing (status 3124).
     */
    private AddUserBookMarkRsp bookmarkRsp;
    /** 界面底部显示工具条的面板 */
    ScrollLayout readerBottomBar;
    /**
     * Chapter list view, the first child of readerBottomBar; rebuilt when another book is opened.
     */
    ChapterListViewBook chapterListView;
    private boolean isChapterListShown;
    boolean isLoadingChapter;
    /**
     * Fetches this book's bookmarks; created by sendGetContentBookMarkRequest and answered as
     * request 68.
     */
    private RecentlyReadManager recentReadManager;
    /**
     * Bookmarks parsed from the latest bookmark answer, appended to bookMarkList the first time.
     */
    private ArrayList bookIdList;
    /**
     * Bookmarks shown for this book, newest first. Each is a Map with contentId, chapterID,
     * location (character offset as text), chapterName and, once the server has answered,
     * bookmarkID.
     */
    private ArrayList bookMarkList;
    /**
     * Bookmarks taken out of bookMarkList, either deleted or pushed past maxBookMarkCount;
     * syncBookMarks deletes on the server those that carry a bookmarkID, and addBookMark2 can move
     * one back.
     */
    private ArrayList chapterList;

    /**
     * Headset plug listener, created by startHeadsetListener and unregistered in clear().
     */
    private HeadSetPlugListenner headSetListener;
    /**
     * Read-aloud sleep timer, created by showTtsMenu and started by setSleepTimer.
     */
    private SleepTimer sleepTimer;
    long lastClickTime;
    long lastChapterTime;
    long lastReadTime;
    ReaderAction currentAction;
    private boolean isHeadsetRegistered;
    /**
     * Screen location of the bookshelf item the book was opened from, passed to the close
     * animation in openBookAnimation.
     */
    private int[] bookshelfLocation;
    private boolean isFocusRegistered;
    /**
     * Progress panel, built once by showProgressPanel and updated on every page change while it is
     * the open panel.
     */
    ReaderProgressView progressView;
    private String progressText;
    int lastSyncIndex;
    String recommendBookId;
    String recommendBookName;
    String recommendAuthor;
    String recommendCoverUrl;
    String recommendDescription;
    long readStartTime;
    boolean isTtsPlaying;
    /**
     * Selection and note popup for the current page, rebuilt with the loader in initPageComposer;
     * touch and back events reach it first.
     */
    private ReaderPopupMenu noteManager;
    /**
     * This book's notes, newest first; fillEntryNotes turns those overlapping a page into
     * annotations.
     */
    List bookNotes;
    /**
     * Parsed document of the book; nulled nowhere in this class except by clear's teardown of
     * related objects.
     */
    ReaderDocument document;
	BookNote bookNote;
    boolean isNoteMode;
    private boolean isHeadsetPlugged;
    /**
     * Set when audio focus is lost; read-aloud resumes on regaining focus only while
     * isBookmarkAdded is false.
     */
    private boolean isAudioFocusLost;
    long lastBackPressTime;
    boolean isWaitingNetwork;
    long readEndTime;
    /**
     * Cleared when a new page starts read-aloud; onFocusAction resumes speech on focus gain only
     * while it is false.
     */
    boolean isBookmarkAdded;
    /**
     * Properties read from _update.cfg by loadUpdateConfig.
     */
    private Properties readerProperties;
    /**
     * The _update.cfg file under the storage root, created empty when missing.
     */
    private File cacheFile;
    /**
     * Tools bar with the title bar and the bottom panels; hidden by default and toggled by menu
     * and back.
     */
    public ReaderToolsBar toolsBar;
    boolean isNightMode;
	/**
	 * Loading dialog dismissed by resumeSpeaking and clear.
	 */
	public LoadingDialog floatingView2;
    private boolean isFirstLayout;
    private boolean isFullScreen = false;
    /**
     * Whether the book was opened from the shelf; together with bookshelfLocation it enables the
     * close animation.
     */
    private boolean fromBookshelf;
    private boolean isLocalBook = false;
    private boolean isSerialBook = false;
    private boolean isDownloadedBook = false;
    /**
     * Catalog id from the intent, sent with fascicle orders and downloads.
     */
    private String catalogId = null;
    /**
     * Public reading flag for other screens.
     */
    public boolean isReading = false;
    private boolean isFromSearch = false;
    /**
     * Progress dialog created once by showProgressDialog and reshown afterwards; back while it
     * shows cancels the load.
     */
    private Dialog progressDialog = null;
    /* 加载等待Dialog */
    LoadingDialog loadingDialog = null;
    /* 翻页动画层 */
    BookFlipAnimationLayout flipLayout = null;
    protected Thread loadThread = null;
    /**
     * Bookmark id parsed from a 3124 answer, then sent in a delete request.
     */
    protected String bookId;
    private String bookName = null;
    /**
     * Charge mode from the intent, later replaced by the chapter's default charge mode or the
     * product info.
     */
    String chargeMode = null;
    /**
     * Product id used for orders; replaced by the chapter's or product info's id when present.
     */
    String productId = null;
    String fascicleId = null;// 产品id
    private String fetchRemainingFlag = "1";// 拉取该书剩余章节的标志，1为拉取。0为不拉取
    /**
     * Holds the current chapter's download attribute, copied in updateDownloadAttribute.
     */
    String chapterOffsetIndex = "0";
    /**
     * Large cover url; an http url is downloaded for the notification by prepareLocalFile.
     */
    String bigLogoUrl = null;
    private String sourceId = null;

    /**
     * Resource urls waiting for download results; processResourcesResult takes the first from here
     * before pendingLoads.
     */
    private LinkedList pageHistory = new LinkedList();
	/**
	 * Second queue of resource urls, used when pageHistory is empty.
	 */
	private LinkedList pendingLoads = new LinkedList<>();
	/**
	 * Next chapter fetched ahead (online), used by gotoNextChapter when its first page is present.
	 */
	private ChapterInfo2Rsp preparedNextChapter = null;
    /**
     * The previous chapter kept after paging forward, reused by goPreviousPage when it holds the
     * wanted page.
     */
    private ChapterInfo2Rsp lastChapter = null;
    /**
     * Ids with an order request in flight. Requests 8, 9, 13 and 82 pop the first id as the
     * answered one; prefetchRemainingPages uses it to choose between a plain chapter fetch and an
     * order.
     */
    private LinkedList chapterCache = new LinkedList<>();
    /**
     * Ids with a chapter request in flight, oldest first. Answers pop the first id as the one
     * answered, so the code takes answers to return in request order; isChapterRequested stops a
     * second request for an id already queued.
     */
    LinkedList pendingChapterIds = new LinkedList<>();
    /**
     * Ids of chapters whose reloaded info arrived; cleared after a successful subscription.
     */
    private LinkedList bookmarkCache = new LinkedList<>();
    /**
     * Page positions keyed by chapterId_pageIndex, for example "c1_3" for page 3 of chapter c1;
     * parseContent reopens a page at its saved offset from it. Every change of font, spacing,
     * colour scheme or view size clears it.
     */
    Hashtable pageCache = new Hashtable<>();
    /**
     * Reads downloaded MEB chapters for local sources; null when reading online.
     */
    private BookDownloader chapterRequester = null;
    /**
     * Directory of the first resource of the last MEB chapter, up to and including the last slash.
     */
    private String bookOrigin = null;
    private String bookmarkPageId = null;
    private String bookmarkChapterId = null;
    boolean isNextChapterLoading = false;
    boolean isPrevChapterLoading = false;
    boolean canFlip = true;
    /**
     * Log tag; clear() nulls it, so logging after teardown uses a null tag.
     */
    String logTag = "BookReader";
    /**
     * Set to 0.167; checkLayoutChanged passes the same ratio to updateFlipRects as a literal.
     */
    private final float edgeTapRatio;

    /** 当前章节数 */
    private int chapterNumber;
    /**
     * Cover path written into the read-finish cache file by saveSingleBookCache.
     */
    String coverUrl;
    /**
     * Target page index in the chapter. -2 means find the page holding charOffset, -1 means the
     * last page; it returns to -2 after each chapter is shown.
     */
    int chapterOffset;
    /**
     * Target character offset in the chapter; -1 asks for the end of a page and 0 or more is a
     * real position.
     */
    int charOffset;
    /**
     * 1 opens the target page at its start, 2 at its end (used when paging backwards);
     * parseContent picks getFirstPage or getLastPage by it.
     */
    int chapterPosition;
    /**
     * Reader-level gesture detector, fed in dispatchTouchEvent when selection mode does not take
     * the touch.
     */
    private GestureDetector gestureDetector;
    private boolean isLongPress;

    /**
     * True while text selection mode is on (see setNightMode); touches then drive the pickers and
     * back leaves the mode.
     */
    boolean isLoading;
    /**
     * Loader state: EInit before a book is chosen, EWaitingData while the page to show is being
     * fetched, EIdle once shown, EStop when leaving. Answers are applied to the display only in
     * EWaitingData.
     */
    ReaderState readState;
    /**
     * Product details from a 2016 or 2053 answer, passed to the purchase screen.
     */
    private ContentProductInfo productInfo;
    protected String launchSource;
    private boolean isFirstLoad;
    
    /**
     * Progress panel control behind the last jump: SEEKBAR keeps the view in seeking state, the
     * previous, next and reset buttons end it.
     */
    ReaderAction locVoiceDialog;
    /**
     * Copy of locVoiceDialog taken after each progress panel update.
     */
    ReaderAction lastButton;
    boolean isAutoFlip;
    boolean showBookmarkTip;
    /**
     * Recommended books parsed from the recommendation answer; reused until another answer
     * arrives.
     */
    List recommendBooks;
    private String userAgent;
    boolean isFinishingReader;
    private boolean showGuide;
    private boolean hasSubscribeChapter = false;
    private boolean isSubscribing;
    boolean isPullBookmarkShown;
    boolean isFirstResume;
    int selectedChapterIndex;
    boolean canShowToast;
    private boolean isOrderDialogShown;
    /**
     * Handler bound to the thread that constructed the reader.
     */
    Handler uiHandler;
    private Boolean isChapterListLoaded;
    /**
     * Read-aloud requested by the TTS intent extra; showTtsMenu and updateDisplayedPage consume
     * it.
     */
    Boolean speechFlag;
    private Boolean isCatalogLoaded;
    private Boolean isMarkLoaded;
    /**
     * True between onPause and onResume.
     */
    boolean isInBackground;
    boolean isLoginShown;
    boolean isNeedRefresh;
    /**
     * Intent passed to setPendingIntent.
     */
    Intent launchIntent;
    boolean isRestored;
    /**
     * Which flip slot is drawn with the current page; starts as CUR_PAGE.
     */
    PageFlipType flipDirection;
    boolean isTtsInitialized;

    /**
     * Cleared when speech starts; while read-aloud is on, a true value makes key, focus and phone
     * handlers treat speech as paused.
     */
    boolean hasSubscribed = false;
    /**
     * Set by exitTts after stopping speech, so updateDisplayedPage does not restart reading.
     */
    boolean ttsStopped = false;
    /**
     * True until the first read-aloud start.
     */
    boolean isTtsFirstStart;
    boolean isSleepTimerOn;
    List selectedNotes;
    /**
     * Phone state flags for read-aloud around calls.
     */
    private boolean isPhoneRinging;
    private boolean wasPlayingBeforeCall;
    private boolean isChapterListEnabled;
    private boolean canShowRecommend;
    private boolean isRecommendShown;
    /**
     * Floating notice inside the bookmark view, shown on text pages and hidden on image or extra
     * pages.
     */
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
    /**
     * Handler and listener objects from here on are created once in the constructor, each holding
     * this reader, and clear() drops most of them.
     */
    private SynthesizerListener speechListener;
    private Handler ttsHandler;
    private Handler chapterHandler;
    Handler bookmarkHandler;

    private ProgressListener downloadProgressListener;
    Handler mainHandler;
    private ReaderMenuListener displayListener;
    private ReaderThemeHelper toolsBarListener;
    ReaderWidgetListener lightListener;
    FontChangeListener fontListener;
    ThemeChangeListener themeListener;
    private PageTurnListener pageTurnListener;
    private FlipStateListener flipStateListener;
    GestureDetector.OnGestureListener gestureListener;
    Handler flipHandler;
    LoginCallback2 authCallback;
	LoginCallback2 loadCallback;
	LoginCallback2 loginCallbackC;
	LoginCallback2 loginCallbackD;
	LoginCallback2 loginCallbackE;
	private LoginCallback2 loginCallbackF;
	LoginCallback2 exitCallback;
    Handler noteHandler;
    private PlayControl pullBookMarkListener;
    private Handler networkHandler;
    private BroadcastReceiver readerReceiver;
    /**
     * Network state as last reported to the reader's receivers.
     */
    boolean isNetworkAvailable;

    private Handler bookmarkHandler2;
	
	LoginCallback2 loginCallbackH;
    TtsActionListener ttsActionListener;
    private SubscribeListener subscribeListener;
    /**
     * Text currently handed to the synthesizer.
     */
    String speakingText;
	
	private ListeningBookListener listenController;
    private BroadcastReceiver networkReceiver;
    private BroadcastReceiver authReceiver;
    boolean isRefreshing;
    Handler ttsStateHandler;
    InitListener initListener;
    FlipAnimationListener flipAnimationListener;
    private ListeningBookCallback listenPlayer;
    boolean isShortcutPending;
    private String pendingBookId;
    private String pendingChapterId;
    private String pendingUrl;
    String nextChapterName;
    private String pageId;
    /**
     * Page and block ids from the intent, sent with every chapter request; missing ones become -99
     * and -1.
     */
    private String blockId;
    /**
     * Bookmark helper released in clear().
     */
    private BookMarkManager bookMarkManager;
    String currentChapterName;
    /**
     * Book info passed to each loader load call; reset when another book or fascicle opens.
     */
    private String bookInfoStr;
    /**
     * Set by finish() and clear(); dialogs, the progress panel and bookmark updates check it.
     */
    boolean finished;
    private boolean isPageReady;
    /**
     * Loads this book's notes; replaced on every loadBookNotes call.
     */
    private BookNoteManager bookNoteManager;
    /**
     * True once a note load has been started; reported by isBookNotesLoaded.
     */
    boolean bookNoteShown;
    /**
     * Night mode in use, compared with the stored one by checkSettingsChanged.
     */
    private boolean nightMode;
    /**
     * Set when a text is handed to the synthesizer and passed to the read-aloud panel.
     */
    boolean ttsPlaying;
    private boolean bookStoreViewFlag = false;
    /**
     * Cleared whenever the purchase screen returns or a product answer is handled.
     */
    private boolean chapterLoading = false;
    /**
     * Download flags from the intent, passed on to the chapter list.
     */
    private boolean downloadFlag = false;
    private String subscribePrice = null;
    public boolean autoPlay = false;
    /**
     * Whether the reader was opened from the offline list, passed to the chapter list.
     */
    private boolean comeFromOffline = false;
    /**
     * FLIP_ANIMATION intent extra; when true the opening flip layer is hidden at once.
     */
    boolean flipAnimation = false;// 图书大logo
    private String smallLogoUrl = null;
    String authorName = null;
	/**
	 * True when read-aloud uses the online engine, false for a local one; saved as the
	 * online-voice setting by saveVoiceConfig.
	 */
	boolean chapterPrepared = false;
    /**
     * Set when a book or online voice is (re)opened; passed to the read-aloud panel as its
     * auto-play flag.
     */
    boolean firstLoad = false;
    /**
     * Id of the chapter the reader is trying to show. Answers whose chapter id matches it are
     * displayed, others only cached or merged; it is cleared once the page is on screen.
     */
    String displayChapterId;
    /**
     * Set by back key down and consumed by back key up, so a back release without its press does
     * nothing.
     */
    private boolean doubleTapEnabled;
    private boolean isLastPage;
    boolean chapterListShown;
    List bookshelfBooks;
    /**
     * Font name in use; null until the first checkSettingsChanged, which therefore counts as a
     * font change.
     */
    private String fontFamily;
    boolean contentLoaded;
    /**
     * Index of the highlighted spoken text, reset to -1 whenever speech starts, stops or pauses.
     */
    int highlightIndex;
    /**
     * Set once a chapter has finished layout. saveBookmark and saveReadingProgress do nothing
     * before that, so a half-opened book stores no position.
     */
    private boolean isFontReady;
    private Boolean fromDetailFlag;
    private Boolean fromBookshelfTrackFlag;
    private Boolean fromDownloadNotice;
    /**
     * Makes the next parseIntentData reload even when the same chapter is asked for again.
     */
    boolean forceReload;
    /**
     * True while a bookmark fetch through recentReadManager is in flight;
     * sendGetContentBookMarkRequest starts no second one and isChapterListReady reports the
     * inverse.
     */
    boolean chapterListReady;
    /**
     * Set when a saved position from pageCache is used, so parseContent loads the page by its
     * stored page offset.
     */
    private boolean isSyncing;
    /**
     * Preset book from the intent; such books always download in full.
     */
    private boolean isPreset;
    boolean dataWaiting;
    private boolean intentParsed;
    private boolean activityAlive;
    /**
     * Set when the page had no text to read and speakText flipped forward; updateDisplayedPage
     * then starts reading on the new page.
     */
    boolean isSpeakingPending;
    /**
     * False until the first speech start; the listening helper is activated from the second start
     * on.
     */
    boolean hasSpokenOnce;

    /**
     * Lays out and caches the pages of the current chapter; recreated by initPageComposer.
     */
    BookLoader cacheLoader;

    /** 推荐列表 */
    private RecommendListView recommendListView;

    /** 推荐适配 */
    private RecommendBookAdapter recommendAdapter;

    /** 推荐语请求地址 */
    private String recommendWordsUrl;

    /** 等待中的推荐语请求数 */
    int waitingRequestCount;

    /** 读完缓存-图书Id */
    String contentUrl;

    /** 解析得到的contentID */
    String parsedContentId;

    /**
     * Recomputed on every key event: true when read-aloud is off or paused, which is when the
     * volume keys may flip pages.
     */
    private boolean isTtsPaused;

    /** 图书来源（在线，本地，分卷） */
    ContentSource readerMode;

    /**
     * When set, a local file is not used as source and status 8001 finishes the reader.
     */
    private boolean finishOnExit = false;

    /**
     * Cover file path handed to the close animation.
     */
    private String cachedCoverPath = null;

    /**
     * Set once the opening flip layer is hidden; touches are not dispatched before it.
     */
    boolean hasFlipFinished;

    /**
     * Set after the first page has been shown; touches, the read-finish flow and layout resets
     * wait for it.
     */
    boolean bookmarkInitDone;

    /**
     * For a downloaded book (status 3): chapters are looked up in the download cache first, and
     * updateDisplayedPage saves the first position once.
     */
    private boolean checkCache;

    /**
     * Set when a downloaded book has no last-read chapter (-1) and none was asked for; with
     * checkCache it triggers the first save and the step back to the cover.
     */
    private boolean isFontLoaded;

    /**
     * Whether the current page's own gesture detector consumed the last touch.
     */
    boolean isTimerRunning;

    /**
     * Marks an online load whose timing is logged by updateDisplayedPage.
     */
    private boolean isPaging;



    /**
     * Supplies the text to read aloud for a page; created on first use by initSynthesizer.
     */
    ReaderBookmarkHelper readerPageHelper;
    /**
     * First download attribute seen that is "0", "1" or "2"; downloadCurrentContent chooses by it.
     */
    private String validDownloadAttribute;
    /**
     * Saved page position from pageCache used for the next load or seek.
     */
    PagePosition pagePosition;
    /**
     * Set once a local chapter's target offset falls inside its page.
     */
    private boolean isAutoScroll = false;
    String bookDescription = null;
    boolean firstOpen = true;
    private boolean touchEnabled;
    private boolean hasCachedPage;
    /**
     * Set after each page display.
     */
    boolean pageDisplayed;
    boolean isTocVisible;
    /**
     * When set, the next page display resumes speech if the page allows it, then it is cleared.
     */
    boolean pendingResume;
    /**
     * Passed to the next loader load call as its last flag and then cleared.
     */
    private boolean resetLayout;
    private ReaderListener menuListener;
    /**
     * Set when the view size changed; updateDisplayedPage and resetAfterLayoutChange relay the
     * pages and clear it.
     */
    boolean isAppInBackground;
	private int lastOffset; //书籍阅读工具条
	/**
	 * Result of the last flip: true when no new page could be shown because the start or end was
	 * reached.
	 */
	boolean atBoundary;
	/**
	 * Guards against opening the purchase screen twice; cleared when request 10 returns.
	 */
	private boolean productInfoOpened = false;
	private String filePath = null;
	private String productPrice = null;
	boolean pendingRefresh = false;
	boolean pendingReload = false;
	/**
	 * When set, the end of a local book shows the recommendation dialog directly.
	 */
	private boolean hasEndRecommendation;
	private boolean bookFinished;
	/**
	 * Share dialog shown by showOrderDialog.
	 */
	ShareDialog bookmarkManager;
	/**
	 * Set while the cover is downloaded by request 1; the next resource answer is taken as the
	 * cover.
	 */
	private boolean imageDownloading;
	boolean chapterReady = false;
	boolean readingMode;
	/**
	 * Whether the cover image page may be tried at the start of a book; turned off after a failed
	 * load.
	 */
	private boolean checkCoverPage;
	/**
	 * First network error while reading aloud pauses with a toast; later ones open the reconnect
	 * dialog.
	 */
	boolean errorShown;
	/**
	 * With nothing on screen, a network error retries the fetch once instead of finishing.
	 */
	boolean retryOnError;
	/**
	 * Whether the first chapter loaded is charged, from its fee flag ("0" means free).
	 */
	private boolean isChargedChapter;
	/**
	 * When set, network errors on the chapter being waited for go through the read-aloud error
	 * path.
	 */
	boolean isSpeaking;

    String chapterIdToDisplay;

    String bookTitle;

    /**
     * Compared with "3" and "4" to choose the success message after a catalog subscription.
     */
    private String lastBookmarkId = null;

    private MonthlyTicketInfo monthlyTicketInfo;
	String bookAuthor;
	
	/**
	 * Dialog offering to go to the first chapter, built once by showFirstChapterDialog.
	 */
	ReaderDialog firstChapterDialog;
	PageRenderer pageRenderer;
	private String bookInfoCache;
	
	private Boolean boolFlagA;
	private Boolean autoPageFlag;
	private Boolean bookmarkFlag;
	boolean hasPendingIntent;
	/**
	 * Urls already sent by requestUrl, so each is requested once.
	 */
	List layoutList;
	
	Handler chapterHandler2;
	
	ReaderButtonListener pageFlipListener;
	
	ReaderProgressListener pageChangeListener;
	ReaderSettingsListener bookmarkListener;
	TtsStateListener chapterCallback;
	
    
    boolean isCover;
    float touchOffset;
    ReaderDialog fullScreenView;
    
    boolean isLocked;
    
    private BroadcastReceiver audioFocusReceiver;
    
    /**
     * Set when the listening helper is enabled by enableListening.
     */
    boolean isAutoBookmark;

    private int errorFlag;
    /**
     * Sleep timer duration in milliseconds.
     */
    private long startTime;
    /**
     * Sleep timer choice in force; choosing it again stops the timer.
     */
    ReaderAction currentPageModel;

    private boolean adjustStatus;

    /**
     * Set when the note list changes; isBookNotesChanged reports it and loadBookNotes clears it.
     */
    boolean isFirstPage;

    /**
     * Set by markTtsPending and consumed by saveTtsVoiceState.
     */
    boolean isTtsSetup;
    private String lastVoiceName;
    private String lastChapterNum;

    /**
     * Gives every field its start value and builds all handler and listener objects before
     * onCreate runs; each holds this reader.
     */
    public BookReader() {
        edgeTapRatio = 0.167F;
        chapterNumber = 1;
        coverUrl = null;
        chapterOffset = 0;
        charOffset = 0;
        chapterPosition = 1;
        gestureDetector = null;
        isLongPress = false;
        isLoading = false;
        // EInit: no book chosen yet, so parseContent lays nothing out.
        readState = ReaderState.EInit;
        productInfo = null;
        launchSource = null;
        isFirstLoad = true;
        locVoiceDialog = null;
        lastButton = null;
        isAutoFlip = false;
        showBookmarkTip = true;
        recommendBooks = null;
        userAgent = "";
        isFinishingReader = false;
        showGuide = true;
        hasSubscribeChapter = false;
        isSubscribing = false;
        isPullBookmarkShown = false;
        isFirstResume = true;
        selectedChapterIndex = -1;
        canShowToast = true;
        isOrderDialogShown = false;
        uiHandler = new Handler();
        isChapterListLoaded = false;
        speechFlag = false;
        isCatalogLoaded = false;
        isMarkLoaded = false;
        isInBackground = false;
        isLoginShown = false;
        isNeedRefresh = false;
        launchIntent = null;
        isRestored = false;
        flipDirection = PageFlipType.CUR_PAGE;
        isTtsInitialized = false;
        hasSubscribed = false;
        ttsStopped = false;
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
        speechListener = new BookReaderTtsListener(this);
        ttsHandler = new TtsMessageHandler(this);
        chapterHandler = new ChapterMessageHandler(this);
        bookmarkHandler = new BookmarkMessageHandler(this);
        downloadProgressListener = new DownloadProgressCallback(this);
        mainHandler = new MainMessageHandler(this);
        displayListener = new BookReaderMenuListener(this);
        toolsBarListener = new BookReaderViewListener(this);
        pageChangeListener = new ChapterListCallback(this);
        bookmarkListener = new SettingChangeCallback(this);
        lightListener = new LightChangeCallback(this);
        fontListener = new FontChangeCallback(this);
        themeListener = new ThemeChangeCallback(this);
        pageTurnListener = new PageTurnCallback(this);
        flipStateListener = new FlipStateCallback(this);
        gestureListener = new BookReaderGestureListener(this);
        flipHandler = new FlipMessageHandler(this);
        authCallback = new MonthTicketLoginCallback(this);
        loadCallback = new ReaderNetworkAction(this);
        loginCallbackC = new ScoringFragmentAction(this);
        loginCallbackD = new CommentLoginCallback(this);
        loginCallbackE = new OpenPresentBookAction(this);
        loginCallbackF = new ReaderNetworkAction(this);
        exitCallback = new NoteLoginCallback(this);
        noteHandler = new NoteMessageHandler(this);
        pullBookMarkListener = new TtsToggleController(this);
        networkHandler = new NetworkMessageHandler(this);
        readerReceiver = new ReaderEventReceiver(this);
        isNetworkAvailable = true;
        pageFlipListener = new BookReaderToolListener(this);
        bookmarkHandler2 = new RecommendMessageHandler(this);
        loginCallbackH = new ShelfLoginCallback(this);
        ttsActionListener = new TtsEventListener(this);
        subscribeListener = new SubscribeCallback(this);
        speakingText = null;
        listenController = new ListeningStateCallback(this);
        chapterCallback = new TtsNotificationCallback(this);
        networkReceiver = new ConnectivityReceiver(this);
        authReceiver = new AuthenticateReceiver(this);
        isRefreshing = false;
        ttsStateHandler = new TtsStateMessageHandler(this);
        initListener = new TtsInitCallback(this);
        flipAnimationListener = new FlipAnimationCallback(this);
        listenPlayer = new SleepTimerCallback(this);
        isShortcutPending = false;
        pendingBookId = null;
        pendingChapterId = null;
        pendingUrl = null;
    }

    /**
     * Builds the view tree, registers receivers and reads the intent before setContentView.
     * initDisplayMetrics runs before super.onCreate, so HttpUtils gets the screen resolution
     * before anything else starts.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        initDisplayMetrics();
        super.onCreate(bundle);
        ReaderEnvironment.getInstance(this).initialize();
        context = this;
        ContentDisplayView.init(this);
        requestWindowFeature(1);
        // Window flags are set before setContentView, which is the order the window requires.
        getWindow().setFlags(1024, 1024);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int flipMode = AppSettings.getPageFlipMode();
        // Fall back to the default flip mode when the stored one cannot be used
        if (!PageFlipModes.isValidMode(flipMode) || !AppSettings.isAnimationFlipEnabled() && flipMode == 5) {
            AppSettings.setPageFlipMode(0);
            AppSettings.commit();
        }
        ReaderFonts.init(this);
        contentDisplayView = new ContentDisplayView(context);
        // The content view, the bookmark pull view wrapping it and the flip widget are wired
        // before the bottom bar that holds them.
        contentDisplayView.setMenuListener(displayListener);
        bookmarkView = new PullAddBookMarkView(this);
        bookmarkView.setPullBookMarkListener(pullBookMarkListener);
        bookmarkView.attachContentView(contentDisplayView);
        bookmarkView.setTouchFilter(pageTurnListener);
        // The flip widget is part of the content view's layout; it gets both the flip-state and
        // page-turn callbacks.
        pageFlipWidget = (PageContentView) contentDisplayView.findViewById(com.norvovik.client.R.id.reader_pagecontentview);
        pageFlipWidget.setFlipStateListener(flipStateListener);
        pageFlipWidget.setPageTurnListener(pageTurnListener);
        // The bottom bar is a ScrollLayout one screen wide; the chapter list is added first and
        // the bookmark view second, an order parseIntentData keeps when it rebuilds the list.
        readerBottomBar = new ScrollLayout(this, displayMetrics.widthPixels);
        readerBottomBar.snapToStart();
        chapterListView = new ChapterListViewBook(this);
        readerBottomBar.addView(chapterListView);
        readerBottomBar.addView(bookmarkView);
        toolsBar = new ReaderToolsBar(this);
        toolsBar.setVisibilityListener(toolsBarListener);
        // The tools bar starts INVISIBLE (4) inside the bookmark view and is shown by menu key or
        // taps.
        toolsBar.setVisibility(4);
        bookmarkView.addView(toolsBar);
        readerBottomBar.setPageListener(new ScreenChangeCallback(this));
        readerBottomBar.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutObserver(this));
        bookMarkList = new ArrayList<>();
        chapterList = new ArrayList<>();
        // An older reader is finished so that the static book fields and instance belong to this
        // one.
        if (instance != null && instance != this) {
            instance.finish();
            instance = null;
        }
        instance = this;
        isInBackground = false;
        isFinishingReader = false;
        // This registers the network receiver; the focus receiver is registered a few steps below.
        registerAuthAndNetworkReceivers();
        initApplication();
        initViews();
        registerFocusReceiver();
        // readerReceiver gets these four actions, including connectivity changes that
        // networkReceiver also receives.
        IntentFilter filter = new IntentFilter();
        filter.addAction("PLUGIN_UNZIP_COMPLETEDcom.norvovik.client");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("PLAY_MEDIAPLAYERcom.norvovik.client");
        filter.addAction("action_download_finishcom.norvovik.client");
        registerReceiver(readerReceiver, filter);
        // Text selection is drawn character by character for the HTML views.
        HtmlSelectView.DRAWMODE = HtmlSelectView.SelectDrawMode.CHARACTER_CONTAINER;
        subscribeManager = new SubscribeManager(this);
        subscribeManager.setSubscribeListener(subscribeListener);
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("AUTHENTICATE_SUCCESScom.norvovik.client");
        filter1.addAction("WEB_VIEW_REFRESH_ACTIONcom.norvovik.client");
        registerReceiver(authReceiver, filter1);
        // The intent is read first, so the book info request asks for this book, not the last one.
        // setContentView comes last, so every view is wired before it is shown.
        parseIntentData();
        requestOnlineDataIfLoggedIn();
        loadVoiceConfig();
        updateShortcuts();
        setContentView(readerBottomBar);
    }

    /**
     * Registers networkReceiver. authReceiver is registered once, later in onCreate, with both of
     * its actions.
     */
    private void registerAuthAndNetworkReceivers() {
        // Each connectivity or plugin-unzip broadcast therefore reaches both networkReceiver and
        // readerReceiver.
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter1.addAction("PLUGIN_UNZIP_COMPLETEDcom.norvovik.client");
        registerReceiver(networkReceiver, filter1);
    }

    // Removes the launcher shortcuts of the old app and adds one for this reader, once
    private void updateShortcuts() {
        // The first removal targets a component in the old app's own package, the second a
        // component of the same name pattern under this app's package.
        removeShortcut(AppConfig.getContext().getResources().getString(com.norvovik.client.R.string.old_app_name),
                "com.ophone.reader.ui", "Loading", true);
        removeShortcut(AppConfig.getContext().getResources().getString(com.norvovik.client.R.string.old_app_name),
                "com.obletec.bplusc.bookshelf", "LocalMainActivity", false);
        // The settings flag makes the install request happen once; the flag is committed right
        // away.
        if (!AppSettings.isShortcutCreated()) {
            installShortcut();
            AppSettings.setShortcutCreated(true);
            AppSettings.commit();
        }
    }

    /**
     * Asks the launcher to delete the shortcut called shortcutName whose intent starts
     * packageName.className. useTargetPackage chooses whose package the ComponentName names: the
     * given package or this app's.
     */
    private void removeShortcut(String shortcutName, String packageName, String className, boolean useTargetPackage) {
        Intent intent = new Intent("android.intent.action.MAIN");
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

    /**
     * Broadcasts a launcher request for a shortcut to this reader named after the app; the
     * duplicate extra false asks not to add a second one when it exists.
     */
    private void installShortcut() {
        Intent intent = new Intent(getApplicationContext(), BookReader.class);
        intent.setClass(this, BookReader.class);
        intent.setAction("android.intent.action.MAIN");
        intent.setFlags(270532608);
        intent.addCategory("android.intent.category.LAUNCHER");
        Intent installIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        installIntent.putExtra("android.intent.extra.shortcut.NAME", getString(com.norvovik.client.R.string.app_name));
        installIntent.putExtra("duplicate", false);
        installIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE",
                Intent.ShortcutIconResource.fromContext(this,
                com.norvovik.client.R.drawable.cmcc_mainmenu_mobilereader));
        installIntent.putExtra("android.intent.extra.shortcut.INTENT", intent);
        sendBroadcast(installIntent);
    }

    /**
     * Sets up app-wide state in order: settings and client version, package names, UI config,
     * context, presenters and session, channel id, the update config, startup tasks, and a shelf
     * sync when a session exists.
     */
    private void initApplication() {
        Logger.info(logTag, "enter init");
        AppSettings.init(this);
        AppSettings.setClientVersion(AppConfig.getClientVersion());
        AppSettings.commit();
        sPackageName = getApplicationContext().getPackageName();
        Logger.debug(logTag, "packageName:" + sPackageName);
        sClientPackage = sPackageName;
        ReaderUiConfig.init(getApplicationContext());
        AppConfig.setContext(getApplicationContext());
        AbsPresenter.setInitialized(true);
        SessionManager.getInstance().loadSession();
        // The channel id comes from resources the first time and is then stored in settings, so
        // later runs reuse it; the request headers get it either way.
        if (AppSettings.getChannelId() == null) {
            AppSettings.setChannelId(getResources().getString(com.norvovik.client.R.string.channel_id));
            RequestHeaders.setChannelId(getResources().getString(com.norvovik.client.R.string.channel_id));
        } else {
            RequestHeaders.setChannelId(AppSettings.getChannelId());
        }
        loadUpdateConfig();
        new StartupInitializer().initialize(this);
        // Sync type 2 is started only when a saved session was loaded.
        if (SessionManager.getInstance().hasSession()) {
            new BookshelfSyncManager(this).startSync(2);
        }
    }

    /**
     * Stores the speed chosen in the read-aloud panel; speakText hands it to the synthesizer with
     * the next block.
     */
    public void setVoiceSpeed(int speed) {
        // Not applied to a text already speaking.
        voiceSpeed = speed;
        Logger.debug("TTSPlayer", "BookReader.mSynListener.setSpeed(), mVoiceSpeed=" + voiceSpeed);
    }

    /**
     * Speaks content with the current speed and voice. With text it picks the local engine when
     * the online flag is off and the chosen local resource exists, otherwise the cloud engine; a
     * non-zero startSpeaking code is shown as a toast. Empty text (an image or blank page) marks
     * isSpeakingPending and flips forward, so reading goes on from the next page.
     */
    protected void speakText(String content) {
        highlightIndex = -1;
        if (speechSynthesizer != null) {
            // Only the empty-text path below sets it back to true.
            isSpeakingPending = false;
            if (!TextUtils.isEmpty(content)) {
                Logger.info("TTSPlayer",
                        "BookReader.mSynListener.playText(), setSpeed=" + String.valueOf(voiceSpeed));
                Logger.info("TTSPlayer", "BookReader.mSynListener.playText(), content=" + content);
                speechSynthesizer.setParameter("spd", String.valueOf(voiceSpeed));
                if (ttsMoreView != null) {
                    ttsPlaying = true;
                    ttsMoreView.updatePlayStatus(true, ttsPlaying, hasPendingLoad);
                }
                speechSynthesizer.setParameter("voice_name", getVoiceName());
                if (!chapterPrepared && isLocalEngineReady()) {
                    speechSynthesizer.setParameter("engine_type", "local");
                    speechSynthesizer.setParameter("book_type", getResources().getString(R.string.tts_novel_type));
                    speechSynthesizer.setParameter("book_title", bookName2);
                    AppConfig.buildBookQuery(bookName2, getResources().getString(R.string.tts_novel_type));
                    // Both branches set book type and title the same way; they differ only in
                    // engine_type.
                    int code = speechSynthesizer.startSpeaking(content, speechListener);
                    if (code != 0) {
                        Toast.makeText(this, "语音合成失败,错误码: " + code, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    speechSynthesizer.setParameter("engine_type", "cloud");
                    speechSynthesizer.setParameter("book_type", getResources().getString(R.string.tts_novel_type));
                    speechSynthesizer.setParameter("book_title", bookName2);
                    AppConfig.buildBookQuery(bookName2, getResources().getString(R.string.tts_novel_type));
                    int code = speechSynthesizer.startSpeaking(content, speechListener);
                    if (code != 0) {
                        Toast.makeText(this, "语音合成失败,错误码: " + code, Toast.LENGTH_SHORT).show();
                    }
                }
                // The notification shows read-aloud as playing once a start has been attempted.
                TtsNotification.getInstance(instance).show();

                // Speech now counts as on and not paused, and the voice settings are saved for the
                // next run.
                hasPendingLoad = true;
                hasSubscribed = false;
                saveVoiceConfig();
                // 首次播放不激活听书助手
                if (hasSpokenOnce) {
                    ListeningBookHelper.getInstance(getApplicationContext()).setActive(true);
                } else {
                    hasSpokenOnce = true;
                }
            } else {
                isSpeakingPending = true;
                hasPendingLoad = false;
                flipForward();
            }
        }
    }

    /**
     * Reads the screen size and hands it to HttpUtils; onCreate reads the metrics again once the
     * window is set up.
     */
    private void initDisplayMetrics() {
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        HttpUtils.saveScreenResolution(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    /**
     * Handles a new book or chapter sent to the running reader, including those from
     * setPendingIntent and reloadFromFirstChapter. Intents marked FromNotice are ignored. When
     * parseIntentData reports a change, the source is worked out again and loading restarts.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (!intent.getBooleanExtra("FromNotice", false)) {
            setIntent(intent);

            // An open selection or note popup belongs to the old position and is closed.
            if (noteManager != null) {
                noteManager.dismiss();
            }

            if (parseIntentData()) {
                initBookSource();
                if (readerBottomBar != null) {
                    readerBottomBar.resetPage();
                }
            }

            // The next online voice start and panel auto-play treat this as a first load.
            firstLoad = true;
            refreshBookmarkButton();
        }
    }

    /**
     * Sets the title bar's add-to-shelf state: shown as added when the book is in the shelf table,
     * in bookshelfBooks from this session, or stored as a local file. Needs toolsBar, its title
     * bar and a contentId; then drops the BOOKMARKBUTTON title mode.
     */
    final void refreshBookmarkButton() {
        if (null != toolsBar && null != toolsBar.titleBar && contentId != null) {
            if (!BookshelfDao.getInstance().isBookInShelf(contentId)
                    && (null == bookshelfBooks || null == contentId || !bookshelfBooks.contains(contentId))
                    && !LocalFileUtil.isContentExists(this, contentId)) {
                toolsBar.titleBar.setAddToBookshelfState(false);
            } else {
                toolsBar.titleBar.setAddToBookshelfState(true);
            }
            toolsBar.removeTitleMode(ReaderAction.BOOKMARKBUTTON);
        }
    }

    /**
     * Reads the intent into the reader's fields and returns whether the book must be loaded again.
     * The same book and fascicle with the same chapter (or both chapters null) returns false
     * unless forceReload was set; a different book or fascicle resets loading state and caches,
     * and a new book id also rebuilds the chapter list. Example: asking again for the shown
     * chapter with CHAPTER_NUM_TAG 350 returns false and only seeks to offset 350.
     */
    private boolean parseIntentData() {
        // The old ids are kept before the intent overwrites them, to tell below what changed; a
        // chapter not yet shown is represented by displayChapterId.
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
        speechFlag = intent.getBooleanExtra("TTS", false);
        fromBookshelfTrackFlag = intent.getBooleanExtra("TAG_FROM_BOOKSHELF_FROTRACK", false);
        fromDownloadNotice = intent.getBooleanExtra("COME_FROM_DOWNLOADCOMPLETEDNOTICE", false);
        displayChapterId = intent.getStringExtra("CHAPTER_ID_TAG");
        chapterId = displayChapterId;
        charOffset = intent.getIntExtra("CHAPTER_NUM_TAG", 0);
        authorName = intent.getStringExtra("AUTHOR_NAME_TAG");
        // A download-complete notice carries no position, so the last saved position for this
        // chapter is used.
        if (charOffset == 0 && fromDownloadNotice) {
            charOffset = getLastReadOffset();
        }
        // Negative offsets become 0.
        charOffset = charOffset < 0 ? 0 : charOffset;

        if (oldContentId != null && oldContentId.equals(contentId)
                && (oldFascicleId == null || oldFascicleId.equals(fascicleId))) {
            if (forceReload) {
                forceReload = false;
            } else if ((displayChapterId != null && displayChapterId.equals(oldChapterId))
                    || (displayChapterId == null && oldChapterId == null)) {
                // 同一本书的同一章节，无需重新加载
                // A position given for it (a bookmark picked in the list) turns to the page holding it.
                if (currentChapter != null && intent.hasExtra("CHAPTER_NUM_TAG")) {
                    seekToPage(charOffset, false, false);
                }
                return false;
            }
        } else {
            // A new book or fascicle: its display data is read and read-aloud and the sleep timer
            // are stopped before the loading state is reset.
            bookName2 = intent.getStringExtra("BOOKNAME_TAG");
            bigLogoUrl = intent.getStringExtra("BIG_LOGO_TAG");
            smallLogoUrl = intent.getStringExtra("SMALL_LOGO_TAG");

            isPreset = intent.getBooleanExtra("IS_PRESET", false);
            fromBookshelf = intent.getBooleanExtra("from_bookshelf", false);
            bookshelfLocation = intent.getIntArrayExtra("bookshelf_item_location");

            stopSpeaking2();
            stopTimer();

            // All chapter slots and queues are emptied so no answer for the old book can match.
            readState = ReaderState.EInit;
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

            // Cover preparation and the bookmark fetch start before the source is chosen.
            prepareLocalFile();
            sendGetContentBookMarkRequest();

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

                // The chapter list must stay the first child of readerBottomBar, so the bookmark
                // view is removed and re-added after the new list.
                readerBottomBar.removeView(chapterListView);
                readerBottomBar.removeView(bookmarkView);

                chapterListView.destroy();
                chapterListView = new ChapterListViewBook(this);
                readerBottomBar.addView(chapterListView);

                // Night mode uses theme 5; day mode the chosen theme.
                int mode = themeIndex;
                if (!AppSettings.isNightMode()) {
                    chapterListView.setTheme2(mode);
                } else {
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
        // Positions are not saved until the new chapter has finished layout.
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
        // Missing or empty page and block ids become -99 and -1, which every chapter request
        // sends.
        if (null == pageId || pageId.equals("")) {
            pageId = "-99";
        }
        if (null == blockId || blockId.equals("")) {
            blockId = "-1";
        }

        // Any speech from the previous position is stopped and its notification removed.
        if (null != speechSynthesizer) {
            Logger.debug("zc_1", "998...stopSpeaking()");
            speechSynthesizer.stopSpeaking();
            TtsNotification.getInstance(this).destroy();
        }
        // -2 makes the first layout find the page holding charOffset, and chapterPosition 1 opens
        // it at the start.
        chapterOffset = -2;
        chapterPosition = 1;
        hasPendingLoad = false;
        TtsNotification.getInstance(this).updateTitle(bookName2);
        Logger.debug(logTag, "BookReader.getIntentData() entered: mContentID=" + contentId + ", mToDisplayChapterID="
                + displayChapterId + ", mCharacterOffset=" + charOffset);

        return true;
    }

    /**
     * Reads display settings, replaces unset ones (-1) with defaults, builds the loading dialog
     * and the flip layer, then applies night mode and the settings to the content view.
     */
    private void initViews() {
        floatingManager = (BookReaderFloatingManager) bookmarkView.findViewById(R.id.floating_notice);
        floatingManager.setVisibility(View.GONE);
        colorScheme = AppSettings.getColorScheme();
        chapterIndex2 = AppSettings.getPageFlipMode();
        brightnessValue = AppSettings.getLineSpacing();
        paragraphSpacing = AppSettings.getParagraphSpacing();
        // 未保存过行距、段距时按默认值补齐
        if (brightnessValue == -1.0F) {
            // brightnessValue is the line spacing here. With nothing stored, line spacing becomes
            // 1.34 and, since paragraph spacing is also -1, the block below sets it to 0.4.
            brightnessValue = 1.34F;
        } else if (paragraphSpacing == -1.0F) {
            if (brightnessValue == 1.0F) {
                brightnessValue = 1.14F;
            } else if (brightnessValue == 1.5F) {
                brightnessValue = 1.54F;
            } else {
                brightnessValue = 1.34F;
            }
        }
        if (paragraphSpacing == -1.0F) {
            if (brightnessValue == 1.0F) {
                paragraphSpacing = 0.2F;
            } else if (brightnessValue == 1.5F) {
                paragraphSpacing = 0.6F;
            } else {
                paragraphSpacing = 0.4F;
            }
        }
        verticalSpace = AppSettings.getVerticalSpace();
        if (verticalSpace == -1.0F) {
            // Unset margins take the default dimensions, the same values changeFormat uses.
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
        themeIndex = AppSettings.getTheme();
        systemBrightness = AppSettings.getBrightness();
        fontSize = AppSettings.getFontSize();
        nightMode = AppSettings.isNightMode();
        loadingDialog = new LoadingDialog(this, false, false);
        loadingDialog.setMessage(getString(R.string.loading_inprocess));
        loadingDialog.setCancelable(true);
        // Touching outside does not close the loading dialog; cancelling goes to
        // LoadingCancelListener and keys to LoadingKeyListener.
        if (loadingDialog.getDialog() != null) {
            loadingDialog.getDialog().setCanceledOnTouchOutside(false);
        }
        loadingDialog.getDialog().setOnCancelListener(new LoadingCancelListener(this));
        loadingDialog.getDialog().setOnKeyListener(new LoadingKeyListener(this));
        flipLayout = new BookFlipAnimationLayout(this, true);
        contentDisplayView.addView(flipLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // In onCreate this runs before parseIntentData, so flipAnimation still holds false on
        // first creation and the layer is prepared; only a later reader reuse can hide it here.
        if (!flipAnimation) {
            flipLayout.initView();
        } else {
            flipLayout.setVisibility(View.GONE);
            flipLayout.setHidden(true);
            flipLayout.releaseBitmap();
        }
        // LayoutReadyListener reacts once the flip widget has been laid out.
        pageFlipWidget.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutReadyListener(this));
        gestureDetector = new GestureDetector(this, gestureListener);
        setNightMode2(nightMode);
        applyReaderSettings();
    }

    /**
     * Leaves the waiting state when a load is given up, only in EWaitingData. With nothing shown
     * it falls back to cachedChapter, or stops and finishes when there is none; with a page
     * already shown it returns to EIdle. Pending sync and wait flags are cleared either way.
     */
    final void checkWaitingData() {
        if (readState == ReaderState.EWaitingData) {
            if (currentChapter == null) {
                if (cachedChapter != null) {
                    readState = ReaderState.EIdle;
                    currentChapter = cachedChapter;
                    cachedChapter = null;
                    displayChapterId = null;
                } else {
                    readState = ReaderState.EStop;
                    finish();
                }
            } else {
                readState = ReaderState.EIdle;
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
        // Refreshes everything that may have changed while the reader was hidden: fonts, font
        // size, status bar, brightness, panels, update check, settings and voice resources.
        Logger.debug(logTag, "BookReader.onResume() entered!");
        isInBackground = false;

        // Any LocalBookReader still open is finished.
        finishLocalReader();
        FontManager.getInstance().setFontPath("/sdcard/com.norvovik.client/Fonts/");

        if (displaySettingView != null) {
            displaySettingView.setFonts(FontManager.getInstance().getFonts());
        }
        fontSize = AppSettings.getFontSize();
        contentDisplayView.refresh();

        toolsBar.onShow();
        toolsBar.setStatusBarVisible(!AppSettings.isFullScreen());

        // The brightness is restored when isTtsAvailable is true; otherwise the font-size buttons
        // are updated if the display panel exists.
        isRestored = isTtsAvailable();
        if (isRestored) {
            restoreScreenBrightness();
        } else if (displaySettingView != null) {
            adjustFontSizeButtons();
        }

        // The display panel is refreshed when the chosen font file is not present.
        if (displaySettingView != null && !isContentDownloaded(fontFamily)) {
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

        // Stored settings are compared after the views refreshed, then voice resources are
        // checked.
        checkSettingsChanged();
        checkTtsResource();
    }

    // 当前语音对应的本地资源缺失时，改用在线语音或其他本地语音
    private void checkTtsResource() {
        // Only for the local engine. While reading aloud with a missing resource for the chosen
        // voice: if both resources are gone it switches online when the network is up, else builds
        // an online synthesizer anyway; if the other one exists updateTtsAuth moves to it. The
        // voice setup is saved in every case here.
        if (!chapterPrepared) {
            boolean maleExists = PluginUtils.isMaleTtsResourceExists();
            boolean femaleExists = PluginUtils.isFemaleTtsResourceExists();
            if (((pageHeight == 11 && !maleExists) || (pageHeight == 10 && !femaleExists)) && hasPendingLoad) {
                if (!maleExists && !femaleExists) {
                    if (NetworkManager.getInstance().isNetworkAvailable()) {
                        switchVoiceSource(true);
                    } else {
                        chapterPrepared = true;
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
     * Picks an installed local voice and rebuilds the synthesizer, only while read-aloud is on and
     * some resource exists. It keeps 11 or 10 when its file exists, else takes the one present;
     * example: 11 chosen, male file missing, female present gives 10.
     */
    private void updateTtsAuth() {
        if (hasPendingLoad) {
            boolean maleExists = PluginUtils.isMaleTtsResourceExists();
            boolean femaleExists = PluginUtils.isFemaleTtsResourceExists();
            if (maleExists || femaleExists) {
                chapterPrepared = false;
                if (pageHeight == 11 && maleExists) {
                    pageHeight = 11;
                } else if (pageHeight == 10 && femaleExists) {
                    pageHeight = 10;
                } else if (!maleExists) {
                    pageHeight = 10;
                } else {
                    pageHeight = 11;
                }
                initSynthesizer(false);
            }
        }
    }

    /**
     * Compares stored settings with those in use. A font change clears pageCache and sets the new
     * font; night mode and colour scheme are applied. Then one redraw runs, in this priority: font
     * change relays the current page, else night mode relays all pages, else a scheme change only
     * redraws the current and next flip pages.
     */
    private void checkSettingsChanged() {
        String newFontFamily = AppSettings.getFontName();
        int newColorScheme = AppSettings.getColorScheme();
        // A null fontFamily makes equalsIgnoreCase false, so the first check after start counts as
        // a font change.
        boolean fontChanged = !newFontFamily.equalsIgnoreCase(fontFamily);
        boolean schemeChanged = colorScheme != newColorScheme;
        boolean nightModeChanged = false;

        boolean newNightMode = AppSettings.isNightMode();
        if (newNightMode != nightMode) {
            nightModeChanged = true;
        }

        if (nightModeChanged) {
            nightMode = newNightMode;
            setNightMode2(nightMode);
        }

        if (schemeChanged) {
            applyColorScheme(newColorScheme);
            contentDisplayView.setTheme(contentDisplayView.backgroundIndex);
            chapterListView.setTheme2(contentDisplayView.backgroundIndex);
        }

        if (fontChanged) {
            if (pageCache != null) {
                pageCache.clear();
            }
            fontFamily = newFontFamily;
            if (contentDisplayView != null) {
                contentDisplayView.setFontName(newFontFamily);
            }
        }
        if (fontChanged && contentLoaded) {
            refreshCurrentPage();
        } else if (nightModeChanged && contentLoaded) {
            relayoutPages();
        } else if (schemeChanged && contentLoaded && PageFlipManager.getInstance() != null) {
            contentDisplayView.setFlipPage(PageFlipManager.getInstance().getPage(PageFlipType.CUR_PAGE), true);
            fillNextPage(true);
        }
    }

    /**
     * Saves the position locally and on the server (queued with sendDelayed when offline), syncs
     * bookmark changes and pauses the flip widget. A book already on the shelf is added again at
     * this position when isLastPage is set and isPageReady is not.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isInBackground = true;

        saveBookmark(true);
        saveReadingProgress();
        syncBookMarks();
        if (pageFlipWidget != null) {
            pageFlipWidget.pause();
        }
        if (((contentId != null && BookshelfDao.getInstance().isBookInShelf(contentId))
                || (null != bookshelfBooks && null != contentId && bookshelfBooks.contains(contentId)))
                && isLastPage && !isPageReady) {
            addToBookShelf(false);
        }
    }

    /**
     * finished is set right after the platform finish, so callbacks that check it (dialogs,
     * progress panel, bookmark state) stop acting.
     */
    @Override
    public void finish() {
        super.finish();
        finished = true;
        activityAlive = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The brightness read from BrightnessSettings is written back through it.
        BrightnessSettings.setBrightness(this, BrightnessSettings.getBrightness(this));

        // If a newer reader already owns instance, its listening helper is left running.
        if (instance == null || instance == this) {
            ListeningBookHelper.getInstance(getApplicationContext()).release();
        }
        // clear() tears down speech, dialogs, data and views before the receivers are
        // unregistered.
        clear();

        unregisterReceiver(readerReceiver);
        unregisterReceiver(authReceiver);
        unregisterReceiver(networkReceiver);

        networkHandler = null;
        authReceiver = null;
        readerReceiver = null;

        System.gc();
        if (floatingManager != null) {
            floatingManager.unregisterUpdateReceiver();
        }

        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Handles the purchase screen (request 10) and request 0. Result 1: cancelled, so the reader
     * falls back to cachedChapter or finishes when nothing was shown, else drops pending requests.
     * Result 2: reserved, the accepted price is kept for needManualSubscribe. Result 3: error,
     * finish. Result 5 on request 0 closes the reader.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        productInfoOpened &= requestCode != 10; // the purchase page is back: it may open again
        switch (resultCode) {
            case 1:
                if (requestCode == 10) {
                    chapterLoading = false;
                    Logger.debug(logTag,
                            "BookReader.onActivityResult(), back from ChapterProductInfoActivtiy reserve canceled");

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
                    // Pending ids are dropped and displayChapterId cleared, so no late answer for
                    // the cancelled chapter matches anything.
                    pendingChapterIds.clear();
                    chapterCache.clear();
                    hideProgressDialog();
                    displayChapterId = null;
                    readState = ReaderState.EIdle;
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
                        // Kept so a later chapter at the same price needs no new confirmation.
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

    //**********************************************************************************************//

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are routed in dispatchTouchEvent; nothing is consumed at this level.
        return false;
    }

    /**
     * Routes each touch. Before the first page is shown it returns false; with no chapter it
     * swallows the touch. While the opening animation runs, the chapter list shows or the note
     * popup takes the touch, it returns false. Otherwise the page's own gesture detector gets it
     * first, a down decides whether the bottom bar may scroll, selection mode drives the pickers
     * or the reader's gesture detector runs, and finally the views get it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean bReturn = false;
        if (this.bookmarkInitDone) {
            this.isTimerRunning = false;
            if (this.currentChapter == null) {
                bReturn = true;
            } else if (this.hasFlipFinished
                    && (this.chapterListView == null || !this.chapterListView.isListShowing())
                    && (this.noteManager == null || !this.noteManager.handleTouchEvent(ev))) {

                // 工具栏隐藏且不在选择模式时，先交给当前页面处理
                if (!this.isLoading && this.toolsBar.isHidden()
                        && this.pageFlipWidget.isFlipFinished()
                        && !this.readerBottomBar.isChildShifted() && !this.bookmarkView.isPulling()
                        && this.currentPage != null && this.currentPage.getGestureDetector() != null) {
                    this.isTimerRunning = this.currentPage.getGestureDetector().onTouchEvent(ev);

                    // The page consumed the touch: the flip widget's touch state is reset so no
                    // flip starts from it, and false is returned.
                    if (this.isTimerRunning) {
                        if (this.pageFlipWidget != null) {
                            this.pageFlipWidget.resetTouchState();
                        }
                        return bReturn;
                    }
                }

                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    if (this.pageFlipWidget != null) {
                        this.pageFlipWidget.resetTouchState();
                    }

                    int point_x = (int) ev.getX();
                    int point_y = (int) ev.getY();

                    // On down: outside an open tools bar panel, or with the bar already shifted,
                    // the bottom bar may scroll and the chapter list is made VISIBLE (0);
                    // otherwise scrolling is off and the list is GONE (8).
                    if (!this.toolsBar.isHidden() && !this.toolsBar.isPointInPanel(point_x, point_y)
                            || this.readerBottomBar.isChildShifted()) {
                        this.readerBottomBar.setScrollEnabled(true);
                        this.chapterListView.setVisibility(0);
                    } else {
                        this.readerBottomBar.setScrollEnabled(false);
                        this.chapterListView.setVisibility(8);
                    }
                }

                // In selection mode a touch that the content view's selection does not take moves
                // a picker; raw screen coordinates are used.
                if (this.isLoading && !this.contentDisplayView.handleTouchSelect(ev)) {

                    int x = (int) ev.getRawX();
                    int y = (int) ev.getRawY();
                    switch (ev.getAction()) {
                        case 0:
                            // Down picks the picker under the finger; missing both (-1) leaves
                            // selection mode and consumes the touch.
                            this.lastPageIndex = this.contentDisplayView.hitPicker(x, y);
                            if (this.lastPageIndex == -1) {
                                this.setNightMode(false);
                                return true;
                            }
                            this.contentDisplayView.setDragArea(this.lastPageIndex);
                            break;
                        case 2:
                            // The first move after selection starts decides the picker, and the
                            // event is turned into a down so dragging starts from it. Example:
                            // reference y 100 and a move to y 115 gives 15 > 10, so picker 1.
                            if (this.isLoadingFlag) {
                                if ((y - this.touchStartY > 10.0F)
                                        || (x - this.flipProgress > 10.0F))
                                    this.lastPageIndex = 1;
                                else if ((this.touchStartY - y > 10.0F)
                                        || (this.flipProgress - x > 10.0F))
                                    this.lastPageIndex = 0;
                                else {
                                    this.lastPageIndex = -1;
                                }
                                if (this.lastPageIndex != -1) {
                                    this.contentDisplayView.setDragArea(this.lastPageIndex);
                                    ev.setAction(0);
                                    this.isLoadingFlag = false;
                                }
                            }
                            break;
                        default:
                            this.lastPageIndex = -1;
                            break;
                    }
                } else {
                    this.gestureDetector.onTouchEvent(ev);
                }

                // Any touch cancels the pending auto-off message 3 that resetAutoOffTimer
                // schedules.
                if (this.ttsHandler != null) {
                    this.ttsHandler.removeMessages(3);
                }
                bReturn = super.dispatchTouchEvent(ev);
            }
        }

        return bReturn;
    }

    //**********************************************************************************************//

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are swallowed here when they will flip a page on release or when a dialog or
        // the flip animation is up, so the volume does not change; otherwise they reach the
        // system. Back always consumes the press: it cancels a load, leaves selection mode, or
        // arms doubleTapEnabled for onKeyUp.
        boolean bResult = true;

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (this.noteManager != null && this.noteManager.isShowing() ||
                        (this.progressDialog == null || !this.progressDialog.isShowing()) &&
                        (this.loadingDialog == null || !this.loadingDialog.isDialogShowing()) &&
                        (this.flipLayout == null || !this.flipLayout.isAnimating()) &&
                        (!AppSettings.isVolumeKeyFlipEnabled() || !this.isTtsPaused ||
                        this.toolsBar == null || !toolsBar.isHidden() || this.readerBottomBar.isChildShifted())) {
                    break;
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (this.noteManager != null && this.noteManager.isShowing() ||
                        (this.progressDialog == null || !this.progressDialog.isShowing()) &&
                        (this.loadingDialog == null || !this.loadingDialog.isDialogShowing()) &&
                        (this.flipLayout == null || !this.flipLayout.isAnimating()) &&
                        (!AppSettings.isVolumeKeyFlipEnabled() || !this.isTtsPaused ||
                        this.toolsBar == null || !toolsBar.isHidden() || this.readerBottomBar.isChildShifted())) {
                    break;
                }
                return true;
            case KeyEvent.KEYCODE_BACK:
                if (this.toolsBar != null && this.toolsBar.isPopupShowing()) {
                    this.toolsBar.dismissPopupsAndPanel();
                }
                // Back while loading cancels the load: the dialog closes and displayChapterId is
                // cleared so the late answer is not shown; with no page on screen the reader stops
                // and closes.
                if (this.progressDialog != null && this.progressDialog.isShowing() ||
                        this.loadingDialog != null && this.loadingDialog.isDialogShowing()) {
                    hideProgressDialog();
                    this.displayChapterId = null;
                    if (this.currentChapter == null) {
                        this.readState = ReaderState.EStop;
                        finish();
                    }
                    return true;
                } else {
                    if (this.isLoading) {
                        this.setNightMode(false);
                        return true;
                    } else {
                        this.doubleTapEnabled = true;
                        return true;
                    }
                }
            default:
                break;
        }

        bResult = super.onKeyDown(keyCode, event);

        return bResult;
    }

    /**
     * Runs before onKeyDown and onKeyUp. isTtsPaused is recomputed first. Volume up and down flip
     * to the previous and next page on release when volume flipping is on, speech is not playing,
     * the tools bar is hidden and neither the bar nor a bookmark pull is active; dialogs and the
     * flip animation swallow them. Menu toggles the tools bar on release unless an animation, the
     * note popup, selection mode or a shifted bar blocks it.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean bResult = true;
        // True unless read-aloud is on and actually playing; pending or paused speech also counts
        // as paused.
        if (this.hasPendingLoad) {
            if (this.hasSubscribed || this.isSpeakingPending) {
                this.isTtsPaused = true;
            } else {
                this.isTtsPaused = false;
            }
        } else {
            this.isTtsPaused = true;
        }

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                // Back clears focus from the focused view and still goes on to the normal
                // handlers.
                if (getCurrentFocus() != null)
                    getCurrentFocus().clearFocus();
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (this.noteManager != null && this.noteManager.isShowing()) {
                    break;
                }
                if (this.progressDialog != null && this.progressDialog.isShowing()
                        || this.loadingDialog != null && this.loadingDialog.isDialogShowing()
                        || this.flipLayout != null && this.flipLayout.isAnimating()) {
                    return true;
                }
                if (AppSettings.isVolumeKeyFlipEnabled() && this.isTtsPaused
                        && this.toolsBar != null && this.toolsBar.isHidden()
                        && !this.readerBottomBar.isChildShifted() && !this.bookmarkView.isLoading()) {
                    if (event.getAction() == KeyEvent.ACTION_UP)
                        pageFlipWidget.flipPage(PageFlipType.PRE_PAGE);
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (this.noteManager != null && this.noteManager.isShowing()) {
                    break;
                }
                if (this.progressDialog != null && this.progressDialog.isShowing()
                        || this.loadingDialog != null && this.loadingDialog.isDialogShowing()
                        || this.flipLayout != null && this.flipLayout.isAnimating()) {
                    return true;
                }
                if (AppSettings.isVolumeKeyFlipEnabled() && this.isTtsPaused
                        && this.toolsBar != null && this.toolsBar.isHidden()
                        && !this.readerBottomBar.isChildShifted() && !this.bookmarkView.isLoading()) {
                    if (event.getAction() == KeyEvent.ACTION_UP)
                        pageFlipWidget.flipPage(PageFlipType.NEXT_PAGE);
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_MENU:
                if (this.flipLayout != null && this.flipLayout.isAnimating()
                        || this.noteManager != null && this.noteManager.isShowing()
                        || event.getAction() != KeyEvent.ACTION_UP
                        || this.isLoading
                        || this.readerBottomBar.isChildShifted()) {
                    return true;
                }
                if (this.toolsBar.getVisibility() != 0) {}
                this.toolsBar.toggle();
                return true;
            default:
                break;
        }
        bResult = super.dispatchKeyEvent(event);
        return bResult;
    }

    /**
     * Returns the live list, so changes through it affect what updateBookMarkState finds.
     */
    public ArrayList getBookMarkList() {
        return bookMarkList;
    }

    public RecommendBookAdapter getRecommendAdapter(){
        return this.recommendAdapter;
    }

    //**********************************************************************************************//

    /**
     * 缓存推荐图片
     */
    void cacheCoverImage(String url){
        // The file name comes from the url; the download starts only when that file is missing and
        // the network is up, so each cover is fetched once.
        String strFileName = StorageUtil.getImageFileName(url);

        if(strFileName != null){
            String strImageFilePath = StorageUtil.getImagePath() + strFileName;
            if (!FileUtil.exists(strImageFilePath)) {
                if (NetworkManager.getInstance().isNetworkAvailable()) {
                    new ImageDownloadTask(this).execute(new String[]{url, strImageFilePath});
                }
            }
        }
    }

    /** 解析Recommend书籍 */
    protected void parseRecommendBooks(String strJson) {
        // Replaced on every call, so an earlier list is dropped even when parsing fails.
        this.recommendBooks = new ArrayList<BookInfo>();
        String strTemp = strJson;

        // 去掉jsonp回调的包装
        if ((strJson != null) && (7 < strJson.length())) {
            // The first 7 characters and the last one are cut. Example: jsonp1({"books":[]})
            // becomes {"books":[]}, matching the jsonpcallback parameter that
            // requestRecommendBooks sends.
            strTemp = strJson.substring(7, strJson.length() - 1);
        }
        // A malformed answer leaves recommendBooks with the books parsed before the error.
        try {
            JSONObject jsonObject = new JSONObject(strTemp);
            JSONArray jsonArrBooks = jsonObject.getJSONArray("books");
            if (jsonArrBooks != null) {
                Logger.d("recommend_debug", "" + jsonArrBooks.length());
                for (int i = 0; i < jsonArrBooks.length(); ++i) {
                    JSONObject jsonBook = jsonArrBooks.getJSONObject(i);

                    if (jsonBook != null) {
                        BookInfo bookInfo = new BookInfo();

                        // Every field is optional; a book missing one keeps BookInfo's default for
                        // it.
                        if (!jsonBook.isNull("bookid")) {
                            String strBookId = jsonBook.getString("bookid");
                            bookInfo.setBookId(strBookId);
                        }

                        if (!jsonBook.isNull("cover_180_240")) {
                            String strBookCover = jsonBook.getString("cover_180_240");
                            bookInfo.setCover(strBookCover);
                            cacheCoverImage(jsonBook.getString("cover_180_240"));
                        }

                        if(!jsonBook.isNull("booknm")) {
                            String strBookName = jsonBook.getString("booknm");
                            bookInfo.setBookName(strBookName);
                        }

                        if(!jsonBook.isNull("co_percent")) {
                            String strBookDifficult = jsonBook.getString("co_percent");
                            bookInfo.setPercent(strBookDifficult);
                        }

                        this.recommendBooks.add(bookInfo);
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // When the finish dialog is already waiting, the list is shown at once; otherwise
        // handleReadFinish fills it later.
        if(this.finishDialog != null && this.finishDialog.isShowing() &&
                this.recommendBooks != null && this.recommendBooks.size() != 0) {
           this.recommendAdapter.setItems(this.recommendBooks, this.bookmarkHandler2);
           this.finishDialog.hideLoading(false);
        }
    }


    public void saveSingleBookCache(){
        // Writes one JSON object with bookUrl as name, contentUrl as id, chapterUrl and coverUrl
        // into obletecCache/singlebook.txt on external storage, replacing the file. Nothing is
        // written when storage is not mounted, and write errors are only logged.
        String finishedBookcontent = "{\"ContentName\":\"" + bookUrl + "\",\"ContentId\":\"" + contentUrl + "\",\"ChapterId\":\"" + chapterUrl + "\",\"CoverPath\":\"" + coverUrl + "\"}";
        Logger.d("reader_debug", "{\"ContentName\":\"" + bookUrl + "\",\"ContentId\":\"" + contentUrl + "\",\"ChapterId\":\"" + chapterUrl + "\",\"CoverPath\":\"" + coverUrl + "\"}");
        //存放缓存图书
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            String fileDirPath =  Environment.getExternalStorageDirectory().getPath()+"/obletecCache";
            //如果cmreadCache文件夹不存在，创建文件夹
            File fileDir = new File(fileDirPath);
            if(!fileDir.exists()){
                fileDir.mkdirs();
            }
            //文件路径
            String finishedBookfilePath = fileDirPath + "/singlebook.txt";
            BufferedWriter writer = null;
            try {
                writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(finishedBookfilePath)), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            try {
                if (writer != null) {
                    writer.write(finishedBookcontent);
                    writer.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rewrites singlebook.txt with at most the first three recommended books, one JSON object per
     * line: the old file is deleted, then each book is appended (FileOutputStream in append mode).
     * Example: five recommendations give three lines.
     */
    public void saveRecommendBooksCache(){
        //将推荐列表保存到本地
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            //先删除这个txt
            String fnamePath = Environment.getExternalStorageDirectory().getPath()+"/obletecCache/singlebook.txt";
            File fdir = new File(fnamePath);
            if (fdir.exists()){
                fdir.delete();
            }
        }
        for(int i=0;i<recommendBooks.size();i++){
            if ( i < 0 || i >= 3 ){
                break;
            }
            String finishedBookcontent = "{\"ContentName\":\"" + ((BookInfo)recommendBooks.get(i)).getBookName() + "\",\"ContentId\":\"" + ((BookInfo)recommendBooks.get(i)).getBookId() + "\",\"ChapterId\":\"" + ((BookInfo)recommendBooks.get(i)).getChapterId() + "\",\"CoverPath\":\"" + ((BookInfo)recommendBooks.get(i)).getCoverPath() + "\"}";
            Logger.d("reader_debug", "{\"ContentName\":\"" + ((BookInfo)recommendBooks.get(i)).getBookName() + "\",\"ContentId\":\"" + ((BookInfo)recommendBooks.get(i)).getBookId() + "\",\"ChapterId\":\"" + ((BookInfo)recommendBooks.get(i)).getChapterId() + "\",\"CoverPath\":\"" + ((BookInfo)recommendBooks.get(i)).getCoverPath() + "\"}");

            //存放缓存多本图书
            if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                return;
            }
            String fileDirPath =  Environment.getExternalStorageDirectory().getPath()+"/obletecCache";
            //如果cmreadCache文件夹不存在，创建文件夹
            File fileDir = new File(fileDirPath);
            if(!fileDir.exists()){
                fileDir.mkdirs();
            }
            //文件路径
            String finishedBookfilePath = fileDirPath + "/singlebook.txt";
            BufferedWriter writer = null;
            try {
                writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(finishedBookfilePath), true), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            try {
                if (writer != null) {
                    writer.write(finishedBookcontent);
                    writer.newLine();
                    writer.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 请求推荐书籍
     */
    private void requestRecommendBooks() {
        // Queues request type 209 asking for recommendations of this book with the user's number;
        // the answer goes to bookmarkHandler2, which parseRecommendBooks serves.
        String bookId = contentId;
        String requestUrl = String.format("http://%s/realpub/prsinterface/get?prtype=8&token=YOUR_TOKEN&msisdn=%s&bid=%s&page_id=1&page_booknum=10&jsonpcallback=jsonp1",
                AppConfig.getRecommendHost(), AppSettings.getMsisdn(), bookId);

        Logger.d("recommend_debug", "requestUrl = " + requestUrl);
        NetworkRequest r = new NetworkRequest(209, requestUrl,
                bookmarkHandler2);
        RequestQueue.getInstance().add(r);
    }

    //**********************************************************************************************//

    /** 请求-获取推荐语 */
    private void requestRecommendWords(String bookId) {
        // The url is kept in recommendWordsUrl as well as sent.
        recommendWordsUrl = buildRecommendUrl(
                "http://wap-portal.example/rbc/p/recommend.jsp?vt=9", bookId);
        sendRecommendWordsRequest(recommendWordsUrl);
    }

    /** 请求-获取推荐语 */
    private void requestRecommendWords(String bookId, int fontCount) {
        recommendWordsUrl = buildRecommendUrl(
                "http://wap-portal.example/rbc/p/recommend.jsp?vt=9", bookId);
        sendRecommendWordsRequest(recommendWordsUrl, fontCount);
    }

    /** 生成推荐请求URL */
    private String buildRecommendUrl(String interfaceUrl, String strBookId) {
        // The base already carries a query string, so parts are joined with &. Example: a base
        // ending in ?vt=9 and book id 123 give ...?vt=9&bid=123&tokenid= followed by the session
        // token.
        String requestUrl = interfaceUrl + "&bid=" + strBookId;
        requestUrl += "&tokenid=" + AppConfig.getSessionToken();

        return requestUrl;
    }

    /** 发送推荐语请求，无网络时提示并退出 */
    private void sendRecommendWordsRequest(String requestUrl) {
        // Offline, the server's network message is shown and the reader is closed instead of
        // waiting.
        if (!NetworkManager.getInstance().isNetworkAvailable()) {
            Toast.makeText(this,
                    AppConfig.getServerResponseMessage("-1"), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Counts request-118 sends; the count is logged after each send.
        this.waitingRequestCount += 1;

        NetworkRequest r = new NetworkRequest(
                118, requestUrl,
                this.bookmarkHandler2);
        RequestQueue.getInstance().add(r);

        Logger.d(this.logTag, "getRecommWords mWaitingRequestCount = "
                + this.waitingRequestCount);
    }

    /** 发送推荐语请求，无网络时提示并退出 */
    private void sendRecommendWordsRequest(String requestUrl,int fontSize) {
        if (!NetworkManager.getInstance().isNetworkAvailable()) {
            Toast.makeText(this,
                    AppConfig.getServerResponseMessage("-1"), Toast.LENGTH_SHORT)
                    .show();
            finish();
            return;
        }

        this.waitingRequestCount += 1;

        NetworkRequest r = new NetworkRequest(
                118, requestUrl,
                this.bookmarkHandler2);
        RequestQueue.getInstance().add(r);

        Logger.d(this.logTag, "getRecommWords mWaitingRequestCount = "
                + this.waitingRequestCount);
    }

    //**********************************************************************************************//

    /**
     * 解析返回值(contentID&ChapterId)
     */
    String parseChapterInfoJson(String strJson) {
        // Returns chapterID from the JSON and stores contentID in parsedContentId as a side
        // effect. Empty input or bad JSON return null and keep the old parsedContentId; a missing
        // key leaves its value untouched.
        String strChapterId = null;

        try {
            Logger.d(this.logTag, "praseJson json = " + strJson);

            if (!StringUtils.isEmpty(strJson)) {
                JSONObject jsonschemaObj = new JSONObject(strJson);
                if (!jsonschemaObj.isNull("chapterID")) {
                    strChapterId = jsonschemaObj.getString("chapterID");
                    Logger.d(this.logTag, "praseJson chapterid = " + strChapterId);
                }
                if (!jsonschemaObj.isNull("contentID")) {
                    this.parsedContentId = jsonschemaObj.getString("contentID");
                    Logger.d("reader_debug", "mcontentID json is:" + this.parsedContentId);

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return strChapterId;
    }

    //**********************************************************************************************//

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Volume keys repeat onKeyDown's test so a release that flipped a page is swallowed too.
        // Back acts only after a press armed doubleTapEnabled: the note popup handles it first,
        // then an open tools bar closes, then a shifted bottom bar snaps back, and otherwise the
        // read-finish flow starts.
        boolean bResult = true;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (this.noteManager != null && this.noteManager.isShowing() ||
                        (this.progressDialog == null || !this.progressDialog.isShowing()) &&
                        (this.loadingDialog == null || !this.loadingDialog.isDialogShowing()) &&
                        (this.flipLayout == null || !this.flipLayout.isAnimating()) &&
                        (!AppSettings.isVolumeKeyFlipEnabled() || !this.isTtsPaused ||
                        this.toolsBar == null || !toolsBar.isHidden() || this.readerBottomBar.isChildShifted())) {
                    break;
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (this.noteManager != null && this.noteManager.isShowing() ||
                        (this.progressDialog == null || !this.progressDialog.isShowing()) &&
                        (this.loadingDialog == null || !this.loadingDialog.isDialogShowing()) &&
                        (this.flipLayout == null || !this.flipLayout.isAnimating()) &&
                        (!AppSettings.isVolumeKeyFlipEnabled() || !this.isTtsPaused ||
                        this.toolsBar == null || !toolsBar.isHidden() || this.readerBottomBar.isChildShifted())) {
                    break;
                }
                return true;
            case KeyEvent.KEYCODE_BACK:
                if (this.doubleTapEnabled) {
                    this.doubleTapEnabled = false;
                    if (this.noteManager != null && this.noteManager.handleKeyEvent(event)) {
                        return true;
                    } else if ((this.toolsBar != null) &&
                            (!this.toolsBar.isHidden()) &&
                            (this.readerBottomBar != null) &&
                            (!this.readerBottomBar.isChildShifted())) {
                        this.toolsBar.toggle();
                        return true;
                    } else if ((this.readerBottomBar != null) &&
                            (this.readerBottomBar.isChildShifted())) {
                        this.readerBottomBar.snapToStart();
                        return true;
                    } else {
                        this.handleReadFinish();
                        return true;
                    }
                }
                return true;
            default:
                break;
        }
        bResult = super.onKeyUp(keyCode, event);

        return bResult;
    }

    /**
     * Runs when the reader is left by back or at the book's end. With network and a page shown it
     * opens the recommendation dialog, requesting recommendations if none are held or filling the
     * dialog at once if they are. Without network or before the first page it broadcasts the
     * chapter's order number and closes.
     */
    final void handleReadFinish(){
        //有网络时
        if(NetworkManager.getInstance().isNetworkAvailable() && this.bookmarkInitDone) {
            showRecommendDialog();

            //没有推荐数据时
            if(this.recommendBooks == null || this.recommendBooks != null && this.recommendBooks.size() == 0) {
                Logger.d("recommend_debug", "finishRead getRecommendBooks");
                //获取推荐数据
                requestRecommendBooks();
            }
            //有推荐数据且对话框显示时
            else if(this.recommendBooks != null && this.recommendBooks.size() != 0 && this.finishDialog != null && this.finishDialog.isShowing()){
                this.recommendAdapter.setItems(this.recommendBooks, this.bookmarkHandler2);
                this.finishDialog.hideLoading(false);
            }
        }
        else{
            this.broadcastOrderNum();
        }
    }

    /**
     * Builds the list, adapter and ReaderFinishDialog once and reuses them; each call shows the
     * dialog in its loading state until data arrives.
     */
    private void showRecommendDialog(){
        if(this.recommendListView == null) {
            this.recommendListView = new RecommendListView(this);
            this.recommendListView.setOnItemClickListener(new RecommendItemClickListener(this));
            //添加adapter
            this.recommendAdapter = new RecommendBookAdapter(this);
            this.recommendListView.setRecommendAdapter(this.recommendAdapter);
        }

        if(this.finishDialog == null) {
            this.finishDialog = new ReaderFinishDialog(this);
            this.finishDialog.setBodyView(this.recommendListView);
            this.finishDialog.setOkListener(new FinishReadingClickListener(this))
                    .setFreeReadListener(new DesktopClickListener(this))
                    .setCloseListener(new FinishDialogBackListener(this))
                    .setCancelListener(new FinishDialogCancelListener(this));
        }
        this.finishDialog.show();
        this.finishDialog.showLoading();
    }

    //**********************************************************************************************//

    /** 判断图书来源（在线/本地/分卷）后开始获取数据 */
    final void initBookSource() {
        // Decision in order: a download record with a fascicle id and no chapter reads online; one
        // with a file path reads the MEB file only if it exists, has status 3 and finishOnExit is
        // off; fascicle records read without a fascicle id use the local fascicles; anything else
        // reads online. Example: a finished download whose file was deleted stays ONLINE.
        this.isFontLoaded = false;
        ContentSource sourceType = ContentSource.ONLINE;
        this.bookDownloadData = BookDatabase.getInstance().findDownloadData(contentId);
        if (this.bookDownloadData != null) {
            this.bookDownloadData.fascicles = BookDatabase.getInstance().findFascicles(contentId);
            if (this.fascicleId != null && this.displayChapterId == null) {
                sourceType = ContentSource.ONLINE;
            } else if (!StringUtils.isEmpty(this.bookDownloadData.filePath)) {
                File file = new File(this.bookDownloadData.filePath);
                if (!this.finishOnExit && file.exists() && this.bookDownloadData.status == 3) {
                    // The downloader is opened and given the decryption key before any chapter is
                    // requested from it.
                    this.chapterRequester = new BookDownloader(this.bookDownloadData.filePath, this.downloadProgressListener, this);
                    sourceType = ContentSource.LOCAL_NORMAL;
                    this.chapterRequester.open();
                    this.chapterRequester.setDecryptKey(getDecryptKey());
                    this.checkCache = shouldCheckCache();
                    // No last-read chapter (-1) and none asked for: the first display saves the
                    // position and may step back to the cover.
                    if (this.bookDownloadData.lastChapterOrder == -1 && this.displayChapterId == null) {
                        this.isFontLoaded = true;
                    }
                }
            } else if (this.bookDownloadData.fascicles.size() > 0 && this.fascicleId == null) {
                this.chapterRequester = new BookDownloader(this.bookDownloadData, this.downloadProgressListener, this);
                sourceType = ContentSource.LOCAL_FASCICLE;
            } else {
                sourceType = ContentSource.ONLINE;
                // Starts the online load timing logged by updateDisplayedPage, once per reader.
                if (this.activityAlive) {
                    Logger.d(this.logTag, "zxc time_bookReadOnlineLoad start");
                    this.activityAlive = false;
                    this.isPaging = true;
                }
            }
        } else if (this.activityAlive) {
            Logger.d(this.logTag, "zxc time_bookReadOnlineLoad start");
            this.activityAlive = false;
            this.isPaging = true;
        }
        this.readerMode = sourceType;
        // The page loader is told the new source, so later pages come from the same place.
        if (this.cacheLoader != null) {
            this.cacheLoader.setBookSource(this.readerMode, this.chapterRequester);
        }
        startDataFetching();
    }

    /**
     * Starts loading the first page for the chosen source and sets EWaitingData. Local sources ask
     * the downloader for displayChapterId (null asks for its default) as request 100. Online, a
     * fascicle without a chapter is ordered whole, and a chapter id fetches that chapter at
     * charOffset. A finished download whose file is gone, with no chapter or fascicle and no page
     * shown, toasts and finishes.
     */
    final void startDataFetching() {
        int minOffset = 0;
        Logger.d(this.logTag, "BookReader.startDataFetching() entered");
        // The progress dialog is not shown over the opening animation.
        if (this.flipLayout == null || !this.flipLayout.isShown()) {
            showProgressDialog();
        }
        this.readState = ReaderState.EWaitingData;
        if (this.readerMode != ContentSource.ONLINE) {
            this.chapterOffset = 0;
            this.chapterListView.setCallbacks(this.chapterRequester, this.readerMode);
            Logger.d(this.logTag, "BookReader.startDataFetching() retrieving data from MEB, chapterID=" + this.displayChapterId);
            this.chapterRequester.requestChapter(this.displayChapterId, 100);
        } else if (this.displayChapterId == null && this.fascicleId != null && this.fascicleId.trim().length() > 0) {
            fetchFascicleDataOnline();
        } else if (this.displayChapterId != null && this.displayChapterId.trim().length() > 0) {
            Logger.d(this.logTag,
                    "BookReader.startDataFetching() requesting data from server, chapterID=" + this.displayChapterId
                    + ", pageOrder=" + this.chapterOffset + ", mCharacterOffset=" + this.charOffset);
            this.chapterOffset = -2;
            // Negative offsets become 0.
            this.charOffset = this.charOffset >= 0 ? this.charOffset : minOffset;
            fetchChapterData(this.displayChapterId, this.chapterOffset, this.charOffset, true);
        } else if (this.fascicleId == null && (this.bookDownloadData == null || this.bookDownloadData.status != 3)) {
            // No chapter named and no downloaded copy: the portal answers the book's first chapter.
            sendPresenterRequest(14, "1", null, this.contentId, null, this.chapterOffset, this.charOffset, this.pageId, this.blockId);
        } else if (this.displayChapterId == null && this.fascicleId == null && !this.bookmarkInitDone) {
            Toast.makeText(this, com.norvovik.client.R.string.download_complete_file_lost_alert_msg, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /** 本地章节数据返回：100为当前章节，101和其他为预读章节 */
    void onChapterDataReceived(ChapterData chapterData, int requestType) {
        // The chapter leaves pendingChapterIds first, so isChapterRequested lets it be asked
        // again. The directory of its first resource becomes bookOrigin; a chapter without
        // resources only logs the exception.
        this.bookOrigin = null;
        if (chapterData != null) {
            if (chapterData.chapterId != null && !this.pendingChapterIds.isEmpty()) {
                this.pendingChapterIds.remove(chapterData.chapterId);
            }
            try {
                String resourcePath = ((ChapterResource) chapterData.resources.elementAt(0)).path;
                this.bookOrigin = resourcePath.substring(0, resourcePath.lastIndexOf("/") + 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 100 is the chapter to display: it fills chapterInfo, updates the ids and number and
            // is laid out at once.
            if (100 == requestType) {
                if (this.chapterInfo == null) {
                    this.chapterInfo = new ChapterInfo2Rsp();
                }
                applyChapterData(this.chapterInfo, chapterData);
                String currentId;
                if (chapterData.chapterId == null) {
                    currentId = "";
                } else {
                    currentId = chapterData.chapterId;
                }
                chapterId = currentId;
                this.displayChapterId = currentId;
                // chapterIndex counts from 0; example: index 4 gives chapter number 5.
                this.chapterNumber = chapterData.chapterIndex + 1;
                parseContent();
                if (this.chapterListView != null && this.currentChapter != null) {
                    this.chapterListView.selectChapter(this.currentChapter.getChapterId());
                }
            } else if (101 == requestType) {
                if (this.preChapterInfo2 == null) {
                    this.preChapterInfo2 = new ChapterInfo2Rsp();
                }
                applyChapterData(this.preChapterInfo2, chapterData);
                if (this.displayChapterId != null && this.displayChapterId.equalsIgnoreCase(chapterData.chapterId)) {
                    loadTargetChapter();
                }
            } else {
                if (this.cachedRsp == null) {
                    this.cachedRsp = new ChapterInfo2Rsp();
                }
                applyChapterData(this.cachedRsp, chapterData);
                if (this.displayChapterId != null && this.displayChapterId.equalsIgnoreCase(chapterData.chapterId)) {
                    loadTargetChapter();
                }
            }
        }
    }

    /**
     * Lays out chapterInfo at the target and shows a page. chapterOffset -2 finds the page holding
     * charOffset, -1 takes the last page and reuses a cached position from pageCache when one
     * exists. The old current chapter is then kept as lastChapter or preparedNextChapter, by which
     * side it lies on, so paging back or forward need not fetch it again. A layout that yields no
     * page ends the reader with a toast.
     */
    private void parseContent() {
        // Nothing is laid out after the reader stopped, before a book is chosen, or before
        // initPageComposer built the loader.
        if (readState != ReaderState.EStop && readState != ReaderState.EInit && cacheLoader != null) {
            if (chapterOffset == -2) {
                charOffset = charOffset < 0 ? 0 : charOffset;
                chapterOffset = chapterInfo.getPageIndexByOffset(charOffset);
            } else if (chapterOffset == -1) {
                chapterOffset = chapterInfo.getPageCount() - 1;
                // Key example: chapter c7 with 12 pages gives "c7_11" for its last page.
                String str = chapterInfo.getChapterId() + "_" + chapterOffset;
                if (!pageCache.isEmpty() && pageCache.containsKey(str)) {
                    pagePosition = (PagePosition) pageCache.get(str);
                    isSyncing = true;
                    charOffset = pagePosition.getCharOffset();
                    chapterPosition = 1;
                } else {
                    chapterPosition = 2;
                    charOffset = -1;
                }
            } else if (charOffset == -1) {
                // A page opened at its end (charOffset -1) also reuses a cached position when one
                // exists.
                String str = chapterInfo.getChapterId() + "_" + chapterOffset;
                if (!pageCache.isEmpty() && pageCache.containsKey(str)) {
                    pagePosition = (PagePosition) pageCache.get(str);
                    isSyncing = true;
                    charOffset = pagePosition.getCharOffset();
                    chapterPosition = 1;
                }
            }
            // Moving between pages of a multi-page chapter: the old page's content is stored back
            // and the target page's content becomes the chapter content.
            if (chapterOffset != chapterInfo.currentPageIndex) {
                chapterInfo.setPageContent(chapterInfo.currentPageIndex, chapterInfo.getContent());
                chapterInfo.currentPageIndex = chapterOffset;
                chapterInfo.setContent(chapterInfo.getPageContent(chapterOffset));
            }
            if (currentChapter != null) {
                if (currentChapter.getChapterId().equalsIgnoreCase(chapterInfo.getPrevChapterId())) {
                    lastChapter = currentChapter;
                    preparedNextChapter = null;
                } else if (currentChapter.getChapterId().equalsIgnoreCase(chapterInfo.getNextChapterId())) {
                    preparedNextChapter = currentChapter;
                    lastChapter = null;
                }
            }
            // An end target opens at the end; an offset before the page start is moved to it.
            // Example: page starting at 800 and charOffset 650 open at 800 from the start.
            if (charOffset == -1) {
                chapterPosition = 2;
            } else if (charOffset < chapterInfo.getPageStartOffset(chapterOffset)) {
                charOffset = chapterInfo.getPageStartOffset(chapterOffset);
                chapterPosition = 1;
            }
            if (cacheLoader != null) {
                // With a cached position the page loads from its saved page offset; without one
                // the load starts from charOffset.
                if (isSyncing) {
                    if (pagePosition != null && charOffset != -1) {
                        cacheLoader.load(chapterInfo, bookInfoStr, chapterOffset, pagePosition.getPageOffset(), false);
                    } else {
                        cacheLoader.load(chapterInfo, bookInfoStr, chapterOffset, charOffset, true);
                    }
                    isSyncing = false;
                } else {
                    cacheLoader.load(chapterInfo, bookInfoStr, chapterOffset, charOffset, resetLayout);
                    if (resetLayout) {
                        resetLayout = false;
                    }
                }
                if (chapterPosition == 1) {
                    currentPage = cacheLoader.getFirstPage();
                } else {
                    currentPage = cacheLoader.getLastPage();
                }
                // No page from the layout while the opening animation still runs is treated as a
                // failed chapter.
                if (currentPage == null && !hasFlipFinished) {
                    Logger.error(
                            logTag,
                            "BookReader.parseContent() error when composing; content="
                                    + chapterInfo.getContent());
                    if (ContentSource.ONLINE == readerMode) {
                        Toast.makeText(context,
                                R.string.network_error_hint,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, R.string.format_error,
                                Toast.LENGTH_SHORT).show();
                    }
                    finish();
                } else {
                    // displayChapterId is cleared before the status callback, so later answers for
                    // this chapter are treated as prefetch.
                    displayChapterId = null;
                    onParsingStatusChanged(0);
                    updateDisplayedPage();
                    hideFlipAnimation();
                }
            }
        }
    }

    /**
     * Copies MEB chapter data into response as one page covering the whole chapter: start 0 and
     * length last entry start plus length. Example: a last entry at 9000 with length 500 gives one
     * page of length 9500 and a total of 9500. The base url is the first entry's url up to the
     * last slash. chapterRequester must be set, which holds only for local sources.
     */
    private void applyChapterData(ChapterInfo2Rsp response, ChapterData chData) {
        response.setChapterId(chData.chapterId);
        response.setChapterName(chData.chapterName);
        if (chData.content != null) {
            response.setContent(new String(chData.content));
        }
        response.setNextChargeMode(chData.nextChargeMode);
        response.setPrevChargeMode(chData.prevChargeMode);
        response.setPrevChapterId(chData.prevChapterId);
        response.setNextChapterId(chData.nextChapterId);
        if (chData.pages != null && chData.pages.size() > 0) {
            chData.pageCount = chData.pages.size();
            ArrayList arrayList = new ArrayList<>();
            PageEntry lastEntry = (PageEntry) chData.pages.get(chData.pages.size() - 1);
            ChapterInfo2Rsp_PageInfo pageInfo = new ChapterInfo2Rsp_PageInfo();
            pageInfo.setStartOffset(0);
            pageInfo.setLength(lastEntry.startOffset + lastEntry.length);
            pageInfo.setPageIndex(0);
            String baseUrl = ((PageEntry) chData.pages.elementAt(0)).url;
            pageInfo.setBaseUrl(baseUrl.substring(0, baseUrl.lastIndexOf("/") + 1));
            pageInfo.setContent(response.getContent());
            // isAutoScroll is set once the target offset falls inside that page.
            if (!isAutoScroll && charOffset >= pageInfo.getStartOffset()
                    && charOffset < pageInfo.getStartOffset() + pageInfo.getLength()) {
                isAutoScroll = true;
            }
            arrayList.add(pageInfo);
            response.setPageInfos(arrayList);
            int i = lastEntry.startOffset;
            response.setTotalLength(lastEntry.length + i);
        }
        response.setLoadState(1);
        response.chapterTitle = chData.title;
        response.contentFormat = 1;
        response.currentPageIndex = 0;
        BookMeta meta = chapterRequester.getBookMeta();
        if (meta != null) {
            response.metaId = String.valueOf(meta.id);
        }
        response.setDownloadAttribute(chapterRequester.getDownloadAttribute());
    }

    /**
     * Resolves -2 and -1 targets for chapterInfo, then lays it out if that page's data is present.
     * Otherwise the page is fetched, or, with nothing on screen yet, the reader closes with a
     * network toast. Example: -1 in a 5-page chapter becomes page 4, opened at its end.
     */
    private void sinkOnlineData() {
        if (chapterOffset == -2) {
            chapterPosition = 1;
            charOffset = charOffset < 0 ? 0 : charOffset;
            chapterOffset = chapterInfo.getPageIndexByOffset(charOffset);
        }
        if (chapterOffset == -1) {
            chapterPosition = 2;
            charOffset = -1;
            chapterOffset = chapterInfo.getPageCount() - 1;
        }
        if (chapterInfo.hasPageData(chapterOffset)) {
            Logger.debug(logTag, "BookReader.sinkOnlineData(), next charge mode="
                    + chapterInfo.getNextChargeMode() + ", prev charge mode=" + chapterInfo.getPrevChargeMode());
            parseContent();
            displayChapterId = null;
        } else if (currentChapter != null) {
            Logger.debug(logTag, "BookReader.sinkOnlineData() data is not in current rsp,  fetching it");
            hideFlipAnimation();
            fetchChapterData(displayChapterId, chapterOffset, charOffset, true);
        } else {
            showToast(getString(R.string.network_error_hint));
            closeReader();
        }
    }

    final void initPageComposer() {
        if (cacheLoader != null) { //如果之前的BookLoader对象缓存中有的话
            cacheLoader.destroy(); //将BookLoader对象销毁掉
            cacheLoader = null;
        }
        // The loader, the selection popup and the flip manager are tied together here; the popup
        // is rebuilt with every loader.
        cacheLoader = new BookLoader(
                (HtmlViewer) contentDisplayView.getLayoutLibrary(), this);
        noteManager = new ReaderPopupMenu(this, contentDisplayView, contentDisplayView,
                PageFlipManager.getInstance());
        cacheLoader.setPopupMenu(noteManager);
    }

    /**
     * Moves to character offset pageNumber in currentChapter. At or below 0 it goes to the start,
     * at or past the total length to the last page; otherwise findPageIndex finds the page, -2
     * meaning not found, which falls back to the end of the last page. The offset is clamped to
     * the page and chapterPosition set to 1 (start) or 2 (end). A page already loaded is sought
     * inside the loader; another page goes through jumpToPage.
     */
    private void seekToPage(int pageNumber, boolean fromPageForward, boolean fromPosition) {
        chapterPosition = 1;
        boolean flag = false;
        if (pageNumber <= 0) {
            charOffset = chapterOffset = 0;
        } else if (pageNumber >= currentChapter.getTotalLength()) {
            // Example: total length 10000 and a target of 15000 land at offset 10000 on the last
            // page.
            charOffset = currentChapter.getTotalLength();
            chapterOffset = currentChapter.getPageCount() - 1;
        } else {
            chapterOffset = currentChapter.findPageIndex(pageNumber);
            if (chapterOffset == -2) {
                Logger.error(logTag,
                        "BookReader.seekToPageByPercentInChapter()"
                                + " get page index error");
                flag = true;
            }
            charOffset = currentChapter.getCharOffset(pageNumber);
        }
        int j;
        int k;
        if (flag) {
            chapterOffset = currentChapter.getPageCount() - 1;
            j = currentChapter.getPageStartOffset(chapterOffset);
            k = currentChapter.getPageLength(chapterOffset);
            charOffset = j + k;
            chapterPosition = 2;
            fromPageForward = true;
        } else {
            j = currentChapter.getPageStartOffset(chapterOffset);
            k = currentChapter.getPageLength(chapterOffset);
            if (charOffset <= j) {
                charOffset = j;
                chapterPosition = 1;
            } else if (charOffset >= j + k) {
                charOffset = j + k;
                chapterPosition = 2;
            } else
                chapterPosition = 1;
        }
        if (chapterOffset == currentChapter.currentPageIndex) {
            // A saved position from pageCache is used instead of the offset when the caller asks
            // for it.
            if (fromPosition && pagePosition != null) {
                currentPage = cacheLoader.seek(pagePosition.getPageOffset(), fromPageForward, chapterPosition, false);
            } else {
                currentPage = cacheLoader.seek(charOffset, fromPageForward, chapterPosition, true);
            }
            updateDisplayedPage();
        } else {
            isSyncing = fromPosition;
            jumpToPage(chapterOffset);
        }
        // Forward seeks prefill the next flip page.
        if (fromPageForward) {
            fillNextPage(true);
        }
    }

    /**
     * Example: total length 8000 at 25 percent seeks offset 2000; 100 percent also marks the seek
     * as forward so the next page is prefilled.
     */
    void seekToPercent(int percent) {
        seekToPage((int) (currentChapter.getTotalLength() * percent / 100.0F), percent == 100 ? true : false, false);
    }

    /**对页面进行更新，一方面是实际内容上的更新，一方面在于书签的更新*/
    private void updateDisplayedPage() {
        // Runs after every page change. Notes and the chapter list are requested on the first
        // page, the page is handed to the content view before bookmarkInitDone is set, and
        // read-aloud is then kept in step with the new page.
        if (isPaging) {
            Logger.debug(logTag, "zxc time_bookReadOnlineLoad end");
            isPaging = false;
        }
        if (!bookmarkInitDone) {
            loadBookNotes();
        }
        if (chapterListView != null && !chapterListView.isLoaded()) {
            openChapterList();
        }
        if (currentPage != null && contentDisplayView != null) {
            // The note popup follows the current page and gets the book details for sharing.
            if (noteManager != null) {
                noteManager.setPage(currentPage);
                noteManager.setBookInfo(bookName2, bigLogoUrl, bookDescription);
            }
            if (bookNoteManager == null) {
                loadBookNotes();
            }
            if (chapterListView != null
                    && chapterListView.isRefreshPending()) {
                chapterListView.refresh();
            }
            /**对于图片页和附加页面不进行书签添加处理，显示书签功能按钮*/
            if (currentPage == null ||
                    currentPage instanceof ImagePage ||
                    currentPage.isExtraPage()) {
                if (bookmarkView != null) {
                    bookmarkView.setPullDisabled(true);
                }
                if (floatingManager != null
                        && floatingManager.getVisibility() == View.VISIBLE) {
                    floatingManager.setVisibility(View.GONE);
                }
            } else {
                if (floatingManager != null
                        && floatingManager.getVisibility() != View.VISIBLE
                        && !floatingManager.isDismissed()) {
                    floatingManager.setVisibility(View.VISIBLE);
                } else if (bookmarkView != null) {
                    bookmarkView.setPullDisabled(false);
                }
            }
            // The read-aloud notification shows this page's text.
            updateSpeakingState();
            if (isLoading) {
                setNightMode(false);
            }
            updateBookMarkState();

            boolean hasExtra = false;   //是否含有附加信息
            MebPageEntry extraInfo = currentPage.getPageEntry();
            if (extraInfo != null && !extraInfo.hasFillExtraAnt()) {
                /**将书签依次添加到附加页面上*/
                fillEntryNotes(extraInfo, bookNotes);
                hasExtra = true;
            }
            contentDisplayView.setFlipPage(PageFlipManager.getInstance().getPage(flipDirection), currentPage, hasExtra);
            contentDisplayView.setPage(currentPage, false);

            // From here touches are accepted, since dispatchTouchEvent checks this flag.
            bookmarkInitDone = true;

            /**对书籍下载状态进行更新处理*/
            updateDownloadAttribute();

            // The progress panel is updated only while it is the open panel.
            if (progressView != null && toolsBar != null
                    && toolsBar.hasPanelShowing() && toolsBar.getCurrentPanelMode() == ReaderAction.PROGRESSBUTTON) {
                progressView.updateState(currentPage, true, false);
                if (locVoiceDialog != null) {
                    switch (locVoiceDialog) {
                        case SEEKBAR:
                            progressView.setSeeking(true);
                            break;
                        case PREBUTTON:
                        case NEXTBUTTON:
                        case RESETBUTTON:
                            locVoiceDialog = null;
                            progressView.setSeeking(false);
                            break;
                    }
                }
                lastButton = locVoiceDialog;
            }
            if (chapterListView != null) {
                chapterListView.selectChapter(currentChapter.getChapterId());
            }
            String ttsPlayStat;
            if (speechSynthesizer != null) {
                ttsPlayStat = speechSynthesizer
                        .getParameter("tts_play_state");
            } else {
                // With no synthesizer the state string "4" is assumed.
                ttsPlayStat = "4";
            }
            // Read-aloud decisions, in order: a start flag set by speech is consumed; a pending
            // resume on a resumable page resumes; a page turned because the last had no text
            // starts reading again; otherwise reading restarts on the new page when speech is on
            // but paused and not stopped, except offline on first load without the plugin, where
            // the helper hears that the network is down.
            if (hasPendingLoad) {
                hasPendingLoad = false;
            } else if (pendingResume && currentPage != null
                    && currentPage.isResumable()) {
                resumeSpeaking();
            } else if (isSpeakingPending && readerPageHelper != null) {
                isBookmarkAdded = false;
                stopSpeaking2();
                startReading();
            } else {
                isBookmarkAdded = false;
                if (hasSubscribed && !ttsStopped && readerPageHelper != null
                        && speechSynthesizer != null) {
                    boolean isPause = false;
                    if (ttsPlayStat.equals("2") || ttsPlayStat.equals("0")) {
                        isPause = true;
                    }
                    if (firstLoad && !PluginUtils.isTtsInstalled()
                            && !NetworkManager.getInstance().isNetworkAvailable() && !isPause) {
                        if (readerPageHelper != null) {
                            readerPageHelper.onNetworkUnavailable();
                        }
                    } else {
                        stopSpeaking2();
                        startReading();
                    }
                } else if (speechSynthesizer != null && (ttsPlayStat.equals("4") || ttsPlayStat.equals("3"))) {
                    stopSpeaking2();
                }
            }

            if (speechFlag) {
                pauseIfPlaying();
            }
        }
        // A downloaded book whose cache check is on saves the position once and, on page 0 of the
        // first chapter, steps back so the cover page can be shown.
        if (hasCachedPage && checkCache && isFontLoaded) {
            checkCache = false;
            saveBookmark(false);
            saveReadingProgress();
            if (currentChapter != null && currentPage != null && currentPage.getPageIndex() == 0
                    && currentChapter.getPrevChapterId() == null) {
                flipBackward();
            }
        }
        checkCache = false;
        if (pageFlipWidget != null) {
            pageFlipWidget.invalidate();
        }
        pageDisplayed = true;
        if (pendingResume) {
            pendingResume = false;
        }

        // A size change that happened while loading is applied now.
        if (isAppInBackground) {
            resetAfterLayoutChange();
        }
    }

    /**
     * Copies the chapter's download attribute and remembers the first "0", "1" or "2" seen as
     * validDownloadAttribute for downloadCurrentContent. The More panel's download button is
     * hidden for "0" or null and shown otherwise.
     */
    private void updateDownloadAttribute() {
        if (currentChapter != null) {
            chapterOffsetIndex = currentChapter.downloadAttribute;
            Logger.debug("zc", "bookreader...1419..mDisplayedPageRsp.downloadAttribute=" + currentChapter.downloadAttribute);
            if (("1".equals(chapterOffsetIndex) || "2"
                    .equals(chapterOffsetIndex) || "0".equals(chapterOffsetIndex))
                    && validDownloadAttribute == null) {
                validDownloadAttribute = chapterOffsetIndex;
            }
            Logger.debug("zc", "bookreader...2138..validDownloadAttribute="
                    + validDownloadAttribute);
            if (moreView != null) {
                if (chapterOffsetIndex != null) {

                    if ("0".equals(chapterOffsetIndex)) {

                        moreView.setButtonVisibility(ReaderAction.DOWNLOAD, View.GONE);

                    } else {
                        moreView.setButtonVisibility(ReaderAction.DOWNLOAD, View.VISIBLE);
                    }
                } else {

                    moreView.setButtonVisibility(ReaderAction.DOWNLOAD, View.GONE);
                }
            }
        }
    }

    /**
     * Text to read aloud from currentPage, null for no page or an image page. The helper is
     * prepared on first use; isFull picks the full text over the page text.
     */
    String getSpeechText(boolean isFull, boolean needLog) {
        String result = null;
        if (currentPage != null && !(currentPage instanceof ImagePage)) {
            if (readerPageHelper.textPage == null) {
                readerPageHelper.prepare(currentPage);
            }
            if (isFull) {
                result = readerPageHelper.getFullText(currentPage);
            } else {
                result = readerPageHelper.getPageText(currentPage);
            }
        }
        return result;
    }

    /**
     * Redraws the current page in place after a relayout, without the note, read-aloud and
     * first-page steps of updateDisplayedPage.
     */
    private void refreshPage() {
        if (currentPage != null) {
            updateDownloadAttribute();
            updateBookMarkState();
            contentDisplayView.setFlipPage(PageFlipManager.getInstance().getPage(flipDirection), currentPage, true);
            contentDisplayView.setPage(currentPage, true);
            if (progressView != null && toolsBar != null
                    && toolsBar.hasPanelShowing() && toolsBar.getCurrentPanelMode() == ReaderAction.PROGRESSBUTTON) {
                progressView.updateState(currentPage, true, false);
                if (locVoiceDialog != null) {
                    switch (locVoiceDialog) {
                        case SEEKBAR:
                            progressView.setSeeking(true);
                            break;
                        case PREBUTTON:
                        case NEXTBUTTON:
                        case RESETBUTTON:
                            locVoiceDialog = null;
                            progressView.setSeeking(false);
                            break;
                    }
                }
                lastButton = locVoiceDialog;
            }
            if (chapterListView != null && currentChapter != null) {
                chapterListView.selectChapter(currentChapter.getChapterId());
            }
        }
        if (pageFlipWidget != null) {
            pageFlipWidget.invalidate();
        }
    }


    /**
     * Starts a download as validDownloadAttribute allows: "2" downloads the whole book (type 1),
     * using the preset download record when there is one; "1" goes through downloadContent with
     * type 2; anything else toasts that there is nothing to download. Preset books always count as
     * "2".
     */
    final void downloadCurrentContent() {
        DownloadData dbData = null;
        if (isPreset) {
            validDownloadAttribute = "2";
        } else {
            dbData = getPresetDownloadData();
        }
        if ("2".equals(validDownloadAttribute)) {
            ArrayList contents = new ArrayList<>();
            if (dbData != null) {
                dbData.pendingChapters = null;
                contents.add(dbData);
            } else {
                HashMap params = new HashMap<>();
                params.put("contentID", contentId);
                params.put("authorName", "");
                params.put("catalogId", catalogId);
                params.put("contentName", bookName2);
                params.put("bigLogo", bigLogoUrl);
                params.put("chargeMode", chargeMode);
                params.put("contentType", "1");
                contents.add(DownloadContentController.createContent(params, 1));
            }
            Bundle data = new Bundle();
            data.putSerializable("datas", contents); //可以序列化的下载项
            data.putString("imageUrl", bigLogoUrl);
            data.putInt("DownloadType", 1);
            data.putBoolean("IS_PRESET", isPreset);
            DownloadContentController.getInstance(this).startDownload(data);
        } else if ("1".equals(validDownloadAttribute)) {
            HashMap params = new HashMap<>();
            if (dbData != null) {
                params.put("contentID", dbData.contentId);
                params.put("authorName", "");
                params.put("catalogId", dbData.catalogId);
                params.put("contentName", dbData.contentName);
                params.put("bigLogo", dbData.bigLogo);
                params.put("chargeMode", String.valueOf(dbData.chargeMode));
                params.put("contentType", "1");
            } else {
                params.put("contentID", contentId);
                params.put("authorName", "");
                params.put("catalogId", catalogId);
                params.put("contentName", bookName2);
                params.put("bigLogo", bigLogoUrl);
                params.put("chargeMode", chargeMode);
                params.put("contentType", "1");
            }
            downloadContent(params, 2);
        } else {
            Toast.makeText(context, getString(R.string.no_download_chapter), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Listeners and the sleep timer are created lazily and reused. Synthesis is started only when
     * no synthesizer exists, read-aloud is off, or the play state is none of "1", "2" or "3". This
     * avoids restarting speech that is already in progress or paused.
     */
    protected void showTtsMenu(boolean sleeptimeChange) {
        // The panel, listeners and sleep timer are created once and reused.
        if (ttsMoreView == null) {
            ttsMoreView = new TTSMoreView(this);
            ttsMoreView.setReaderListener(menuListener);
            ttsMoreView.setVoiceSelectListener(ttsActionListener);
        }
        if (sleepTimer == null) {
            sleepTimer = new SleepTimer();
        }
        sleepTimer.setCallback(listenPlayer);
        toolsBar.showPanelWithAnimation(ttsMoreView, ReaderAction.TTSBUTTON, sleeptimeChange);
        // Speech setup happens only when the panel actually opened or the intent asked for
        // read-aloud; that request is consumed afterwards.
        if (toolsBar.hasPanelShowing() || speechFlag) {
            if (speechSynthesizer == null
                    || !hasPendingLoad
                    || (!speechSynthesizer.getParameter(
                    "tts_play_state").equals(
                    "2")
                    && !speechSynthesizer.getParameter(
                    "tts_play_state").equals(
                    "3") && !speechSynthesizer.getParameter(
                    "tts_play_state").equals("1"))) {
                enableListening();
                // The synthesizer is rebuilt and starts reading the current page (playNext true).
                showProgressDialog();
                initSynthesizer(true);
                if (ttsMoreView != null) {
                    ttsMoreView.selectVoiceType(ttsMoreView
                            .voiceTypeFromIndex(pageHeight));
                }
                TtsNotification.getInstance(this)
                        .updateCover(bigLogoUrl);
                TtsNotification.getInstance(instance).show();
            }
            speechFlag = false;
        }
        ttsMoreView.setAutoPlay(firstLoad);
    }

    /**
     * Queues a download of the given type; a preset record from the database replaces the
     * hand-built content, with its pending chapter list cleared.
     */
    private void downloadContent(HashMap contentData, int type) {
        ArrayList contents = new ArrayList<>();
        DownloadData dbData = getPresetDownloadData();
        if (dbData != null) {
            dbData.pendingChapters = null;
            contents.add(dbData);
        } else {
            contents.add(DownloadContentController
                    .createContent(contentData, type));
        }
        Bundle data = new Bundle();
        data.putSerializable("datas", contents);
        data.putInt("DownloadType", type);
        data.putString("imageUrl", (String) contentData.get("bigLogo"));
        data.putString("contentType", (String) contentData.get("contentType"));
        DownloadContentController.getInstance(context).startDownload(data);
    }

    /**
     * Steps the font size by 2 within 12 to 35. Example: 34 with INCREASE gives min(36, 35) = 35;
     * at 35 another INCREASE gives 35, equal to fontSize, so nothing is relaid and only the
     * buttons are updated.
     */
    void changeFontSize(ReaderAction menuAction) {
        int i = 0;
        switch (menuAction) {
            case DECREASEBUTTON:
                i = Math.max(fontSize - 2, 12);
                break;
            case INCREASEBUTTON:
                i = Math.min(fontSize + 2, 35);
                break;
        }
        if (i != fontSize) {
            // 清除缓存，用新的字号重进
            pageCache.clear();
            contentDisplayView.setFontSize(i);
            fontSize = i;
            refreshCurrentPage();
        }
        adjustFontSizeButtons();
    }

    /**
     * Maps the theme action to 0 to 4 and applies it when it differs from the stored theme or
     * settings flag a theme change. Resources are marked not ready so they reload for the theme,
     * the choice is committed and all pages are relaid.
     */
    void changeTheme(ReaderAction menuAction) {
        switch (menuAction) {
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
        }
        if (themeIndex != AppSettings.getTheme() || AppSettings.isThemeChanged()) {
            contentDisplayView.setTheme(themeIndex);
            chapterListView.setTheme2(themeIndex);
            ReaderResource.getInstance(this).setReady(false);
            AppSettings.setTheme(themeIndex);
            AppSettings.commit();
            relayoutPages();
        }
    }

    /**
     * Spacing presets: compact 1.14 and 0.2, loose 1.54 and 0.6, anything else standard 1.34 and
     * 0.4; margins always return to the default dimensions.
     */
    void changeFormat(ReaderAction menuAction) {
        float line = (float) 1.34;
        float paragraph = (float) 0.4;
        float indent = context.getResources().getDimension(R.dimen.reader_common_vertical_space);
        float space = context.getResources().getDimension(R.dimen.reader_common_horizontal_space);
        switch (menuAction) {
            case FORMATCOMPACT:
                line = (float) 1.14;
                paragraph = (float) 0.2;
                break;
            case FORMATLOOSE:
                line = (float) 1.54;
                paragraph = (float) 0.6;
                break;
        }
        setTextLayout(line, paragraph, indent, space);
    }

    //更新currentPage，然后重新对当前页面进行渲染
    private void refreshCurrentPage() {
        // Image pages are skipped since they have no text layout. The loader's current page is
        // kept, its layout cleared, then it is shown again and the next flip page refilled.
        if (cacheLoader != null && (currentPage == null || !(currentPage instanceof ImagePage))) {
            currentPage = cacheLoader.getCurrentPage(); //获取到当前的页面
            cacheLoader.clearLayout();
            updateDisplayedPage();
            fillNextPage(true);
        }
    }

    /**
     * Reloads every laid-out page, resets the flip pages, redraws the current page and refills the
     * next one; used after theme, night mode and size changes.
     */
    final void relayoutPages() {
        if (cacheLoader != null) {
            cacheLoader.reload();
            if (PageFlipManager.getInstance() != null) {
                PageFlipManager.getInstance().reset();
            }
            refreshPage();
            fillNextPage(true);
            isTocVisible = true;
        }

    }

    /**
     * Clamps to 30 to 255 and sets the window brightness as a fraction. Example: 10 becomes 30,
     * applied as 30/255, about 0.118. The value and the auto-brightness flag are broadcast and the
     * value stored.
     */
    void setBrightness(int brightnessValue) {
        if (brightnessValue < 30) {
            brightnessValue = 30;
        }
        if (brightnessValue > 255) {
            brightnessValue = 255;
        }

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = ((float) brightnessValue) / 255.0f;
        getWindow().setAttributes(lp);

        Intent intent = new Intent(
                "pdf_broadcast_receivercom.norvovik.client");
        intent.putExtra("BRIGHTNESS", brightnessValue);
        intent.putExtra("ISAUTOBRIGHT", BrightnessSettings.isAutoBrightness());
        sendBroadcast(intent);
        AppSettings.setBrightness(brightnessValue);
        AppSettings.commit();
    }

    /**
     * Each spacing setter applies a value only when it differs from the stored one: pageCache is
     * cleared, the view updated, the setting committed and the page relaid.
     */
    private void setLetterSpacing(float spacing) {
        if (spacing != AppSettings.getLetterSpacing()) {
            pageCache.clear();
            contentDisplayView.setLetterSpacing(spacing);
            AppSettings.setLetterSpacing(spacing);
            AppSettings.commit();
            refreshCurrentPage();
        }
    }

    void setLineSpacing(float lineHeightMultiplier) {
        if (lineHeightMultiplier != AppSettings.getLineSpacing()) {
            pageCache.clear();
            contentDisplayView.setLineSpace(lineHeightMultiplier);
            AppSettings.setLineSpacing(lineHeightMultiplier);
            AppSettings.commit();
            refreshCurrentPage();
        }
    }

    void setParagraphSpacing(float spacing) {
        if (spacing != AppSettings.getParagraphSpacing()) {
            pageCache.clear();
            contentDisplayView.setParagraphSpacing(spacing);
            AppSettings.setParagraphSpacing(spacing);
            AppSettings.commit();
            refreshCurrentPage();
        }
    }

	/**
	 * Same pattern with save(); the value is cast to int, so 15.7 becomes 15.
	 */
	private void updateFontSize(float fontSizeValue) {
		if (fontSizeValue != AppSettings.getFontSize()) {
			pageCache.clear();
			contentDisplayView.setFontSize((int) fontSizeValue);
			AppSettings.setFontSize((int) fontSizeValue);
			AppSettings.save();
			refreshCurrentPage();
		}
	}

	private void applyDisplaySettings(float lineSpaceValue, float wordSpaceValue, float margin, float fontSizeValue) {
		// pageCache is cleared and the page relaid once at the end, whatever changed.
		pageCache.clear();
		if (lineSpaceValue != AppSettings.getLineSpacing()) {
			contentDisplayView.setLineSpace(lineSpaceValue);
			AppSettings.setLineSpacing(lineSpaceValue);
			AppSettings.save();
		}
		if (wordSpaceValue != AppSettings.getFontSize()) {
			contentDisplayView.setWordSpace(wordSpaceValue);
			AppSettings.setWordSpace(wordSpaceValue);
			AppSettings.save();
		}
		if (margin != AppSettings.getFontSize()) {
			contentDisplayView.setMargin(margin);
			AppSettings.setMargin(margin);
			AppSettings.save();
		}
		if (fontSizeValue != AppSettings.getFontSize()) {
			contentDisplayView.setFontSize((int) fontSizeValue);
			AppSettings.setFontSize((int) fontSizeValue);
			AppSettings.save();
		}
		refreshCurrentPage();
	}

	/**
	 * Clamps fontSize to 12 to 35 and disables the increase button at 35 and the decrease button
	 * at 12. displaySettingView must exist; onResume calls this only when it does.
	 */
	public void adjustFontSizeButtons() {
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
	 * Returns the bitmap of the given flip page while it is still usable, first redrawing the page
	 * with currentPage when it shows another page; otherwise null. With a valid session the
	 * bookmark indicator is hidden.
	 */
	private Bitmap getFlipPageBitmap(View view, PageFlipType pageType) {
		Bitmap cvsBitmap = null;
		if (PageFlipManager.getInstance() != null) {
			PageFlipPage flipPage = PageFlipManager.getInstance().getPage(pageType);
			Bitmap flipCvsBitmap = flipPage.getBitmap();
			if (flipCvsBitmap != null && !flipCvsBitmap.isRecycled()) {
				if (flipPage.getContent() != currentPage && contentDisplayView != null) {
					contentDisplayView.setFlipPage(flipPage, currentPage, true);
				}
				if (LoginModel.hasValidSession()) {
					bookmarkView.setBookmarkShown(false);
				}
				cvsBitmap = flipCvsBitmap;
			}
		}
		return cvsBitmap;
	}

	/**
	 * Turns one page forward. An image page (the cover) is recycled and gesture flipping turned
	 * off. The loader's next cached page is shown when it has one; otherwise the current position
	 * is cached under chapterId_pageIndex and nextPage loads the next page or chapter.
	 */
	final void flipForward() {
		if (currentPage != null && currentPage instanceof ImagePage) {
			currentPage.recycle();
			if (pageFlipWidget != null) {
				pageFlipWidget.setFlipEnabled(false);
			}
		}
		chapterPosition = 1;
		cacheNext = cacheLoader.nextCachedPage();
		if (cacheNext != null) {
			currentPage = cacheNext;
			updateDisplayedPage();
		} else {
			String pageKey = currentChapter.getChapterId() + "_" + currentChapter.currentPageIndex;
			//当前页可以放入缓存
			if (currentPage != null && currentPage.getPageData() != null) {
				pageCache.put(pageKey, currentPage.getPageData());
			}
			atBoundary = nextPage();
		}
	}

	/**
	 * On the cover image there is nothing before it, so only the cover toast shows. Otherwise
	 * chapterPosition 2 opens the previous page at its end; a cached previous page is shown at
	 * once, else previousPage loads it.
	 */
	final void flipBackward() {
		if (currentPage != null && currentPage instanceof ImagePage) {
			atBoundary = true;
			showToast(getString(com.norvovik.client.R.string.bookreader_reach_cover));
		} else {
			chapterPosition = 2;
			cacheNext = cacheLoader.previousCachedPage();
			if (cacheNext != null) {
				currentPage = cacheNext;
				updateDisplayedPage();
			} else {
				atBoundary = previousPage();
			}
		}
	}

	/**
	 * A long press goes to the current page's touch handler, if any.
	 */
	boolean handleLongPress(MotionEvent event) {
		return currentPage != null && currentPage.getTouchHandler() != null
				&& currentPage.getTouchHandler().onLongPress(event);
	}

	/*
	 * 解析状态发生变化，0表示解析完毕，-1表示排版出错
	 */
	public void onParsingStatusChanged(int parsingStatus) {
		// isFontReady is set first so the position can be saved below. On success chapterInfo
		// becomes currentChapter, the targets return to -2, the position is saved, neighbours are
		// prefetched and bookmarks are requested once. -1 is only logged.
		hideProgressDialog();
		isFontReady = true;
		if (parsingStatus == 0) {
			readState = ReaderState.EIdle;
			if (chapterInfo != null) {
				currentChapter = chapterInfo;
				if (cachedChapter != null) {
					cachedChapter = null;
				}
				chargeMode = currentChapter.defaultChargeMode;
				chapterInfo = null;
				chapterOffset = -2;
				charOffset = -2;
				saveBookmark(false);
				saveReadingProgress();
				prefetchAdjacentChapters();
				if (!chapterListShown) {
					sendGetContentBookMarkRequest();
				}
			}
		} else if (parsingStatus == -1) {
			Logger.error(logTag, "BookReader.ParsingStatusObserver(), ReadPannel layout content error!!");
		}
	}

	/**
	 * 切换到nextOrderId指定的章节，已缓存时直接解析，否则下载
	 */
	private void loadTargetChapter() {
		// For local books. The current chapter goes into the slot on the side it now lies, so
		// stepping back and forth finds it there: moving to the previous chapter puts it in
		// cachedRsp, moving to the next puts it in preChapterInfo2. A chapter in neither slot is
		// requested from the downloader and chapterNumber raised by one.
		if (currentChapter != null) {
			hideProgressDialog();
			if (preChapterInfo2 != null && preChapterInfo2.getChapterId() != null
					&& preChapterInfo2.getChapterId().equals(displayChapterId)) {
				if (cachedRsp != null) {
					cachedRsp.release();
				}
				ChapterInfo2Rsp rsp = cachedRsp;
				cachedRsp = currentChapter;
				chapterInfo = preChapterInfo2;
				preChapterInfo2 = rsp;
				parseContent();
			} else if (cachedRsp != null && cachedRsp.getChapterId() != null
					&& cachedRsp.getChapterId().equals(displayChapterId)) {
				if (preChapterInfo2 != null) {
					preChapterInfo2.release();
				}
				ChapterInfo2Rsp rsp = preChapterInfo2;
				preChapterInfo2 = currentChapter;
				chapterInfo = cachedRsp;
				cachedRsp = rsp;
				parseContent();
			} else {
				pendingChapterIds.add(displayChapterId);
				readState = ReaderState.EWaitingData;
				chapterRequester.requestChapter(displayChapterId, 100);
				chapterNumber++;
			}
		}
	}

	public void onMemoryCheck(boolean isOOM) {
		// Free-space threshold: 5 MB (5242880 bytes) with external storage, 20 MB (20971520 bytes)
		// without. The toast is posted through mainHandler, so it shows on that handler's thread;
		// isOOM is not consulted.
		long minSpace = StorageUtil.isSdcardMounted() ? 5242880L : 20971520L;
		if (mainHandler != null && StorageUtil.getFreeSpace() < minSpace) {
			mainHandler.post(new BookReaderSpaceToast(this));
		}
	}

	//显示购买包月对话框
	void showMonthTicketDialog() {
		PurchaseDialog monthTicketDialog = new PurchaseDialog(this);
		monthTicketDialog.setListener(new MonthTicketListener(this, monthTicketDialog));
		// The $ in the message is replaced by the book name.
		monthTicketDialog.setMessage(getString(com.norvovik.client.R.string.need_buy_month_ticket).replace("$", bookName2));
		monthTicketDialog.getWindow().setLayout(-1, -2);
		monthTicketDialog.show();
	}

	/**
	 * Stores the reading position, the character offset of the page start. It is sent at once when
	 * online with a valid session, queued with sendDelayedRequest when sendDelayed is true (from
	 * onPause), and always written to the local bookmark table. The activity result is set so the
	 * caller gets the chapter and offset back.
	 */
	private void saveBookmark(boolean sendDelayed) {
		if (isFontReady && currentChapter != null && currentPage != null) {
			String pageText = currentPage.getPageText();
			String content = pageText == null ? "" : pageText.trim();
			int position = getPageCount();
			String curChapterId = currentChapter.getChapterId();
			String chapterName = currentChapter.getChapterName();
			if (curChapterId != null) {
				Bundle bundle = new Bundle();
				bundle.putString("contentID", contentId);
				bundle.putString("chapterID", curChapterId);
				bundle.putInt("position", position);
				bundle.putInt("isResponse", 0);
				SaveBookmarkPresenter presenter = new SaveBookmarkPresenter(this, bookmarkHandler);
				if (NetworkManager.getInstance().isNetworkAvailable() && LoginModel.hasValidSession()) {
					Logger.debug(logTag, "AddSystemBookmarkPresenter.sendRequest()");
					presenter.sendRequest(bundle);
				} else if (sendDelayed) {
					Logger.debug(logTag, "AddSystemBookmarkPresenter.sendDelayedRequest()");
					presenter.sendDelayedRequest(bundle);
				}
				BookmarkDao.getInstance().addBookmark(contentId, bookName2, 1, curChapterId, chapterName, smallLogoUrl,
						bigLogoUrl, position, content, authorName);
				Intent intent = (Intent) getIntent().clone();
				intent.putExtra("CHAPTER_ID_TAG", curChapterId);
				intent.putExtra("CHAPTER_NAME_TAG", chapterName);
				intent.putExtra("CHAPTER_NUM_TAG", position);
				setResult(-1, intent);
			}
		}
	}

	/**
	 * Adds an online book to the shelf at the current position: on the server when possible,
	 * always in the local shelf table, then the title button shows it as added. Local sources are
	 * skipped.
	 */
	void addToBookShelf(boolean needNotify) {
		Logger.info("xr", "[BookReader] addToBookShelf 1");
		if (currentChapter != null && currentPage != null) {
			String pageText = currentPage.getPageText();
			String content = pageText == null ? "" : pageText.trim();
			int position = getPageCount();
			String curChapterId = currentChapter.getChapterId();
			String chapterName = currentChapter.getChapterName();
			if (curChapterId != null && readerMode == ContentSource.ONLINE) {
				if (NetworkManager.getInstance().isNetworkAvailable() && LoginModel.hasValidSession()) {
					new ShelfBookmarkManager(getApplicationContext()).addBookmark(this, null, contentId, position,
							curChapterId, needNotify);
				}
				BookshelfDao bookshelfDao = BookshelfDao.getInstance();
				Logger.info("xr", "[BookReader] addToBookShelf 2");
				bookshelfDao.addBook(contentId, bookName2, 1, curChapterId, chapterName, smallLogoUrl, bigLogoUrl, position,
						content, authorName, Integer.valueOf(0), Integer.valueOf(0));
				toolsBar.titleBar.setAddToBookshelfState(true);
				if (bookshelfBooks != null) {
					bookshelfBooks.add(contentId);
				}
				hideProgressDialog();
			}
		}
	}

	/**
	 * Updates the shelf entry's progress for local books and for online books with a download
	 * record; errors are only logged.
	 */
	final void saveReadingProgress() {
		if (isFontReady && currentChapter != null && currentPage != null) {
			String pageText = currentPage.getPageText();
			String content = pageText == null ? "" : pageText.trim();
			int position = getPageCount();
			String curChapterId = currentChapter.getChapterId();
			String chapterName = currentChapter.getChapterName();
			try {
				if (readerMode != ContentSource.ONLINE || isBookDownloaded(contentId)) {
					BookshelfDbManager.getInstance(getApplicationContext()).updateReadProgress(1, contentId,
							curChapterId, chapterName, position, content);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * True when the book has a download record with a file path, or fascicles while no single
	 * fascicle is being read; no record or an error give false.
	 */
	private boolean isBookDownloaded(String bookID) {
		boolean downloaded = true;
		try {
			DownloadData downloadData = BookDatabase.getInstance().findDownloadData(bookID);
			if (downloadData != null) {
				if (!StringUtils.isEmpty(downloadData.filePath)
						|| downloadData.fascicles.size() > 0 && fascicleId == null) {
					return downloaded;
				}
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Opens the chapter list once with what it needs about the book. The shown chapter's id
	 * replaces the intent's, and its position extras are added only with network.
	 */
	final void openChapterList() {
		if (chapterListView != null && !chapterListView.isOpened()) {
			Intent intent = new Intent();
			intent.putExtra("CONTENT_ID_TAG", contentId);
			intent.putExtra("BOOK_NAME_TAG", bookName2);
			intent.putExtra("CONTENT_TYPE_TAG", "1");
			intent.putExtra("DOWNLOAD_FLAG", downloadFlag);
			intent.putExtra("BIG_LOGO_TAG", bigLogoUrl);
			intent.putExtra("COME_FROM_OFFLINE", comeFromOffline);
			intent.putExtra("CHARGE_MODE_TAG", chargeMode);
			intent.putExtra("CURRENT_CHAPTER_NUM_TAG", chapterNumber);
			intent.putExtra("CHAPTER_ID_TAG", chapterId);
			intent.putExtra("PAGE_ID_TAG", pageId);
			intent.putExtra("BLOCK_ID_TAG", blockId);
			intent.putExtra("AUTHOR_NAME_TAG", authorName);
			intent.putExtra("isonline", readerMode == ContentSource.ONLINE);
			intent.putExtra("isFinished", bookFinished);
			if (readerMode != ContentSource.ONLINE) {
				intent.putExtra("CHARGEMODE", chargeMode);
			}
			intent.putExtra("FASCICLE_ID_TAG", fascicleId);
			if (currentChapter != null) {
				intent.putExtra("ORDER_NUM", currentChapter.orderNum);
				int position = getPageCount();
				String curChapterId = currentChapter.getChapterId();
				String chapterName = currentChapter.getChapterName();
				if (NetworkManager.getInstance().isNetworkAvailable()) {
					intent.putExtra("tempChapterID", curChapterId);
					intent.putExtra("tempChaterName", chapterName);
					intent.putExtra("tempOffset", position);
				}
				intent.putExtra("CHAPTER_ID_TAG", curChapterId);
			}
			chapterListView.open(intent);
		}
	}

	/**
	 * Opens the purchase screen for displayChapterId with request code 10; productInfoOpened
	 * blocks a second one until onActivityResult. Missing product info is only logged. Offline
	 * with nothing on screen, the reader closes.
	 */
	private void gotoChapterProductInfo() {
		Logger.debug(logTag, "BookReader.gotoChapterProductInfo() entered");
		try {
			productId = productInfo.getProductId();
			chargeMode = productInfo.getChargeMode();
			productPrice = productInfo.getPrice();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (NetworkManager.getInstance().isNetworkAvailable()) {
			if (!productInfoOpened) {
				productInfoOpened = true;
				hasSubscribeChapter = false;
				Intent intent = new Intent(this, ChapterProductRichInfo.class);
				intent.putExtra("CONTENT_ID_TAG", contentId);
				intent.putExtra("CHAPTER_ID_TAG", displayChapterId);
				intent.putExtra("CONTENT_TYPE_TAG", "1");
				intent.putExtra("REQUEST_TAG", 14);
				intent.putExtra("BOOKNAME_TAG", bookName2);
				intent.putExtra("CHAPTER_FETCHREMAINING_TAG", fetchRemainingFlag);
				intent.putExtra("PAGE_ID_TAG", pageId);
				intent.putExtra("BLOCK_ID_TAG", blockId);
				intent.putExtra("CONTENT_PRODUCT_INFO", productInfo);
				intent.putExtra("CHARGEMODE", chargeMode);
				intent.putExtra("BIG_LOGO_TAG", bigLogoUrl);
				startActivityForResult(intent, 10);
				hideProgressDialog();
			}
		} else if (currentChapter == null) {
			finish();
		}
	}

	/**
	 * When the next page of the current chapter is not loaded, fetches the rest of the chapter
	 * from it: a chapter request normally, an order request when the chapter already had one.
	 */
	private void prefetchRemainingPages() {
		if (currentChapter != null) {
			int nextIndex = currentChapter.currentPageIndex + 1;
			String curChapterId = currentChapter.getChapterId();
			if (nextIndex < currentChapter.getPageCount() && !currentChapter.isPageLoaded(nextIndex)) {
				if (!chapterCache.contains(currentChapter.getChapterId())) {
					Logger.debug(logTag,
							"BookReader.getNextPreparedPageInfo(), fetch remaining pages from " + nextIndex);
					fetchChapterData(curChapterId, nextIndex, -1, true);
				} else if (chapterCache.contains(currentChapter.getChapterId())) {
					fetchRemainingPages(curChapterId, nextIndex);
				}
			}
		}
	}

	/**
	 * Prepares the next chapter. A preparedNextChapter for another id is dropped; a free next
	 * chapter ("0") is fetched whole; a charged one that needs no new confirmation is subscribed
	 * with request 13 and marked as requested.
	 */
	private void prefetchNextChapterInfo() {
		if (currentChapter != null && currentChapter.getNextChapterId() != null) {
			if (preparedNextChapter != null && preparedNextChapter.getChapterId() != null
					&& !preparedNextChapter.getChapterId().equals(currentChapter.getNextChapterId())) {
				preparedNextChapter = null;
			}
			if (preparedNextChapter == null) {
				if ("0".equalsIgnoreCase(currentChapter.getNextChargeMode())) {
					Logger.debug(logTag,
							"BookReader.getNextPreparedChapterInfo(), charge mode 0, fetching all chapter");
					fetchChapterData(currentChapter.getNextChapterId(), 0, -1, true);
				} else if (currentChapter.nextChapterNeedsFee && !needManualSubscribe(currentChapter.getNextChapterId())) {
					Logger.debug(logTag,
							"BookReader.getNextPreparedChapterInfo(), charge mode 2, reload page 0");
					sendPresenterRequest(13, new Object[]{null, contentId, currentChapter.getNextChapterId()});
					pendingChapterIds.add(currentChapter.getNextChapterId());
				}
			}
		}
	}

	/**
	 * Whether reading targetChapterId needs the purchase screen. Nothing subscribed this session
	 * gives true; otherwise only charge mode "2" at a price different from the accepted one does.
	 * Example: subscribed at 10, next chapter mode "2" at 10 gives false, at 12 gives true.
	 */
	private boolean needManualSubscribe(String targetChapterId) {
		String curPrice = null;
		boolean needSubscribe;
		if (!hasSubscribeChapter) {
			needSubscribe = true;
		} else {
			needSubscribe = false;
		}
		String price = subscribePrice;
		String chargeModeValue;
		if (currentChapter != null && targetChapterId != null) {
			if (targetChapterId.equals(currentChapter.getNextChapterId())) {
				curPrice = currentChapter.nextPrice;
				chargeModeValue = currentChapter.getNextChargeMode();
			} else if (targetChapterId.equals(currentChapter.getPrevChapterId())) {
				curPrice = currentChapter.prevPrice;
				chargeModeValue = currentChapter.getChargeMode();
			} else if (targetChapterId.equals(currentChapter.getChapterId())) {
				curPrice = subscribePrice;
				chargeModeValue = currentChapter.getChargeMode();
			} else {
				chargeModeValue = currentChapter.defaultChargeMode;
			}
			if ("2".equalsIgnoreCase(chargeModeValue)
					&& (subscribePrice == null || curPrice == null || !subscribePrice.equals(curPrice))) {
				needSubscribe = true;
			}
		} else {
			chargeModeValue = null;
			curPrice = price;
		}
		Logger.debug(logTag,
				"BookReader.needManualSubscribe(chapterId=" + targetChapterId + "), return " + needSubscribe
				+ ", hasSubscribeChapter=" + hasSubscribeChapter + ", chargeMode=" + chargeModeValue
				+ ", mSubscribePrice=" + subscribePrice + ", curPrice=" + curPrice);
		return needSubscribe;
	}

	/**
	 * Creates the dialog once, its last flag depending on whether the tools bar was hidden then,
	 * and shows the same dialog afterwards. Nothing shows after finish.
	 */
	final void showProgressDialog() {
		if (canShowDialog()) {
			if (progressDialog == null) {
				if (toolsBar != null && toolsBar.isHidden()) {
					progressDialog = LoadingDialog.showDialog(this, "",
							getString(com.norvovik.client.R.string.boutique_reserve_progress_info), true, true,
							false);
				} else {
					progressDialog = LoadingDialog.showDialog(this, "",
							getString(com.norvovik.client.R.string.boutique_reserve_progress_info), true, true,
							true);
				}
			} else {
				progressDialog.show();
			}
		}
	}

	/**
	 * Closes both loading dialogs if showing.
	 */
	final void hideProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss2();
		}
	}

	/**
	 * Ends the opening animation once: hides the layer, sets hasFlipFinished, opens the chapter
	 * list, and offers the first-chapter dialog when bookmarks have arrived or there is no
	 * network.
	 */
	final void hideFlipAnimation() {
		if (flipLayout != null && !hasFlipFinished) {
			flipLayout.setHidden(true);
			flipLayout.setVisibility(8);
			hasFlipFinished = true;
			openChapterList();
			if (chapterListShown || !NetworkManager.getInstance().isNetworkAvailable()) {
				showFirstChapterDialog();
			}
		}
	}

	/**
	 * The order number of the shown chapter is broadcast before closing.
	 */
	final void broadcastOrderNum() {
		if (currentChapter != null) {
			Intent intent = new Intent("BROADCAST_ORDER_NUM");
			intent.putExtra("ORDER_NUM", currentChapter.orderNum);
			sendBroadcast(intent);
		}
		closeReader();
	}

	/**
	 * Moves to the next page of currentChapter, or to gotoNextChapter on the last page. A loaded
	 * page is shown through sinkOnlineData; otherwise the page is fetched unless the chapter is
	 * already requested, in which case the reader just waits. Returns gotoNextChapter's result,
	 * else false.
	 */
	private boolean nextPage() {
		boolean reachedEnd = false;
		if (currentChapter == null) {
			Logger.error(logTag, "BookReader.nextPage() error called");
		} else if (currentChapter.currentPageIndex >= currentChapter.getPageCount() - 1) {
			reachedEnd = gotoNextChapter();
		} else {
			displayChapterId = currentChapter.getChapterId();
			chapterOffset = currentChapter.currentPageIndex + 1;
			charOffset = currentChapter.getPageOffset(chapterOffset);
			chapterInfo = currentChapter;
			if (chapterInfo.isPageLoaded(chapterOffset)) {
				sinkOnlineData();
			} else if (!isChapterRequested(displayChapterId)) {
				readState = ReaderState.EWaitingData;
				hideProgressDialog();
				fetchChapterData(displayChapterId, chapterOffset, charOffset, true);
			} else {
				hideProgressDialog();
				readState = ReaderState.EWaitingData;
			}
		}
		return reachedEnd;
	}

	/**
	 * On page 0 it targets the last page (-1) of the previous chapter through goPreviousPage;
	 * otherwise the page before, opened at its end (charOffset -1).
	 */
	private boolean previousPage() {
		boolean reachedStart = false;
		if (currentChapter != null && currentChapter.currentPageIndex >= 0) {
			if (currentChapter.currentPageIndex == 0) {
				chapterOffset = -1;
				charOffset = -1;
				reachedStart = goPreviousPage();
			} else {
				displayChapterId = currentChapter.getChapterId();
				chapterOffset = currentChapter.currentPageIndex - 1;
				charOffset = -1;
				chapterInfo = currentChapter;
				if (chapterInfo.isPageLoaded(chapterOffset)) {
					sinkOnlineData();
				} else if (!isChapterRequested(displayChapterId)) {
					hideProgressDialog();
					readState = ReaderState.EWaitingData;
					fetchChapterData(displayChapterId, chapterOffset, charOffset, false);
				} else {
					hideProgressDialog();
					readState = ReaderState.EWaitingData;
				}
			}
		} else {
			Logger.error(logTag, "BookReader.previousPage() error called");
		}
		return reachedStart;
	}

	/**
	 * Returns true when there is no next chapter and the end is handled here, except that a next
	 * fascicle being requested returns false. Local books load through loadTargetChapter unless
	 * already requested; online books use preparedNextChapter when its first page is present, else
	 * fetch the chapter, asking for the rest of it only when no prepared copy exists.
	 */
	final boolean gotoNextChapter() {
		boolean result = true;
		if (currentChapter == null) {
			result = false;
		} else if (currentChapter.getNextChapterId() == null) {
			if (readerMode == ContentSource.ONLINE) {
				if (!NetworkManager.getInstance().isNetworkAvailable()) {
					hideProgressDialog();
					showToast(getString(com.norvovik.client.R.string.bookreader_reach_end));
				} else {
					handleReadFinish();
				}
			} else if (readerMode != ContentSource.LOCAL_FASCICLE) {
				hideProgressDialog();
				if (hasEndRecommendation) {
					showRecommendDialog();
				} else if (!NetworkManager.getInstance().isNetworkAvailable()) {
					hideProgressDialog();
					showToast(getString(com.norvovik.client.R.string.bookreader_reach_end));
				} else {
					handleReadFinish();
				}
			} else if (!NetworkManager.getInstance().isNetworkAvailable()) {
				hideProgressDialog();
				showToast(getString(com.norvovik.client.R.string.bookreader_fascile_reach_end));
			} else {
				if (currentChapter != null && currentChapter.getChapterId() != null) {
					hideProgressDialog();
					NextFasciclePresenter presenter = new NextFasciclePresenter(this, bookmarkHandler);
					Bundle bundle = new Bundle();
					bundle.putString("contentId", contentId);
					bundle.putString("chapterId", currentChapter.getChapterId());
					presenter.currentChapter = currentChapter;
					presenter.sendRequest(bundle);
				}
				result = false;
			}
		} else {
			hideProgressDialog();
			displayChapterId = currentChapter.getNextChapterId();
			chapterPosition = 1;
			chapterOffset = 0;
			charOffset = 0;
			if (preparedNextChapter != null && !displayChapterId.equalsIgnoreCase(preparedNextChapter.getChapterId())) {
				preparedNextChapter = null;
			}
			if (readerMode != ContentSource.ONLINE) {
				if (!pendingChapterIds.contains(displayChapterId)) {
					loadTargetChapter();
				}
			} else if (preparedNextChapter != null && preparedNextChapter.getPage(chapterOffset) != null) {
				chapterInfo = preparedNextChapter;
				preparedNextChapter = null;
				sinkOnlineData();
			} else if (!isChapterRequested(displayChapterId)) {
				readState = ReaderState.EWaitingData;
				if (preparedNextChapter != null) {
					result = false;
				}
				fetchChapterData(displayChapterId, chapterOffset, charOffset, result);
			} else {
				readState = ReaderState.EWaitingData;
			}
			result = false;
		}
		return result;
	}
	
	/**
	 * Steps to the previous chapter. Without one it tries the cover image page (downloaded books
	 * with checkCoverPage), otherwise toasts that the start is reached and returns true. With one,
	 * local books go through loadTargetChapter and online books reuse lastChapter when it holds
	 * the wanted page, or fetch it.
	 */
	final boolean goPreviousPage(){
		boolean result = false;
		boolean fetchRemaining = true;
			
		if (currentChapter == null || currentChapter.getPreviousChapterId() == null) {
			ImagePage page;
			if (hasCachedPage && currentPage != null && checkCoverPage && !(currentPage instanceof ImagePage)
					&& PageRenderer.getInstance() != null) {
				// A failed cover load turns checkCoverPage off so it is not tried again.
				page = PageRenderer.getInstance().loadImagePage(getCoverPath(), currentChapter.getNextChapterId());
				if(page == null){
					checkCoverPage = false;
				}
			} else {
				page = null;
			}
			
			if(page != null){
				hideProgressDialog();
				currentPage = page; 
				displayChapterId = null;
				if (cacheLoader != null) {
					cacheLoader.clear();
				}
				
				// Gesture flipping is off on the cover; flipForward turns it back.
				if (pageFlipWidget != null) {
					pageFlipWidget.setFlipEnabled(false);
				}
				
				if (PageFlipManager.getInstance() != null) {
					PageFlipManager.getInstance().reset();
				}
				if(chapterListView != null){
					chapterListView.selectChapter(currentChapter.getChapterId());
				}
				
				updateDisplayedPage();
			} else {
				hideProgressDialog();
				if (readerMode != ContentSource.LOCAL_FASCICLE) {
					showToast(getString(R.string.bookreader_reach_head));
				} else {
					showToast(getString(R.string.bookreader_fascicle_reach_head));
				}
				result = true;
			}
				
			return result;
		}
		
		showLoadingDialog();
		displayChapterId = currentChapter.getPreviousChapterId();
		if(currentChapter.getProductId() != null){
			productId = currentChapter.getProductId();
		}
		
		if(readerMode != ContentSource.ONLINE){
			if(!pendingChapterIds.contains(displayChapterId)){
				chapterOffset = 0;
				loadTargetChapter();
			}
		}
		else if(lastChapter != null && displayChapterId != null && displayChapterId.equals(lastChapter.getChapterId())){
			if(chapterOffset == -1){
				// start from the last page of the previous chapter
				chapterOffset = lastChapter.getPageCount()-1;
				charOffset = -1;
				chapterPosition = 2;
				// The last page is asked for, so the rest of the chapter after it is not fetched.
				fetchRemaining = false;
			}
			else if(chapterOffset == 0){
				chapterPosition = 1;
			}
			
			if(lastChapter.hasPage(chapterOffset)){
				chapterInfo = lastChapter;
				lastChapter = null;
				sinkOnlineData();
			}
			else{
				readState = ReaderState.EWaitingData;
				fetchChapterData(displayChapterId, chapterOffset, charOffset, fetchRemaining);
			}
		}
		else if(!isChapterRequested(displayChapterId)){
			if(chapterOffset == -1){
				chapterOffset = -1;
				charOffset = -1;
				chapterPosition = 2;
				fetchRemaining = false;
			}
			else if(chapterOffset == 0){
				chapterOffset = 0;
				charOffset = 0;
				chapterPosition = 1;
			}
			
			showLoadingDialog();
			readState = ReaderState.EWaitingData;
			fetchChapterData(displayChapterId, chapterOffset, charOffset, fetchRemaining);
		}
		else{
			readState = ReaderState.EWaitingData;
		}
		return result;
	}
	
	/**
	 * Goes to page pageNo of the current chapter (negative becomes 0); out of range or the current
	 * page does nothing. Only online chapters act: a loaded page is shown, others are fetched
	 * unless already requested.
	 */
	private void jumpToPage(int pageNo){		
		chapterOffset = pageNo;
		chapterOffset = chapterOffset<0?0:chapterOffset;
		if(currentChapter != null &&
				chapterOffset < currentChapter.getPageCount() && chapterOffset != currentChapter.currentPageIndex){
			displayChapterId = currentChapter.getChapterId();
			if (!loadingDialog.isShowing() && isFlipLayoutHidden()){
				loadingDialog.show();
			}
			if(readerMode == ContentSource.ONLINE){
				if(currentChapter.hasPage(chapterOffset)){
					chapterInfo = currentChapter;
					sinkOnlineData();
				}
				else{
					if(!isChapterRequested(displayChapterId)){
						readState = ReaderState.EWaitingData;
						showLoadingDialog();
						fetchChapterData(displayChapterId, chapterOffset, charOffset, false);
					}
					else{
						readState = ReaderState.EWaitingData;
					}
				}
			}
		}
	}
	
	/**
	 * Makes sure the cover is on disk for the notification: an http cover not stored yet is
	 * downloaded by request 1, which imageDownloading marks; a stored one is shown. Books whose
	 * file path contains "pre" use the cover file named after the book id.
	 */
	private void prepareLocalFile(){
		if(bigLogoUrl != null && bigLogoUrl.startsWith("http://")){
			String filename = StorageUtil.getImageFileName(bigLogoUrl);
			if(filename != null){
				String filepath = StorageUtil.getImagePath()+filename;
				if(!FileUtil.exists(filepath) && NetworkManager.getInstance().isNetworkAvailable()){
					imageDownloading = true;
					sendPresenterRequest(1, new Object[]{bigLogoUrl});
				}
				else if(FileUtil.exists(filepath)){
					TtsNotification.getInstance(this).updateCover(bigLogoUrl);
				}
				cachedCoverPath = filepath;
			}
		}
		else if(bookDownloadData != null && bookDownloadData.filePath != null && bookDownloadData.filePath.contains("pre")){
			String filepath = getCoverPath();
			cachedCoverPath = filepath;
			if(FileUtil.exists(filepath)){
				TtsNotification.getInstance(this).updateCover(filepath);
			}
		}
	}
	
	/** Where the page shown starts in its chapter (a character offset). */
	int getPageCount(){
		// Reads the start offset from the page's position data; 0 when there is no page or no
		// data.
		int count = 0;
		if(currentPage != null && currentPage.getPageData() != null){
			count =  ((PagePosition) currentPage.getPageData()).getCharOffset();
		}
		return count;
	}
	
	// corner areas of the screen that start a page flip
    void updateFlipRects(float percent){
    	// Each corner is twice percent of the width wide and percent of the height tall. Example:
    	// 720x1280 with 0.167 gives left corners 0 to 240 wide, top ones 0 to 213 and bottom ones
    	// from 1066; right corners start at 479, so displayRect is (240, 213, 479, 1066).
    	Rect topLeftRect =  new Rect(0, 0, (int)(pageIndex*percent*2.0F) , (int)(chapterIndex*percent));
    	Rect bottomLeftRect = new Rect(0, (int)(chapterIndex*(1.0F-percent)), (int)(pageIndex*percent*2.0F), chapterIndex);
    	Rect topRightRect =  new Rect((int)(pageIndex*(1.0F-percent*2.0F)), 0 , pageIndex, (int)(chapterIndex*percent));
    	Rect bottomRightRect = new Rect((int)(pageIndex*(1.0F-percent*2.0F)), (int)(chapterIndex*(1.0F-percent)), pageIndex, chapterIndex);
    	
    	if(pageFlipWidget != null){
    		pageFlipWidget.setScreenSize(pageIndex, chapterIndex);
    		pageFlipWidget.setCornerRegions(topLeftRect, bottomLeftRect, topRightRect, bottomRightRect);
    	}
		displayRect = new Rect(topLeftRect.right, topLeftRect.bottom, topRightRect.left, bottomRightRect.top);
		if(toolsBar != null){
			toolsBar.measureRects(pageIndex, chapterIndex);
		}
	}

	public static BookReader getInstance(){
		return instance;
	}
	
	/**
	 * Shown only while the flip layer is hidden, so it never covers the opening animation.
	 */
	public void showLoadingDialog(){
		if (!loadingDialog.isShowing() && isFlipLayoutHidden()){
			loadingDialog.show();
		}
	}
	
	/**
	 * Case-insensitive match against the in-flight ids; chapter must not be null.
	 */
	private boolean isChapterRequested(String chapter){
		boolean result = false;
		for(String itemID:(LinkedList<String>)pendingChapterIds){
			if(chapter.equalsIgnoreCase(itemID)){
				result = true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Online: only with no request in flight, it fetches the rest of this chapter and the next
	 * chapter. Local: it queues the next (102) and previous (101) chapters unless the slot already
	 * holds the neighbour of the current chapter or a request is pending. Example: cachedRsp's
	 * previous id equal to the current id means the next chapter is held, so no task.
	 */
	private void prefetchAdjacentChapters(){
		if(readerMode == ContentSource.ONLINE){
			if(currentChapter != null 
					&& pendingChapterIds.isEmpty() &&  chapterCache.isEmpty()){
				prefetchRemainingPages();
				prefetchNextChapterInfo();
			}
		}
		else{
			if(currentChapter != null){
				
				if(cachedRsp == null || cachedRsp.getPreviousChapterId() == null ||
						!cachedRsp.getPreviousChapterId().equalsIgnoreCase(currentChapter.getChapterId())){
					String chapterId = currentChapter.getNextChapterId();
					if(chapterId != null && !pendingChapterIds.contains(chapterId)){
						chapterRequester.addTask(chapterId, 102);
						pendingChapterIds.add(chapterId);	
					}
				}
				if(preChapterInfo2 == null || preChapterInfo2.getNextChapterId() == null ||
						!preChapterInfo2.getNextChapterId().equalsIgnoreCase(currentChapter.getChapterId())){
					String chapterId = currentChapter.getPreviousChapterId();
					if(chapterId != null && ! pendingChapterIds.contains(chapterId)){
						chapterRequester.addTask(chapterId, 101);
						pendingChapterIds.add(chapterId);	
					}
				}		
			}
		}
	}

	/**
	 * Orders the remaining pages from pageIndex with request 9 and records displayChapterId in
	 * chapterCache so the answer can be matched.
	 */
	private void fetchRemainingPages(String chapteriD, int pageIndex){
		Logger.d(logTag, "BookReader.doAutoSubscribe(), fetch remaining pages, requestChapterId="+ chapteriD+", pageIndex="+pageIndex);
		chapterCache.add(displayChapterId);
		sendPresenterRequest(9, "1", productId, contentId, chapteriD, null, null, pageIndex, 0, null, null);
	}

	/**
	 * Orders a whole fascicle; its id is used as displayChapterId and in chapterCache so the
	 * answer is recognised, with the target at the start.
	 */
	final void fetchFascicleDataOnline(){
		sendPresenterRequest(9, "1", productId, contentId, null, fascicleId, catalogId, 0, 0, null, null);
		chapterCache.add(fascicleId);
		displayChapterId = fascicleId;
		chapterOffset = 0;
		charOffset = 0;
		Logger.d(logTag, "BookReader.fetchFascicleDataOnline(), request subcribeContent2 , mProductID="+productId+", mContentID="+contentId+", mFascicleID="+fascicleId);
	} 
	
	public void setReadingMode(boolean readingMode){
		this.readingMode = readingMode;
		if(pageFlipWidget != null){
			pageFlipWidget.setReadingMode(readingMode);
		}
		if(contentDisplayView != null){
			contentDisplayView.setReadingMode(this.readingMode);
		}
	}
	
	/**
	 * Cancels every downloader task, finishes, then plays the close animation when opened from the
	 * shelf.
	 */
	public void closeReader() {
		if (chapterRequester != null) {
			chapterRequester.cancelAll();
		}
		finish();
		openBookAnimation();
	}

	/**
	 * Requests a chapter from page pageOrder at offset. The id goes into pendingChapterIds first;
	 * a downloaded book checks the chapter cache, which answers at once through
	 * processGetChapterInfo2Result and pops that id. fetchRemaining asks for the pages after the
	 * target too ("1") or not ("0"). Empty ids are ignored.
	 */
	void fetchChapterData(String catalogID,int pageOrder, int offset, boolean fetchRemaining){
		Logger.d(logTag, "BookReader.fetchChapterDataOnLine() entered, chapterId="+catalogID);
		if(catalogID != null && catalogID.trim().length() > 0 && pendingChapterIds != null){
			Logger.d(logTag, "BookReader.fetchChapterDataOnLine() requesting data from server, chapterID="+catalogID+", pageIndex="+pageOrder+", offset="+offset);
			pendingChapterIds.add(catalogID);
	    	String fetchAfterParam = fetchRemaining?"1":"0";
	    	if(checkCache){
	    		if(!readChapterFromDownloadCache("1", contentId, catalogID)){
	    			sendPresenterRequest(14, fetchAfterParam, null, contentId, catalogID, pageOrder, offset, pageId, blockId);
	    		}
	    	}
	    	else{
	    		sendPresenterRequest(14, fetchAfterParam, null, contentId, catalogID, pageOrder, offset, pageId, blockId);
	    	}
		}
	}
		
	/**
	 * A share dialog already showing is not opened again; the tools bar hides behind it.
	 */
	final void showOrderDialog(){
		if(bookmarkManager == null || !bookmarkManager.isShowing()){
			bookmarkManager = new ShareDialog(this, null, bookName2, authorName, "1", contentId, null, null, null, null, null, "1", bigLogoUrl, null);
			bookmarkManager.show();
			if(toolsBar != null){
				toolsBar.hide();
			}
		}
	}
	
	// 调用presenter
	void sendPresenterRequest(int appId, Object... args) {
		// Builds and sends one request by id; the ids match those onPresenterResult switches on.
		// Arguments are positional and cast unchecked, so callers must keep the order read here;
		// 14 expects fetchRemaining, catalog id, content id, chapter id, page order, offset, page
		// id and block id. 13 ignores its arguments and uses the next chapter of currentChapter.
		Bundle bundle = new Bundle();
		switch (appId) {
		case 1:
		{
			AbsPresenter presenter = new DownloadContentPresenter(this, bookmarkHandler, RequestType.DOWNLOAD_IMAGE_HTTP);
			bundle.putString("url", (String) args[0]);
			presenter.sendRequest(bundle);
			break;
		}
		case 4:
		{
			AbsPresenter presenter = new AddBookmarkPresenter(this, bookmarkHandler);
			bundle.putString("contentID", (String) args[0]);
			bundle.putString("chapterID", (String) args[1]);
			bundle.putInt("position", (Integer) args[2]);
			presenter.sendRequest(bundle);
			break;
		}
		case 5:
		{
			AbsPresenter presenter = new SaveBookmarkPresenter(this, bookmarkHandler);
			bundle.putString("contentID", (String) args[0]);
			bundle.putString("chapterID", (String) args[1]);
			bundle.putInt("position", (Integer) args[2]);
			bundle.putInt("isResponse", (Integer) args[3]);
			presenter.sendRequest(bundle);
			break;
		}
		case 6:
		{
			AbsPresenter presenter = new ContentBookmarkPresenter(this, bookmarkHandler);
			bundle.putString("contentID", contentId);
			presenter.sendRequest(bundle);
			break;
		}
		case 9:
		{
			AbsPresenter presenter = new ReaderOrderPresenter(this, bookmarkHandler);
			bundle.putString("fetchRemaining", (String)args[0]);
			bundle.putString("productId", (String) args[1]);
			bundle.putString("contentId", (String) args[2]);
			bundle.putString("chapterId", (String) args[3]);
			bundle.putString("fascicleId", (String) args[4]);
			bundle.putString("catalogId", (String) args[5]);
			bundle.putInt("pageOrder", (Integer)args[6]);
			((ReaderOrderPresenter)presenter).orderMode = OrderMode.BOOK_READER;
			presenter.sendRequest(bundle);
			break;
		}
		case 13:
		{
			AbsPresenter presenter = new CatalogPresenter(this, bookmarkHandler);
			bundle.putString("catalogId", null);
			bundle.putString("contentId", contentId);
			bundle.putString("chapterId", currentChapter.getNextChapterId());
			presenter.sendRequest(bundle);
			break;
		}
		case 14:
		{
			AbsPresenter presenter = new ChapterPresenter(getApplicationContext(), bookmarkHandler);
			bundle.putString("fetchRemaining", (String)args[0]);
			bundle.putString("catalogID",  (String) args[1]);
			bundle.putString("contentId", (String) args[2]);
			bundle.putString("chapterId", (String) args[3]);
			bundle.putInt("pageOrder", (Integer) args[4]);
			bundle.putInt("offset", (Integer) args[5]);
			bundle.putString("pageId", (String) args[6]);
			bundle.putString("blockId", (String) args[7]);
			presenter.sendRequest(bundle);
			break;
		}
		case 15:
		{
			AbsPresenter presenter = new TicketPresenter(this, bookmarkHandler);
			bundle.putString("contentId", contentId);
			bundle.putInt("type", 1);
			bundle.putString("ticketCode", null);
			bundle.putString("verifyCode", null);
			bundle.putString("needSubVC", null);
			presenter.sendRequest(bundle);
			break;
		}
		case 83:
		{
			AbsPresenter presenter = new ContentInfoPresenter(this, bookmarkHandler);
			bundle.putString("contentID", contentId);
			presenter.sendRequest(bundle);
			break;
		}
		default:
			break;
		}	
	}

	/**
	 * Single entry for presenter answers: addInfo is the status code as text ("0" success) and
	 * object the parsed data. Answer 5 is ignored; unknown ids handle only status 7071 by offering
	 * to log in again.
	 */
	public void onPresenterResult(String addInfo, int appId, Object object) {
		
		switch (appId) {
		case 1:
		case 20:
			processResourcesResult(addInfo , appId ,(ResponseData) object);
			break;

		case 4:
			processBookmarkResult(addInfo, appId,(ResponseData)object);
			break;

		case 5:
			break;

		case 6:
			processFavoriteResult(addInfo, appId,(ResponseData)object);
			break;

		case 8:
		case 82:
			processSubscribeContentResult(appId, addInfo);
			break;

		case 9:
			processSubscribeContent2Result(addInfo, appId, object);
			break;

		case 11:
			processReloadChapterInfoResult(addInfo, appId, (ResponseData) object);
			break;

		case 13:
			processSubscribeCatalogResult(addInfo, appId, (ResponseData) object);
			break;

		case 14:
			processGetChapterInfo2Result(addInfo, appId, object);
			break;

		case 15:
			processTicketResult(addInfo ,appId ,(ResponseData) object);
			break;

		case 16:
			processNextFascicleResult(addInfo, (ResponseData) object);
			break;

		case 38:
			handleBookmarkResult(addInfo, (ResponseData) object);
			break;

		case 68:
			processGetContentBookMark2(addInfo, appId, (ResponseData) object);
			break;

		case 83: //取消收藏
			processDeleteFavoriteResult(addInfo);
			break;

		default:
			if("7071".equalsIgnoreCase(addInfo) && !ErrorDialogManager.dismissDialogsIfNeeded(this)){
				ErrorDialogManager errorDialogManager = new ErrorDialogManager(this);
				errorDialogManager.handleSessionError(true,addInfo,new ReloginCallback(this));
			}
			break;
		}
	}
	
	/** The next fascicle's answer: the reader opens that volume; without one, the end toast shows. */
	private void processNextFascicleResult(String addInfo, ResponseData data) {
		ResponseNode info = "0".equals(addInfo) && data != null && data.getRoot() != null
				? data.getRoot().findFirst("FascicleInfo") : null;
		String nextFascicleId = info == null ? null : info.getChildValue("fascicleID");
		if (StringUtils.isEmpty(nextFascicleId)) {
			showToast(getString(R.string.bookreader_fascile_reach_end));
			return;
		}
		// The new intent carries the next fascicle id, so parseIntentData treats it as a different
		// fascicle and reloads.
		Intent intent = new Intent(this, BookReader.class);
		intent.putExtra("CONTENT_ID_TAG", contentId);
		intent.putExtra("FASCICLE_ID_TAG", nextFascicleId);
		intent.putExtra("BOOKNAME_TAG", bookName2);
		startActivity(intent);
	}

	/**
	 * Answer of a bookmark delete (38): a toast only.
	 */
	private boolean handleBookmarkResult(String addInfo, ResponseData response) {
		hideProgressDialog();

		switch (StringUtils.toInt(addInfo)) {
		case 0:
			Toast.makeText(this, this.getString(R.string.delete_bookmark_sucess), Toast.LENGTH_SHORT).show();
			break;
		default:
			Toast.makeText(this, AppConfig.getServerResponseMessage(addInfo), Toast.LENGTH_SHORT).show();
			break;
		}
		return true;
	}
	
	/**
	 * Handles a chapter answer, from request 14 or the download cache. The oldest pending id is
	 * taken as the chapter answered. On success, an answer for the chapter being waited for
	 * becomes chapterInfo and is shown; with a page already up, one for the next chapter becomes
	 * preparedNextChapter and any other is merged. 2016 means purchase: the same accepted price
	 * orders the pages directly, else the purchase screen opens. Errors toast and close the reader
	 * when nothing is shown.
	 */
	private void processGetChapterInfo2Result(String addInfo, int appId, Object object){
		Logger.d("",  "zxc loading processGetChapterInfo2Result status = " + addInfo);
		String chapterID = null;
		Logger.f(logTag, "BookReader.processGetChapterInfo2Result() entered, status="+addInfo
				+", mToDisplayChapterID="+displayChapterId+", mDataRequestChapterIDLinkedList[0]="
				+(pendingChapterIds.isEmpty()?null:(String)pendingChapterIds.getFirst())
				+", mReaderStatus="+readState+", isFirstPageDisplayed="+(currentChapter!=null));
		if(!pendingChapterIds.isEmpty()){
			chapterID = (String)pendingChapterIds.removeFirst();
		}
		else{
			chapterID = displayChapterId;
		}
		
		switch(StringUtils.toInt(addInfo)){
		case -2:
		case -1:
			// While reading aloud the first error pauses speech with a toast, later ones open the
			// reconnect dialog; with retryOnError and nothing shown the fetch is retried once.
			if(readState == ReaderState.EWaitingData && chapterID != null && chapterID.equalsIgnoreCase(this.displayChapterId)){
				hideProgressDialog();
				if(isSpeaking){
					if(errorShown){
						showConnectDialog(isSpeaking);
					}
					else{
						errorShown = true;
						pauseSpeaking2();
						Toast.makeText(this, this.getString(R.string.network_error_hint), Toast.LENGTH_SHORT).show();
					}
				}
				else if(!retryOnError){
					Toast.makeText(this, this.getString(R.string.network_error_hint), Toast.LENGTH_SHORT).show();
				}
				if(currentChapter == null){
					if(retryOnError){
						retryOnError = false;
						startDataFetching();
						break;
					}
					finish();
				}
			}
			break;
		case 0:
		{
			ChapterInfo2Rsp requestedChapterRsp = (ChapterInfo2Rsp)object;
			if(!bookmarkInitDone && requestedChapterRsp != null){
				// feeFlag "0" marks a free first chapter.
				if(requestedChapterRsp.feeFlag != null && requestedChapterRsp.feeFlag.equalsIgnoreCase("0")){//不收费
					isChargedChapter = false;
				}
				else{
					isChargedChapter = true;
				}
			}
			
			if(requestedChapterRsp == null){
				Logger.f(logTag, "BookReader.processGetChapterInfo2Result(), error parsing chapter info, requestedChapterRsp is null");
				hideProgressDialog();
				if(readState == ReaderState.EWaitingData){
					Toast.makeText(this, this.getString(R.string.bookreader_format_error), Toast.LENGTH_SHORT).show();
				}
				if(currentChapter == null && this.displayChapterId != null && this.displayChapterId.equalsIgnoreCase(chapterID)){
					finish();
				}
				break;
			}
			if(this.currentChapter != null && (requestedChapterRsp.getChapterId() == null || !requestedChapterRsp.getChapterId().equalsIgnoreCase(this.displayChapterId) || readState != ReaderState.EWaitingData)){
				if(requestedChapterRsp.getChapterId() != null && requestedChapterRsp.getChapterId().equalsIgnoreCase(currentChapter.getNextChapterId())){
					preparedNextChapter = requestedChapterRsp;
				}
				else{
					if(this.currentChapter != null){
						this.currentChapter.merge(requestedChapterRsp);
					}
			
					if(this.chapterInfo != null){
						this.chapterInfo.merge(requestedChapterRsp);
					}
				}
			} else{
				this.chapterInfo = requestedChapterRsp;
				// When pages of the shown chapter are fetched again, the new answer takes over
				// what the current chapter already holds.
				if(this.currentChapter != null && this.currentChapter.getChapterId().equals(this.displayChapterId)){
					chapterInfo.merge(this.currentChapter);
				}
				sinkOnlineData();
			}
			
			break;
		}
		case 2016:
			if(this.displayChapterId != null && this.displayChapterId.equalsIgnoreCase(chapterID)){
				Logger.d(logTag, "BookReader.processGetChapterInfo2Result(), handle 2016: , mSubscribePrice="+subscribePrice
						+", mProductID="+(productInfo != null ? productInfo.getProductId() : null)
						+", mChargeMode="+(productInfo != null ? productInfo.getChargeMode() : null)
						+", curPrice="+(productInfo != null ? productInfo.price : null));
				// The price matching what was already accepted skips the purchase screen.
				productInfo = (ContentProductInfo)object;
				if(productInfo != null){
					productId = productInfo.getProductId();
					chargeMode = productInfo.getChargeMode();
					String price = productInfo.price;
					if(price != null && price.equalsIgnoreCase(subscribePrice)){
						fetchRemainingPages(this.displayChapterId, 0);
						break;
					}
					hasSubscribeChapter = false;
					gotoChapterProductInfo();
					break;
				}
				if(currentChapter == null){
					Toast.makeText(this, this.getString(R.string.bookreader_format_error), Toast.LENGTH_SHORT).show();
					finish();
				}
			}
			break;
		case 7071:
			if(readState == ReaderState.EWaitingData && this.displayChapterId != null && this.displayChapterId.equalsIgnoreCase(chapterID)
					&& !ErrorDialogManager.dismissDialogsIfNeeded(this)){
				ErrorDialogManager errorDialogManager = new ErrorDialogManager(this);
				errorDialogManager.handleSessionError(true,addInfo,new RetryRequestCallback(this, chapterID));
			}
			break;
		case 8001:
			hideProgressDialog();
			// 8001 closes the reader only when finishOnExit is set.
			if(this.finishOnExit){
				finish();
			}
			break;
		case 9009:
			// A login prompt is shown only for the chapter being waited for, or while nothing is
			// on screen.
			if(this.currentChapter != null && (this.displayChapterId == null || !this.displayChapterId.equalsIgnoreCase(chapterID))){
				break;
			}
			LoginHelper.showLoginDialog(this, new LoginSuccessCallback(this));
			break;
		default:
			hideProgressDialog();
			if(this.displayChapterId != null && this.displayChapterId.equalsIgnoreCase(chapterID)){
				if(readState == ReaderState.EWaitingData){
					Toast.makeText(this, AppConfig.getServerResponseMessage(addInfo), Toast.LENGTH_SHORT).show();
				}
				if(currentChapter == null){
					finish();
				}
			}
			break;
		}
	}

    /**
     * A downloaded resource (request 1 or 20). The first answer after the cover request updates
     * the notification cover. Otherwise the oldest queued url is taken and flip pages using it are
     * redrawn: the current and CUR pages when no flip runs, the CUR and NEXT pages during one.
     */
    private void processResourcesResult(String statusCode, int type,
            ResponseData rd) {
        Logger.d(logTag, "zxc processGetResourcesResult()");
        String url = "";

        if (imageDownloading) {
        	imageDownloading = false;
        	TtsNotification.getInstance(this).updateCover(bigLogoUrl);
		} else {
			if (pageHistory.size() > 0) {
	            url = (String) pageHistory.removeFirst();
	        } else if (pendingLoads.size() > 0) {
	            url = (String) pendingLoads.removeFirst();
	        }

	        if (null == url || url.equals("")) {
	            Logger.f(logTag, "BookReader.processGetResourcesResult(), error url");
	        } else if (currentPage != null && null != PageFlipManager.getInstance() && null != pageFlipWidget && null != contentDisplayView) {
	            // Redraw the pages that use the downloaded resource
	            String resName = StorageUtil.getImageFileName(url);
	            ReaderPage curPage = null;
	            if (pageFlipWidget != null && !pageFlipWidget.isAnimating()) {
	                if (currentPage.containsResource(resName)) {
	                    contentDisplayView.setFlipPage(PageFlipManager.getInstance().getPage(flipDirection), true);
	                }
	                curPage = (ReaderPage) PageFlipManager.getInstance().getPage(PageFlipType.CUR_PAGE).getContent();
	                if (curPage != null && curPage.containsResource(resName)) {
	                    contentDisplayView.setFlipPage(PageFlipManager.getInstance().getPage(PageFlipType.CUR_PAGE), curPage, true);
	                }
	            } else {
	                if (currentPage.containsResource(resName)) {
	                    contentDisplayView.setFlipPage(PageFlipManager.getInstance().getPage(PageFlipType.CUR_PAGE), true);
	                    contentDisplayView.refresh();
	                }
	                curPage = (ReaderPage) PageFlipManager.getInstance().getPage(PageFlipType.NEXT_PAGE).getContent();
	                if (null != curPage && curPage.containsResource(resName)) {
	                    contentDisplayView.setFlipPage(PageFlipManager.getInstance().getPage(PageFlipType.NEXT_PAGE), curPage, true);
	                }
	            }
	        }
		}
    }

    /**
     * Answer of request 11, with the same id bookkeeping as processGetChapterInfo2Result: the
     * oldest pending id is popped, or displayChapterId used when none is queued.
     */
    private void processReloadChapterInfoResult(String statusCode, int type,
            ResponseData rd) {
        Logger.f(logTag, "BookReader.processGetReloadChapterInfoResult() entered"
                + ", status=" + statusCode
                + ", mToDisplayChapterID=" + displayChapterId
                + ", mDataRequestChapterIDLinkedList[0]=" + ((pendingChapterIds.isEmpty() == true) ? null : (String) pendingChapterIds.getFirst())
                + ", mReaderStatus=" + readState
                + ", isFirstPageDisplayed=" + (currentChapter != null)
                );
        // Remove the corresponding chapter from the request queue
        String requestChapterId = (pendingChapterIds.isEmpty() == true) ? displayChapterId : (String) pendingChapterIds.removeFirst();
        switch (StringUtils.toInt(statusCode)) {
            case 0: {
                ChapterInfo2Parser rsp = new ChapterInfo2Parser(rd);
                ChapterInfo2Rsp reloadedChapterRsp = rsp.parse();
                Logger.f(logTag, "BookReader.processGetReloadChapterInfoResult(), handle 0: reloadedChapterInfo2Rsp.chapterId=" + (reloadedChapterRsp == null ? null : reloadedChapterRsp.getChapterId())
                        + ", reloadedChapterRsp.prevChapterId=" + (reloadedChapterRsp != null ? reloadedChapterRsp.getPrevChapterId() : null));

                // The parsed chapter is marked as not needing another reload.
                if (reloadedChapterRsp != null)
                    reloadedChapterRsp.needReload = false;
                if (reloadedChapterRsp == null) {
                    Logger.f(logTag, "BookReader.processGetReloadChapterInfoResult(), error parsing chapterinfo");
                    return;
                }
                // The chapter waiting to be displayed
                if (reloadedChapterRsp.getChapterId().equalsIgnoreCase(displayChapterId) && readState == ReaderState.EWaitingData) {
                    chapterInfo = reloadedChapterRsp;
                    bookmarkCache.add(reloadedChapterRsp.getChapterId());
                    sinkOnlineData();
                }
                // The chapter following the current one
                else if (currentChapter == null || reloadedChapterRsp.getChapterId().equalsIgnoreCase(currentChapter.getNextChapterId())) {
                    preparedNextChapter = reloadedChapterRsp;
                    bookmarkCache.add(reloadedChapterRsp.getChapterId());
                }
                else {
                    Logger.f(logTag, "BookReader.processGetReloadChapterInfoResult(), error request condition");
                }
                break;
            }
            case -2:
            case -1:
                if (readState == ReaderState.EWaitingData && requestChapterId != null && requestChapterId.equalsIgnoreCase(displayChapterId)) {
                    hideProgressDialog();
                    Toast.makeText(this,
                            getString(R.string.network_error_hint),
                            Toast.LENGTH_SHORT).show();
                    if (currentChapter == null)
                        finish();
                }
                break;
            case 7071: {
                if (ErrorDialogManager.dismissDialogsIfNeeded(this) == false) {
                    ErrorDialogManager em = new ErrorDialogManager(this);
                    em.handleSessionError(true, statusCode, new ReloadOnErrorCallback(this, requestChapterId));
                }
                break;
            }
            default: {
                hideProgressDialog();
                if (readState == ReaderState.EWaitingData && requestChapterId != null && requestChapterId.equalsIgnoreCase(displayChapterId))
                {
                    Toast.makeText(this,
                            AppConfig.getServerResponseMessage(statusCode),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    /**
     * Monthly ticket answer (15): 0 toasts success when parsed; 7107 parses the mismatch reply,
     * keeps its chapter id and book name and offers the purchase dialog; 7187 asks to log in;
     * others show the server message.
     */
    private void processTicketResult(String statusCode, int type,
            ResponseData rd) {
        hideProgressDialog();
        switch (StringUtils.toInt(statusCode)) {
            case 0:
                MonthlyTicketParser ticketPresenter = MonthlyTicketParser.getInstance();
                monthlyTicketInfo = ticketPresenter.parse(rd);
                if (rd != null && monthlyTicketInfo != null) {
                    Toast.makeText(this, R.string.submit_minthly_ticket_successed, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_LONG).show();
                }
                break;
            case 7107:
                try {
                	MonthlyTicketParser wPresenter = MonthlyTicketParser.getInstance();
                    monthlyTicketInfo = wPresenter.parseMismatch(rd);
                    if (rd != null && monthlyTicketInfo != null) {
                    chapterIdToDisplay = monthlyTicketInfo.getChapterId();
                    bookTitle = monthlyTicketInfo.getBookName();
                    showMonthTicketDialog();
                    }else {
                    	Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    hideProgressDialog();
                    e.printStackTrace();
                }
                break;
            case 7187:
                //Session invalidation at the time of submission , prompted to log in ones
                LoginDialogs.showDefaultWarning(context);
                break;
            default:
                Toast.makeText(this,
                        AppConfig.getServerResponseMessage(statusCode),
                        Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * Order answer (request 9); the oldest id in chapterCache is taken as the one answered.
     * Success (0, 2017, 2022) shows an answer for the chapter being waited for and sets
     * hasSubscribeChapter; others only update the chapter data held. 2049 shows a consumption
     * warning and closes; 2053 opens the purchase screen with the parsed product; session errors
     * offer login and retry.
     */
    public void processSubscribeContent2Result(String statusCode, int type,
            Object object) {
        Logger.f(logTag, "BookReader.processSubscribeContent2Result() entered"
                + ", status=" + statusCode
                + ", mToDisplayChapterID=" + displayChapterId
                + ", mSubscribeContentChapterIDLinkedList[0]=" + ((chapterCache.isEmpty() == true) ? null : (String) chapterCache.getFirst())
                + ", mReaderStatus=" + readState
                + ", isFirstPageDisplayed=" + (currentChapter != null)
                );

        String requestChapterId = (chapterCache.isEmpty() == true) ? displayChapterId : (String) chapterCache.removeFirst();
        switch (StringUtils.toInt(statusCode)) {
            case 0: {
                ChapterInfo2Rsp rsp = (ChapterInfo2Rsp) object;
                if (requestChapterId == null || !requestChapterId.equalsIgnoreCase(displayChapterId) || readState != ReaderState.EWaitingData)
                {
                    if (chapterInfo != null)
                        chapterInfo.updateFrom(rsp);
                    if (currentChapter != null)
                        currentChapter.updateFrom(rsp);
                    break;
                }

                if (rsp == null) {
                    hideProgressDialog();
                    Toast.makeText(this, getString(R.string.bookreader_format_error), Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    // The success toast shows only for status 0 and only before the first order of
                    // the session.
                    if (!hasSubscribeChapter && statusCode.equalsIgnoreCase("0")) {
                        Toast.makeText(this, getString(R.string.boutique_reserve_success), Toast.LENGTH_SHORT).show();
                    }

                    hasSubscribeChapter = true;
                    chapterInfo = rsp;
                    displayChapterId = chapterInfo.getChapterId();
                    sinkOnlineData();
                }
                break;
            }
            case 2049:
                if (currentChapter != null && (readState != ReaderState.EWaitingData ||
                        (requestChapterId == null || !requestChapterId.equalsIgnoreCase(displayChapterId)))) {
                    break;
                }
                ConsumeWarningDialog.showConsumeWarning(context, getString(R.string.consume_warning_title),
                        getString(R.string.server_response_2049));
                autoFinish = false;
                finish();
                break;
            case 2053:
                if (currentChapter != null && (requestChapterId == null || !requestChapterId.equalsIgnoreCase(displayChapterId))) {
                    break;
                }
                chapterLoading = false;
                productInfo = ResponseParser.parseProductInfo((ResponseData) object);
                gotoChapterProductInfo();
                break;
            case 2017:
            case 2022:
                ChapterInfo2Rsp rsp = (ChapterInfo2Rsp) object;
                if (requestChapterId == null || !requestChapterId.equalsIgnoreCase(displayChapterId) || readState != ReaderState.EWaitingData) {
                    if (chapterInfo != null)
                        chapterInfo.updateFrom(rsp);
                    if (currentChapter != null)
                        currentChapter.updateFrom(rsp);
                    break;
                }

                if (rsp == null) {
                    hideProgressDialog();
                    Toast.makeText(this, getString(R.string.bookreader_format_error), Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    if (!hasSubscribeChapter && statusCode.equalsIgnoreCase("0")) {
                        Toast.makeText(this, getString(R.string.boutique_reserve_success), Toast.LENGTH_SHORT).show();
                    }

                    hasSubscribeChapter = true;
                    chapterInfo = rsp;
                    displayChapterId = chapterInfo.getChapterId();
                    sinkOnlineData();
                }
                break;
            case -2:
            case -1:
                if (readState == ReaderState.EWaitingData && requestChapterId != null && requestChapterId.equalsIgnoreCase(displayChapterId)) {
                    hideProgressDialog();
                    Toast.makeText(this,
                            getString(R.string.network_error_hint),
                            Toast.LENGTH_SHORT).show();
                    if (currentChapter == null)
                        finish();
                }
                break;
            case 7071:
            case 9002:
            case 9003: {
                if (ErrorDialogManager.dismissDialogsIfNeeded(this) == false) {
                    ErrorDialogManager em = new ErrorDialogManager(this);
                    em.handleSessionError(true, statusCode, new ReloadRetryCallback(this, requestChapterId));
                }
                break;
            }
            case 7187:
                // Session expired: prompt the user to log in again
                hideProgressDialog();
                LoginDialogs.showDefaultWarning(context);
                break;
            default: {
                hideProgressDialog();
                if (readState == ReaderState.EWaitingData && requestChapterId != null && requestChapterId.equalsIgnoreCase(displayChapterId)) {
                    Toast.makeText(this, getString(R.string.boutique_reserve_failed), Toast.LENGTH_SHORT).show();
                    if (currentChapter == null) {
                        autoFinish = false;
                        finish();
                    }
                }
                break;
            }
        }
    }

    /**
     * Catalog subscription answer (13). On success the chapter is fetched again, now subscribed;
     * the toast adds the product detail when lastBookmarkId is "3" or "4" and a
     * ChapterProductRichInfo instance exists. 7086, 2027 and 2049 close the reader.
     */
    private void processSubscribeCatalogResult(String statusCode, int type,
            ResponseData rd) {
        String toDisplayChapterID = null;
        if (chapterCache.isEmpty()) {
            toDisplayChapterID = displayChapterId;
        } else {
            toDisplayChapterID = (String) chapterCache.removeFirst();
        }

        Logger.f(logTag, "BookReader.processSubscribeCatalogResult() entered"
                + " ,requestChapterID=" + toDisplayChapterID
                + " ,mToDisplayChapterID=" + displayChapterId
                + " ,mToDisplayPageIndex=" + chapterOffset
                + " ,mCharacterOffset=" + charOffset);
        switch (StringUtils.toInt(statusCode)) {
            case 0:
                hasSubscribeChapter = true;
                // Forget the loaded chapters so that they are requested again after subscribing
                bookmarkCache.clear();
                sendBroadcast(new Intent("com.norvovik.client.BOUTIQUEMONTHDETAIL_NEW"));
                if (ChapterProductRichInfo.getInstance() != null
                        && ("3".equals(lastBookmarkId) || "4"
                        .equals(lastBookmarkId))) {
                    Toast.makeText(
                            this,
                            getString(R.string.boutique_reserve_success1)
                                    + ChapterProductRichInfo.getInstance()
                                    .getProductDetail()
                                    + getString(R.string.boutique_reserve_success2),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this,
                            getString(R.string.boutique_reserve_success),
                            Toast.LENGTH_SHORT).show();
                }
                fetchChapterData(displayChapterId, chapterOffset, charOffset,
                        true);
                break;
            case -2:
                hideProgressDialog();
                Toast.makeText(this,
                        AppConfig.getServerResponseMessage(statusCode),
                        Toast.LENGTH_SHORT).show();
                if (currentChapter == null)
                    finish();
                break;
            case -1:
            case 7071:
            case 9002:
            case 9003:
                hideProgressDialog();
                if (ErrorDialogManager.dismissDialogsIfNeeded(this) == false) {
                    ErrorDialogManager em = new ErrorDialogManager(this);
                    em.handleSessionError(true, statusCode, new CatalogSubscribeListener(this));
                }
                break;
            case 7086:
                hideProgressDialog();
                Toast.makeText(this,
                        getString(R.string.subscribe_catalog_failed),
                        Toast.LENGTH_LONG).show();
                finish();
                break;
            case 2027:
                hideProgressDialog();
                Toast.makeText(this,
                        getString(R.string.subscribe_catalog_limit_non_cm_user),
                        Toast.LENGTH_LONG).show();
                finish();
                break;
            case 2049:
                hideProgressDialog();
                ConsumeWarningDialog.showConsumeWarning(context, getString(R.string.consume_warning_title),
                        getString(R.string.server_response_2049));
                finish();
                break;
            default:
                hideProgressDialog();
                Toast.makeText(this, getString(R.string.boutique_reserve_failed),
                        Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Answer of request 6: success records the book in bookshelfBooks with the favourite toast;
     * 7018 opens the full-favourites dialog; 2019 sends request 83; session errors offer login.
     * The shelf button is refreshed in every case.
     */
    private void processFavoriteResult(String statusCode, int type,
            ResponseData rd) {
        hideProgressDialog();
        switch (StringUtils.toInt(statusCode)) {
            case 0:
                if (bookshelfBooks == null) {
                    bookshelfBooks = new ArrayList();
                }
                if (contentId != null && !bookshelfBooks.contains(contentId)) {
                    bookshelfBooks.add(contentId);
                }
                Toast.makeText(
                        this,
                        getString(R.string.abstract_favoriate_toast)
                                + getString(R.string.success),
                        Toast.LENGTH_SHORT).show();
                break;
            case 7018:
                final ReaderDialog dialog = new ReaderDialog(this,
                        0, 1);
                dialog.setTitleText(R.string.abstract_favoriate_full)
                        .setOkButton(R.string.button_confirm, new FavoriteDialogListener(this, dialog))
                        .show();
                break;
            case 2019:
                sendPresenterRequest(83, new Object[0]);
                break;
            case -1:
            case 7071:
                if (ErrorDialogManager.dismissDialogsIfNeeded(this) == false) {
                    ErrorDialogManager em = new ErrorDialogManager(this);
                    em.handleSessionError(true, statusCode, new ResourceListener(this));
                }
                break;
            default:
                Toast.makeText(this,
                        AppConfig.getServerResponseMessage(statusCode),
                        Toast.LENGTH_SHORT).show();
                break;
        }
        refreshBookmarkButton();
    }

    /**
     * Answer of request 83: success removes the book from bookshelfBooks.
     */
    private boolean processDeleteFavoriteResult(String statusCode) {
        hideProgressDialog();
        if (!statusCode.equalsIgnoreCase("0")) {
            Toast.makeText(this,
                    AppConfig.getServerResponseMessage(statusCode),
                    Toast.LENGTH_SHORT).show();
        } else {
            if (contentId != null && bookshelfBooks != null) {
                bookshelfBooks.remove(contentId);
            }
            Toast.makeText(
                    this,
                    getString(R.string.abstract_delete_favoriate_toast)
                            + getString(R.string.success),
                    Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    /**
     * Answer to adding a bookmark (4). 3125 asks whether to overwrite; 3124 parses the returned
     * bookmark id into bookId and asks the server to delete that bookmark; 3109 only closes the
     * dialog.
     */
    private void processBookmarkResult(String statusCode, int type,
            ResponseData rd) {

        switch (StringUtils.toInt(statusCode)) {
            case 0:
                hideProgressDialog();
                showToast(getString(R.string.abstract_addbookmark_from_bs_successed));
                break;
            case 3125:
                // Ask whether to overwrite the existing bookmark
                hideProgressDialog();
                ReaderDialog overWrite = new ReaderDialog(this, 0, 0);
                overWrite.setTitleText(R.string.default_title_text)
                        .setMessage(R.string.abstract_addbookmark_overwrite)
                        .setOkButton(R.string.button_confirm, new OverwriteBookmarkListener(this, overWrite))
                        .show();
                break;
            case 3124:
                if (rd != null) {
                    bookmarkRsp = PresenterFactory.getInstance().parse(rd);
                    bookId = bookmarkRsp.getBookmarkId();
                    rd.reset();
                }
                // Request deletion of the bookmark returned by the server
                DeleteBookmarkPresenter p = new DeleteBookmarkPresenter(this, bookmarkHandler);
                Bundle b = new Bundle();
                b.putString("bookmarkId", bookId);
                p.sendRequest(b);
                break;
            case 3109:
                hideProgressDialog();
                break;
            case -1:
            case 7071:
                hideProgressDialog();
                if (ErrorDialogManager.dismissDialogsIfNeeded(this) == false) {
                    ErrorDialogManager em = new ErrorDialogManager(this);
                    em.handleSessionError(true, statusCode, new BookmarkListener(this));
                }
                break;
            default:
                hideProgressDialog();
                Toast.makeText(this, AppConfig.getServerResponseMessage(statusCode),
                        Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void showToast(String text) {
        // One Toast is reused, so rapid messages replace each other instead of queueing.
        if (toast == null) {
            toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }
	
	@Override
	public void onReaderRefresh()
	{
		// The bottom bar snaps back to its start page.
		readerBottomBar.snapToStart();
	}
	
	@Override
	public void clear()
	{
		// Tears the reader down: stops speech, closes dialogs, releases every chapter, page and
		// view, empties the queues and drops listeners and handlers. The static book fields are
		// cleared only when no newer reader has taken instance. Called from onDestroy; afterwards
		// most fields are null.
		finished = true;
		readerMode = null;
		subscribePrice = null;
		if(speechSynthesizer != null) {
			// The voice state is recorded before speech is stopped and the synthesizer destroyed.
			saveTtsVoiceState();
			stopSpeaking2();
			Logger.d("zc_1", "6419...stopSpeaking()");
			speechSynthesizer.stopSpeaking();
			speechSynthesizer.destroy();
		}
		if(progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		
		if(loadingDialog != null) {
			loadingDialog.dismiss2();
			loadingDialog.release();
			loadingDialog = null;
		}
		
		if(flipLayout != null) {
			flipLayout.destroy();
			flipLayout = null;
		}
		
		if(sleepTimer != null) {
			sleepTimer.stop();
			sleepTimer.release();
			sleepTimer = null;
		}
		
		cachedCoverPath = null;
		loadThread = null;
		bigLogoUrl = null;
		bookName = null;
		// A newer reader may have set these static fields; they are left for it.
		if (instance == null || instance == this) {
			contentId = null;
			chapterId = null;
			bookName2 = null;
		}
		fascicleId = null;
		chargeMode = null;
		productId = null;
		fetchRemainingFlag = null;
		chapterOffsetIndex = null;
		authorName = null;
		if(pageHistory != null) {
			pageHistory.clear();
			pageHistory = null;
		}
		
		if(pendingLoads != null) {
			pendingLoads.clear();
			pendingLoads = null;
		}
		
		if(chapterInfo != null) {
			chapterInfo.release();
			chapterInfo = null;
		}
		
		if(currentChapter != null) {
			currentChapter.release();
			currentChapter = null;
		}
		
		if(cachedChapter != null) {
			cachedChapter.release();
			cachedChapter = null;
		}
		
		if(preChapterInfo2 != null) {
			preChapterInfo2.release();
			preChapterInfo2 = null;
		}
		
		if(cachedRsp != null) {
			cachedRsp.release();
			cachedRsp = null;
		}
		
		if(preparedNextChapter != null) {
			preparedNextChapter.release();
			preparedNextChapter = null;
		}
		
		if(lastChapter != null) {
			lastChapter.release();
			lastChapter = null;
		}
		
		if(chapterCache != null) {
			chapterCache.clear();
			chapterCache = null;
		}
		
		if(pendingChapterIds != null) {
			pendingChapterIds.clear();
			pendingChapterIds = null;
		}
		
		if(bookmarkCache != null) {
			bookmarkCache.clear();
			bookmarkCache = null;
		}
		
		if(pageCache != null) {
			pageCache.clear();
			pageCache = null;
		}
		
		// Downloader tasks are cancelled before the reference is dropped.
		if(chapterRequester != null) {
			chapterRequester.cancel();
			chapterRequester = null;
		}
		
		lastBookmarkId = null;
		catalogId = null;
		bookOrigin = null;
		
		logTag = null;
		pageId = null;
		blockId = null;
		displayMetrics = null;
		if (pageFlipWidget != null){
			pageFlipWidget = null;
		}
		displayRect = null;
		if (bookMarkManager != null){
			bookMarkManager.release();
			bookMarkManager = null;
		}
		chapterIdToDisplay = null;
		bookTitle = null;
		bookAuthor = null;
		displayChapterId = null;
		if (currentPage != null){
			currentPage.release();
			currentPage = null;
		}
		
		if (cacheNext != null){
			cacheNext.release();
			cacheNext = null;
		}
		if (cacheLoader != null){
			cacheLoader.release();
			cacheLoader = null;
		}
		if (toolsBar != null){
			toolsBar.release();
			toolsBar = null;
		}

		toast = null;
		gestureDetector = null;
		if (bookmarkManager != null){
			bookmarkManager.dismiss();
			bookmarkManager = null;
		}

		readState = null;
		if (productInfo != null){
			productInfo.release();
			productInfo = null;
		}
		if (displaySettingView != null){
			displaySettingView.release();
			displaySettingView = null;
		}
		if (displayController != null){
			displayController.clearReferences();
			displayController = null;
		}
		if (progressView != null){
			progressView.release();
			progressView = null;
		}

		if (moreView != null){
			moreView.releaseViews();
			moreView = null;
		}

		if (ttsMoreView != null){
			ttsMoreView.release();
			ttsMoreView = null;
		}

		bookId = null;
		if (bookmarkRsp != null){
			bookmarkRsp.release();
			bookmarkRsp = null;
		}

		if (readerBottomBar != null){
			readerBottomBar.release();
			readerBottomBar = null;
		}

		if (chapterListView != null){
			chapterListView.destroy();
			chapterListView = null;
		}

		locVoiceDialog = null;
		lastButton = null;
		if (bookmarkView != null){
			bookmarkView.release();
			bookmarkView = null;
		}

		if (recentReadManager != null){
			recentReadManager.release();
			recentReadManager = null;
		}
		if (bookIdList != null){
			bookIdList.clear();
			bookIdList = null;
		}
		if (bookMarkList != null){
			bookMarkList.clear();
			bookMarkList = null;
		}
		if (chapterList != null){
			chapterList.clear();
			chapterList = null;
		}
		if (currentBookMark != null){
			currentBookMark.clear();
			currentBookMark = null;
		}
		if (bookshelfBooks != null){
			bookshelfBooks.clear();
			bookshelfBooks = null;
		}
		bookInfoCache = null;
		
		hasPendingLoad = false;
		
		if (floatingView2 != null){
			floatingView2.dismiss2();
			floatingView2.release();
			floatingView2 = null;
		}
		if (finishDialog != null){
			finishDialog.release();
			finishDialog = null;
		}
		if (readerPageHelper != null){
			readerPageHelper.release();
			readerPageHelper = null;
		}
		
		bookDownloadData = null;
		bookInfoStr = null;
		if (floatingView != null){
			floatingView.recycle();
			floatingView = null;
		}
		
		mainHandler = null;
		boolFlagA = null;
		autoPageFlag = null;
		bookmarkFlag = null;
		if (firstChapterDialog != null){
			firstChapterDialog.recycle();
			firstChapterDialog = null;
		}

		launchIntent = null;

		flipDirection = null;

		if (noteManager != null){
			noteManager.release();
			noteManager = null;
		}
		if (bookNoteManager != null){
			bookNoteManager.release();
			bookNoteManager = null;
		}
		if (bookNotes != null){
			bookNotes.clear();
			bookNotes = null;
		}
		pageRenderer = null;
		bookNote = null;
		if (layoutList != null){
			layoutList.clear();
			layoutList = null;
		}

		if (contentDisplayView != null){
			contentDisplayView.release();
			contentDisplayView = null;
		}

		// The notification and focus receiver are released before the handlers are nulled.
		unbindReader();
		unregisterFocusReceiver();
		if (ttsHandler != null)
		{
			ttsHandler.removeMessages(3);
		}
		ttsHandler = null;

		if (instance == this)
		{
			instance = null;
		}
		context = null;

		fontListener = null;
		
		listenController =null;

		ttsActionListener=null;
		chapterCallback=null;
		loginCallbackH=null;
		networkHandler = null;
		chapterHandler = null;
		loadCallback = null;
		authCallback = null;
		mainHandler = null;
		gestureListener = null;
		flipStateListener = null;
		bookmarkListener = null;
		menuListener = null;
		pageChangeListener = null;
		pageFlipListener = null;
		toolsBarListener = null;
		bookmarkListener = null;
		chapterHandler2 = null;
		downloadProgressListener = null;
		speechListener = null;
		bookmarkHandler = null;
		exitCallback = null;
		loginCallbackF = null;
		loginCallbackE = null;
		loginCallbackD = null;
		loginCallbackC = null;
		pullBookMarkListener = null;
		displayListener = null;
		initListener = null;
		stopHeadsetListener();
		// Dropping the window background releases its drawable.
		getWindow().getDecorView().setBackgroundDrawable(null);
		super.clear();
	}
	
	// 退出阅读器
	private void finishLocalReader()
	{
		// Only one reader stays: a LocalBookReader still open is finished.
		if(LocalBookReader.getInstance() != null)
		{
			LocalBookReader.getInstance().finish();
		}
	}
	
	/**
	 * 设置书的翻页形式
	 * 
	 * @param animation
	 *            0:无,1:仿真,2:覆盖(左右100%),3:平移(跟随)
	 */
	void setFlipAnimation(int animation)
	{
		// The mode is also handed to the content view; values outside 0 to 3 change no animation.
		// The mode is set in AppSettings without a commit here.
		chapterIndex2 = animation;
		contentDisplayView.animationMode = animation;
		
		switch (animation)
		{
			case 0:
				pageFlipWidget
						.setAnimation(PageFlipAnimation.ANIM_NONE);
				break;
			case 1:
				pageFlipWidget
						.setAnimation(PageFlipAnimation.ANIM_SIMULATE);
				break;
			case 2:
				pageFlipWidget
						.setAnimation(PageFlipAnimation.ANIM_SLIDE);
				break;
			case 3:
				pageFlipWidget
						.setAnimation(PageFlipAnimation.ANIM_TRANSLAT);
				break;
			default:
				break;
		}
		AppSettings.setPageFlipMode(animation);
	}
	
	boolean setNightMode2(boolean checked)
	{// 设置阅读器模式night，day
		// Night mode uses theme 5 for the page and the chapter list, day mode the chosen theme.
		// Afterwards the read-aloud panel shows as playing only while speech is on, not paused,
		// and the state is neither "3" nor "4".
		bookmarkView.setNightMode(checked);
		toolsBar.setBottomBarState(checked);
		nightMode = checked;
		if (checked)
		{
			contentDisplayView.setTheme(5);
			chapterListView.setTheme2(5);
		}
		else
		{
			contentDisplayView.setTheme(themeIndex);
			chapterListView.setTheme2(themeIndex);
		}
		ReaderResource.getInstance(this).setNightMode(checked);
		chapterListView.setNightMode(checked);
		refreshViews();
		
		if (null != ttsMoreView)
		{
			int isOpen;
			if (speechSynthesizer != null)
			{
				String isPause = speechSynthesizer
						.getParameter("tts_play_state");
				isOpen = (isPause.equals("3") || isPause
						.equals("4")) ? 1 : 0;
			}
			else
			{
				isOpen = 1;
			}
			ttsMoreView.updatePlayStatus(
					(hasPendingLoad && !hasSubscribed && isOpen == 0), false,
					(hasPendingLoad && !hasSubscribed && isOpen == 0));
		}
		return true;
	}
	
	private void setFullScreenMode(boolean isFullScreen)
	{
		// Enters or leaves full screen through ReaderSettings and stores the choice.
		if (isFullScreen)
		{
			ReaderSettings.getInstance().enterFullScreen();
		}
		else
		{
			ReaderSettings.getInstance().exitFullScreen();
		}
		AppSettings.setFullScreen(isFullScreen);
	}
	
	@Override
	public void setPendingIntent(Intent intent)
	{
		// Remembered before onNewIntent handles it.
		hasPendingIntent = true;
		launchIntent = intent;
		// The chapter or bookmark chosen in the in-reader list is opened as a new intent.
		onNewIntent(intent);
	}
	
	void updateChapterListLayout()
	{
		// The chapter list takes the title bar's layout parameters.
		chapterListView.setLayoutParams(toolsBar.getTitleLayoutParams());
	}
	
	@Override
	public void onReaderReset()
	{
		readerBottomBar.snapToStart();
	}
	
	private boolean isTtsAvailable()
	{
		return false;
	}
	
	/**
	 * 将阅读器背景设置为系统亮度
	 */
	private void restoreScreenBrightness()
	{
		// The system brightness (0 to 255) is applied first, then the window is set to the stored
		// systemBrightness.
		int value = systemBrightness;
		ContentResolver cr = getContentResolver();
		try
		{
			value = Settings.System.getInt(cr,
					Settings.System.SCREEN_BRIGHTNESS);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		WindowManager.LayoutParams attribs = getWindow().getAttributes();
		attribs.screenBrightness = Float.valueOf(value) / 255;
		getWindow().setAttributes(attribs);
		attribs.screenBrightness = systemBrightness / 255.0f;
		getWindow().setAttributes(attribs);
	}
	
	final void startOnlineRequest()
	{
		// Only with network and a logged-in user; the request is created with its listener.
		if (NetworkManager.getInstance().isNetworkAvailable()
				&& LoginModel.isLoggedIn())
		{
			new OnlineRequest(this, new OnlineRequestListener(this));
		}
	}
	
	private void requestOnlineDataIfLoggedIn()
	{
		if (NetworkManager.getInstance().isNetworkAvailable()
				&& LoginModel.isLoggedIn())
		{
			startOnlineRequest();
		}
	}
	
	final void sendGetContentBookMarkRequest()
	{
		// Fetches this book's bookmarks one request at a time: chapterListReady is set here and
		// cleared when answer 68 arrives.
		if (NetworkManager.getInstance().isNetworkAvailable()
				&& LoginModel.isLoggedIn() && !chapterListReady)
		{
			Logger.d(logTag, "zxc sendGetContentBookMarkRequest()");
			chapterListReady = true;
			recentReadManager = new RecentlyReadManager(this,
					contentId, bookmarkHandler);
		}
	}
	
	private void processGetContentBookMark2(String status, int arg1,
			ResponseData data)
	{
		// Bookmark list answer (68). On success the parsed marks are appended to bookMarkList only
		// the first time (chapterListShown false), trimmed to the limit only when the list already
		// had entries before this answer, and the display updated. chapterListReady is cleared in
		// every case so another fetch may run.
		boolean hasData = false;
		if ((null != status) && (status.equals("0")))
		{
			if (null == recentReadManager)
			{
				return;
			}
			bookIdList = recentReadManager.parseBookMarks(data);
			if (null != bookMarkList && bookMarkList.size() > 0)
			{
				hasData = true;
			}
			else
			{
				hasData = false;
			}
			if (null != bookIdList)
			{
				if (!chapterListShown)
				{
					if (bookMarkList == null)
					{
						bookMarkList = new ArrayList<>();
					}
					bookMarkList.addAll(bookIdList);
				}
			}
			if (hasData)
			{
				trimBookMarks();
			}
			if (null != mainHandler)
			{
				mainHandler.sendEmptyMessage(0);
			}
			chapterListShown = true;
			updateBookMarkState();
			
		}
		else if (null != status
				&& (status.equalsIgnoreCase("7071"))
				&& !ErrorDialogManager.dismissDialogsIfNeeded(context))
		{
			ErrorDialogManager errorDialog = new ErrorDialogManager(
					context);
			errorDialog.handleSessionError(true, status,
					new BookMarkSessionErrorListener(this));
		}
		chapterListReady = false;
		if (chapterListView!=null){
			chapterListView.refreshBookmarks();
		}

		Logger.d(logTag,
				"zxc processGetContentBookMark() status = " + status);
	}
	
	/**
	 * 将超出maxBookMarkCount数目的书签移入chapterList
	 */
	private void trimBookMarks()
	{
		// Moves from the end, so the newest entries at the front stay. Example: 7 marks with the
		// limit 5 move the last two, the last one first.
		if (bookMarkList != null)
		{
			int flagB = bookMarkList.size();
			if (flagB > maxBookMarkCount)
			{
				for (int index = flagB; index > maxBookMarkCount; index--)
				{
					chapterList
							.add(bookMarkList.get(bookMarkList.size() - 1));
					bookMarkList.remove(bookMarkList.size() - 1);
				}
			}
		}
	}
	
	/**
	 * Adds a mark at the front. A full list first moves its last mark to chapterList. A mark
	 * removed earlier at the same book, chapter and location is taken back from chapterList with
	 * its server id, so no new server mark is needed; otherwise a new map without bookmarkID is
	 * made for syncBookMarks to send.
	 */
	private void addBookMark2(String contentId, String chapterID,
							  String position)
	{
		Logger.d(logTag, "zxc addBookMark() position = " + position);
		if (bookMarkList.size() >= maxBookMarkCount)
		{
			Map lastItem = (Map) bookMarkList
					.get(bookMarkList.size() - 1);
			chapterList.add(lastItem);
			bookMarkList.remove(bookMarkList.size() - 1);
		}
		boolean hasSameBookmark = false;
		Iterator iterator = chapterList.iterator();
		while (iterator.hasNext())
		{
			Map chapterNode = (Map) iterator.next();
			if (chapterNode.get("contentId").equals(contentId)
					&& chapterNode.get("chapterID").equals(chapterID)
					&& chapterNode.get("location").equals(position))
			{
				bookMarkList.add(0, chapterNode);
				chapterList.remove(chapterNode);
				hasSameBookmark = true;
				break;
			}
		}
		if (hasSameBookmark == false)
		{
			Map bookmarkData = new HashMap<>();
			bookmarkData.put("contentId", contentId);
			bookmarkData.put("chapterID", chapterID);
			bookmarkData.put("location", position);
			bookmarkData.put("chapterName", currentPage.getChapterName());
			bookMarkList.add(0, bookmarkData);
		}
	}
	
	/**
	 * Moves every mark of this chapter with location in [beginOffset, endOffset) to chapterList;
	 * index and count step back after a removal so the next element is not skipped. Example: a
	 * page from 1000 to 1800 removes a mark at 1000 but not one at 1800.
	 */
	private void removeBookMarksInRange(String contentId, String chapterID,
										int beginOffset, int endOffset)
	{
		int bookmarkCount = bookMarkList != null ? bookMarkList.size() : 0;
		for (int index = 0; index < bookmarkCount; index++)
		{
			Map bookmarkData = ((Map) bookMarkList.get(index));
			int publishOffset = Integer.parseInt((String) bookmarkData
					.get("location"));
			if (bookmarkData.get("contentId").equals(contentId)
					&& bookmarkData.get("chapterID").equals(chapterID)
					&& publishOffset >= beginOffset
					&& publishOffset < endOffset)
			{
				bookmarkCount--;
				bookMarkList.remove(bookmarkData);
				chapterList.add(bookmarkData);
				index--;
			}
		}
	}
	
	/**
	 * 删除书签
	 */
	final void deleteCurrentBookMark()
	{
		// 删除标签
		if (null == currentPage)
		{
			return;
		}
		// The range runs from the page start offset to the page end.
		int startOffset = getPageCount();
		int endIndex = currentPage.getEnd();
		String currentChapterId = currentChapter.getChapterId();
		// 删除选择标签
		removeBookMarksInRange(contentId, currentChapterId, startOffset,
				endIndex);
		
		bookmarkView.setBookMarkState(false);
		bookmarkView.setBookmarkShown(false);
		toolsBar.titleBar.setBookMarkState(false);
	}
	
	/**
	 * 添加书签
	 */
	final void addCurrentBookMark()
	{
		// The position is the page start offset, stored as text.
		int startOffset = getPageCount();
		
		String currentChapterId = currentChapter.getChapterId();
		
		addBookMark2(contentId, currentChapterId, startOffset + "");
		
		bookmarkView.setBookMarkState(true);
		bookmarkView.setBookmarkShown(true);
		toolsBar.titleBar.setBookMarkState(true);
		Logger.d(logTag, "addBookMark() chapterID = "
				+ currentChapterId + ", offset = " + startOffset);
	}
	
	/**
	 * 将没有同步到server的书签进行同步
	 */
	void syncBookMarks()
	{
		// First pass deletes on the server each removed mark that has a server id; second pass
		// sends each shown mark without one. Removed marks never sent just stay in chapterList.
		int chapterCount = chapterList.size();
		for (int index = 0; index < chapterCount; index++)
		{
			Map bookmarkData = (Map) chapterList.get(index);
			if ((bookmarkData.get("bookmarkID") != null)
					&& !(((String) bookmarkData.get("bookmarkID"))
							.equals("")))
			{
				deleteBookMarkRemote((String) bookmarkData
						.get("bookmarkID"));
				// Sent once: a mark put back at this spot later is sent again as new.
				bookmarkData.remove("bookmarkID");
			}
		}
		chapterCount = bookMarkList.size();
		for (int index = 0; index < chapterCount; index++)
		{
			Map bookmarkData = (Map) bookMarkList
					.get(index);
			if ((bookmarkData.get("bookmarkID") == null)
					|| ((String) bookmarkData.get("bookmarkID"))
					.equals(""))
			{
				addBookMarkRemote((String) bookmarkData.get("chapterID"),
						Integer.parseInt((String) bookmarkData.get("location")), bookmarkData);
			}
		}
	}
	
	/**
	 * 根据当前页的范围更新书签标记
	 */
	final void updateBookMarkState()
	{
		// A mark belongs to the page when its location is in [start, end). Example: a page from
		// 2000 to 2600 matches a mark at 2599 but not one at 2600. Image pages never show a mark.
		if (!finished && bookMarkList != null && currentChapter != null
				&& currentPage != null)
		{
			currentBookMark = null;
			int startOffset = currentPage.getStartOffset();
			int pageEndOffset = currentPage.getEnd();
			String currentChapterId = currentChapter.getChapterId();
			if (currentPage == null || !(currentPage instanceof ImagePage))
			{
				Iterator iterator = bookMarkList.iterator();
				while (iterator.hasNext())
				{
					Map bookmarkData = (Map) iterator.next();
					int location = Integer.parseInt((String) bookmarkData
							.get("location"));
					if (bookmarkData.get("contentId").equals(contentId)
							&& bookmarkData.get("chapterID").equals(
									currentChapterId)
							&& location >= startOffset
							&& location < pageEndOffset)
					{
						currentBookMark = bookmarkData;
						break;
					}
				}
			}
			else
			{
				currentBookMark = null;
			}
			if (currentBookMark != null)
			{
				bookmarkView.setBookMarkState(true);
				toolsBar.titleBar.setBookMarkState(true);
			}
			else
			{
				bookmarkView.setBookMarkState(false);
				toolsBar.titleBar.setBookMarkState(false);
			}
		}
	}
	
	/**
	 * Sends one mark; pageID is its chapter id. The answer goes to a BookmarkIdHandler built for
	 * this map and chapterHandler.
	 */
	private void addBookMarkRemote(String pageID, int offset, Map bookmarkData)
	{
		// A mark whose answer is still awaited is not sent again (see BookmarkIdHandler).
		if (bookmarkData.put("sending", "1") != null) {
			return;
		}
		AbsPresenter addBookmarkPresenter = new AddBookmarkPresenter(
				this, new BookmarkIdHandler(bookmarkData, chapterHandler));
		Bundle bundle = new Bundle();
		bundle.putString("contentID", contentId);
		bundle.putString("chapterID", pageID);
		bundle.putInt("position", offset);
		addBookmarkPresenter.sendRequestWithBundle(bundle);
	}
	
	private void deleteBookMarkRemote(String bookmarkID)
	{
		// Deletion answers go to chapterHandler.
		DeleteBookmarkPresenter bookmarkPresenter = new DeleteBookmarkPresenter(
				this, chapterHandler);
		Bundle bundle = new Bundle();
		bundle.putString("bookmarkId", bookmarkID);
		bookmarkPresenter.sendRequestWithBundle(bundle);
	}
	
	private void processSubscribeContentResult(int index, String status)
	{
		// Content subscription answer (8 or 82). Success (0 or 2022) fetches the chapter again;
		// for 82 downloadCurrentContent also runs. 2049 warns and closes; session errors offer
		// login; 2053 opens the purchase screen for the chapter being shown; other codes toast and
		// close.
		Logger.f(logTag,
				"BookReader.processSubscribeContentResult() entered, status="
						+ status + ", mToDisplayChapterID="
						+ displayChapterId
						+ ", mSubscribeContentChapterIDLinkedList[0]="
						+ (chapterCache.isEmpty() ? null
								: (String) chapterCache.getFirst())
						+ ", mReaderStatus=" + readState
						+ ", isFirstPageDisplayed=" + (currentChapter != null));
		String cEnd;
		if (chapterCache.isEmpty())
		{
			cEnd = displayChapterId;
		}
		else
		{
			cEnd = (String) chapterCache.removeFirst();
		}
		hideProgressDialog();
		switch (StringUtils.toInt(status))
		{
			case 0:
			case 2022:
				hasSubscribeChapter = true;
				bookmarkCache.clear();
				Toast.makeText(context,
						getString(R.string.boutique_reserve_success),
						Toast.LENGTH_SHORT).show();
				fetchChapterData(displayChapterId, chapterOffset, charOffset,
						true);
				if (index == 82)
				{
					chapterOffsetIndex = "1";
					downloadCurrentContent();
				}
				break;
			case 2049:
			{
				ConsumeWarningDialog.showConsumeWarning(context, getString(R.string.consume_warning_title),
						getString(R.string.server_response_2049));
				autoFinish = false;
				finish();
			}
				break;
			case -1:
			case 7071:
			case 9002:
			case 9003:
			{
				if (!ErrorDialogManager.dismissDialogsIfNeeded(this))
				{
					ErrorDialogManager errorDialog = new ErrorDialogManager(
							this);
					errorDialog.handleSessionError(true, status,
							new SubscribeSessionErrorListener(
								this,
									cEnd));
				}
				break;
			}
			case 2053:
				autoFinish = false;
				if ((cEnd != null)
						&& (cEnd.equalsIgnoreCase(displayChapterId)))
				{
					chapterLoading = false;
					gotoChapterProductInfo();
				}
				break;
			default:
				Toast.makeText(context,
						getString(R.string.boutique_reserve_failed),
						Toast.LENGTH_SHORT).show();
				autoFinish = false;
				finish();
				break;
		}
	}
	
	/**
	 * 填充下一页
	 */
	private void fillNextPage(boolean arg)
	{
		// Puts the page after the current one into the NEXT flip slot, from the loader or else
		// fetchNextBlock; a page without notes gets them first, which forces a redraw. Does
		// nothing on an image page or before the loader, flip manager and views exist.
		if (currentPage == null)
		{
			return;
		}
		if (currentPage != null && currentPage instanceof ImagePage)
		{
			return;
		}
		if (cacheLoader == null)
		{
			return;
		}
		if (PageFlipManager.getInstance() == null)
		{
			return;
		}

		if (contentDisplayView == null)
		{
			return;
		}
		ReaderPage pageToLoad = cacheLoader.getNextPage(currentPage);
		
		if (null == pageToLoad)
		{
			pageToLoad = fetchNextBlock();
		}
		if (null != pageToLoad)
		{
			MebPageEntry mebPageEntry = pageToLoad.getPageEntry();
			if (mebPageEntry != null && !mebPageEntry.hasFillExtraAnt())
			{
				fillEntryNotes(mebPageEntry, bookNotes);
				arg = true;
			}
		}
		contentDisplayView.setFlipPage(PageFlipManager.getInstance().getPage(
				PageFlipType.NEXT_PAGE), pageToLoad, arg);
	}
	
	private boolean isContentDownloaded(String pageId)
	{
		// Whether FontManager has the font named pageId; null gives false.
		return null != pageId ? FontManager.getInstance().hasFont(pageId)
				: false;
	}
    
    /**
     * Reapplies the theme to the bars, panels, content view and finish dialog, then rereads night
     * mode from settings.
     */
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
            contentDisplayView.applyTheme();
        }
        
        if (null != finishDialog)
        {
            finishDialog.updateMask();
        }
        
        nightMode = AppSettings.isNightMode();
    }
    
    private String getCoverPath()
    {
        // The cover file is the book id with .jpg in the image directory; the first path computed
        // is also kept in cachedCoverPath.
        String coverPath = StorageUtil.getImagePath() + contentId + ".jpg";
        if (cachedCoverPath == null)
        {
            cachedCoverPath = coverPath;
        }
        
        return coverPath;
    }
    
    private boolean isCoverLarge()
    {
        // Only the image bounds are read. Large means at least 320*540 = 172800 pixels; a missing
        // file or decode error counts as not large.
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
     * Builds a fresh synthesizer for the current voice, destroying the old one. For a local voice
     * the speech utility is set up and the engine pointed at the male or female resource by voice
     * type; otherwise the cloud engine is used. hasPendingLoad is false while building and true
     * afterwards. playNext true starts reading the current page; false resumes with the full page
     * text.
     */
    void initSynthesizer(boolean playNext)
    {
        // The text source for read-aloud is created with the first synthesizer.
        if (readerPageHelper == null) {
            readerPageHelper = new ReaderBookmarkHelper(this);
        }
        TtsNotification.getInstance(this).updateTitle(bookName2 != null ? bookName2 : "");
        TtsNotification.getInstance(this).updateMessage(getBookText());
        hasPendingLoad = false;
        if(ttsMoreView != null)
        {
            ttsMoreView.updatePlayStatus(hasPendingLoad, false, hasPendingLoad);
        }
        ReaderAction button = ttsMoreView.voiceTypeFromIndex(pageHeight);
        
        Setting.setLocationEnable(false);
        
        if(null != speechSynthesizer)
        {
            speechSynthesizer.destroy();
        }
        
        if(!chapterPrepared)
        {
            initSpeechUtility();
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
            speechSynthesizer.setParameter("tts_res_path", buildTtsParams(path));
        }
        else
        {
            speechSynthesizer = SpeechSynthesizer.createSynthesizer(this,initListener);
            speechSynthesizer.setParameter("engine_type", "cloud");  
        }
        // Audio focus is not requested by the synthesizer; the listening helper's broadcasts
        // handle it.
        speechSynthesizer.setParameter("request_audio_focus", "false");
        
        if(ttsMoreView != null)
        {
            ttsMoreView.selectVoiceType(button);
        }
        setVoiceSpeed(voiceSpeed);
        
        hasPendingLoad = true;
        
        if(!playNext)
        {
            resumeSpeaking();
        }
        else
        {
            startReading();
        }
        
        // The auto-off timer restarts with each new synthesizer.
        resetAutoOffTimer();
    }
    
    /**
     * Resource path in the speech SDK's format, followed by ,voice_name= and the voice name.
     */
    private String buildTtsParams(String path)
    {
        
        StringBuffer param = new StringBuffer();
        
        param.append(ResourceUtil.generateResourcePath(this, ResourceUtil.RESOURCE_TYPE.path, path));
        
        param.append(",");
        param.append("voice_name=" + getVoiceName());
        
        return param.toString();
    }
    
    /**
     * Chooses the voice at start. Online is used when chosen or when no local resource exists, but
     * only with network, and online types 10 and 11 become 1. Otherwise the stored local voice is
     * used if its resource exists, else the other one, else online voice 1. Example: stored 11,
     * online off and only the female file present give 10, local.
     */
    private void loadVoiceConfig()
    {
        voiceSpeed = AppSettings.getTtsSpeed();
        
        boolean isMaleDataReady = PluginUtils.isMaleTtsResourceExists();
        
        boolean isFemaleDataReady = PluginUtils.isFemaleTtsResourceExists();
        
        boolean isFree = AppSettings.isOnlineVoice();
        
        Logger.info("TTSPlayer", "BookReader.mSynListener.getVoiceAttr(), mVoiceSpeed=" + voiceSpeed);
        
        if(isFree || (!isMaleDataReady && !isFemaleDataReady))
        {
            // 网络可用
            if(NetworkManager.getInstance().isNetworkAvailable())
            {
                
                chapterPrepared = true;
                AppSettings.setOnlineVoice(true);
                
                pageHeight = AppSettings.getVoiceType();
                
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
     * Stores the online flag, speed and voice type together and commits.
     */
    final void saveVoiceConfig()
    {
        AppSettings.setOnlineVoice(chapterPrepared);
        AppSettings.setTtsSpeed(voiceSpeed);
        AppSettings.setVoiceType(pageHeight);
        AppSettings.commit();
    }
    
    /**
     * 在线和本地语音切换
     */
    void switchVoiceSource(boolean connectOnline)
    {
        // Acts when the source changes or speech is off. Going online needs network; without it
        // and without the plugin it toasts and stops, with the plugin it falls back to local after
        // a toast. Local needs a resource: none opens the TTS manager, otherwise the chosen local
        // voice is kept if present, else the other one.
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
     * Maps the voice action to 0 to 9 online or 10 and 11 local. Online: only a different voice
     * acts, and it needs network, else falls back to local when the plugin is installed. Local:
     * acts when the voice changes or its file is missing; a missing file opens the TTS manager.
     * Example: local male (11) with only the female file opens the manager and keeps the voice
     * type.
     */
    void setVoice(ReaderAction button)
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
    
    /**
     * Opens the TTS resource manager, with a missing-resource toast when promt is true.
     */
    void openTtsManagement(boolean promt)
    {
        if(promt)
        {
            Toast.makeText(context, R.string.tts_local_res_not_found, Toast.LENGTH_LONG).show();
        }
        Intent intent = new Intent(this,TTSManagement.class);
        startActivity(intent);
    }
    
    /**
     * Online voices by index 0 to 9, any other index gets the index-1 voice; locally, 10 gives the
     * female resource's voice and anything else the male one.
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
    
    /**
     * Stops speech, clears the highlight and the helper's position and marks read-aloud off; the
     * notification switches to its play button.
     */
    final void stopSpeaking2()
    {
        if(null != speechSynthesizer)
        {
            Logger.debug("zc_1", "7859...stopSpeaking()");
            speechSynthesizer.stopSpeaking();
            
            contentDisplayView.clearVoice();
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
    
    /**
     * Pauses only while read-aloud is on; the panel and notification show paused.
     */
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
    
    /**
     * Resumes by speaking the current page's full text again: open dialogs are closed, the
     * synthesizer paused, the next block queued and speakText called. Only while read-aloud is on.
     */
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
                
                String text = getSpeechText(true, false);
                appendNextBlock();
                speakText(text);
            }
        }
    }
    
    /**
     * Reports a speech error to ttsHandler as message 1 after 2 seconds, only while read-aloud is
     * on.
     */
    void sendErrorMessage(int errorCode)
    {
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putInt("errorCode", errorCode);
        msg.setData(data);
        msg.what = 1;
        if (hasPendingLoad)
        {
            ttsHandler.sendMessageDelayed(msg, 2000);
        }
    }
    
    @Override
    public void onPhoneRing()
    {
        // A ringing phone pauses read-aloud.
        if (hasPendingLoad)
        {
            pauseSpeaking2();
        }
    }
    
    @Override
    public void onPhoneIdle()
    {
        // After a call, speech resumes only when it was on and not paused.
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
    
    /**
     * The page text trimmed, or an empty string with no page.
     */
    private String getBookText()
    {
        String content = "";
        
        if(currentPage != null)
        {
            content = currentPage.getPageText();
            if(content == null)
            {
                content = "";
            }
        }
        
        return content.trim();
    }
    
    private void registerFocusReceiver()
    {
        // Focus loss and gain from the listening helper arrive as these two broadcasts; the helper
        // also gets this reader's listener.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.norvovik.client.linsteningbook.audiofocusManager.losefocus_bplusc");
        intentFilter.addAction("com.norvovik.client.linsteningbook.audiofocusManager.getfocus_bplusc");
        
        audioFocusReceiver = new AudioFocusReceiver(this);
        registerReceiver(audioFocusReceiver, intentFilter);
        ListeningBookHelper.getInstance(getApplicationContext()).setListener(listenController);
    }
    
    void onFocusAction( Context context, Intent intent)
    {
        // Loss pauses read-aloud; gain resumes it when speech was on, not paused and
        // isBookmarkAdded is false.
        String id = intent.getAction();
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
            if (!hasSubscribed && hasPendingLoad && !isBookmarkAdded)
            {
                resumeSpeaking();
            }
        }
        
    }
    
    private void unregisterFocusReceiver()
    {
        // The shared helper's listener is cleared only when no newer reader owns instance.
        if (audioFocusReceiver!=null)
        {
            unregisterReceiver(audioFocusReceiver);
            audioFocusReceiver = null;
        }
        if (instance == null || instance == this) {
            ListeningBookHelper.getInstance(getApplicationContext()).setListener(null);
        }
    }
    
    private void updateSpeakingState()
    {
        // The notification shows the page text and, while read-aloud is on, a playing or paused
        // state.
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
     * Starts reading the current page from its beginning: the helper is reset to the page, the
     * page text spoken and the next block queued. Needs a page, helper, synthesizer and content
     * view.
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
                        contentDisplayView.clearVoice();
                        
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
        // Restarts speech on the current page with its full text when read-aloud is on, the state
        // is "2" or "0", or speech is paused; the synthesizer must exist.
        String s = speechSynthesizer.getParameter("tts_play_state");
        if(hasPendingLoad || s.equals("2") || s.equals("0") || hasSubscribed)
        {
            speechSynthesizer.pauseSpeaking();
            String text = getSpeechText(true, false);
            appendNextBlock();
            speakText(text);
        }
    }
    
    
    public synchronized void appendNextBlock()
    {
        // Hands the helper's next block of text to the synthesizer as next_text, with the book
        // type and title.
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
    void showConnectDialog(boolean isFullScreen)
    {
        // Builds the reconnect dialog from the shared dialog layout with retry and cancel buttons.
        View netDialogTitle = LayoutInflater.from(context).inflate(R.layout.bookstore_dialog, null);
        
        TextView titleText = (TextView) netDialogTitle.findViewById(R.id.TitleText);
        titleText.setText(R.string.book_reader_exit_remind);
        
        TextView dialogInfoView = (TextView) netDialogTitle.findViewById(R.id.DialogText);
        dialogInfoView.setTextColor(ColorUtil.getColor(R.color.content_text_color));
        ((LinearLayout)netDialogTitle.findViewById(R.id.line_layout)).setVisibility(View.VISIBLE);
        
        RelativeLayout checkBoxLayout = (RelativeLayout) netDialogTitle.findViewById(R.id.DialogLinearLayout_checkbox);
        // Width available for the text: dialog width minus two paddings.
        float maxWidth = context.getResources().getDimension(R.dimen.cm_reader_dialog_width) - 2 * context.getResources().getDimension(R.dimen.Common_Padding2);
        Paint p=dialogInfoView.getPaint();
        String infoStr = instance.getResources().getString(R.string.tts_connect_tip);
        // 行末若是标点则拉宽文字
        if(maxWidth < p.measureText(infoStr))
        {
            float widths[] = new float[infoStr.length()];
            // breakText gives how many characters fit on the first line; if the next one is one of
            // four punctuation characters, the text is widened by 1.2 so the line breaks
            // differently.
            int esp = p.breakText(infoStr, true, maxWidth, widths);
            String tempstr = infoStr.substring(esp, esp+1);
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
        // sCurrentChapter and clickCount are set to 1 and the old update config deleted before the
        // download starts.
        NetworkManager.getInstance();
        // WIFI下检查最新的apk
        if ("WIFI".equalsIgnoreCase(NetworkManager.getNetState())
                && !HttpUtils.isApkDownloaded("http://wap.reader.example/r/p/pg/350/READERBC_Android_djb/READERBC_Android.apk")
                && !BookReaderFloatingManager.isPackageInstalled(this, "com.ophone.reader.ui"))
        {
            sCurrentChapter = 1;
            HttpUtils.deleteFile(StorageUtil.getExternalStoragePath() + "/BookReaderClient/Books/_update.cfg");
            BookReaderFloatingManager.startApkDownload(false);
            BookReaderFloatingManager.clickCount = 1;
        }
    }
    
    /**
     * Clears pendingUrl for local sources once a downloader exists.
     */
    private void clearPendingUrl()
    {
        if(chapterRequester != null)
        {
            
            if (readerMode != ContentSource.ONLINE)
            {
                pendingUrl = null;
            }
        }
        
    }
    
    private void setListeningEnabled(boolean enable)
    {
        ListeningBookHelper.getInstance(getApplicationContext()).setEnabled(enable);
    }
    
    /**
     * Marks isAutoBookmark and enables the listening helper, returning its result.
     */
    final boolean enableListening()
    {
        isAutoBookmark = true;
        return ListeningBookHelper.getInstance(getApplicationContext()).setEnabled(true);
    }
    
    private boolean isFlipLayoutHidden()
    {
        // A missing layer counts as hidden.
        return flipLayout == null || flipLayout.getVisibility() != View.VISIBLE;
    }
    
    /**
     * 计算并返回下一分页。
     * 
     * @return 返回后续分页。若不存在下一分页，则返回null。
     */
    final ReaderPage fetchNextBlock()
    {
        // Looks for the next page of the current chapter first, else the first page of the
        // following chapter held in cachedRsp or preparedNextChapter. HTML is parsed once per page
        // and cached with the loader. For a chapter's first page the chapter style is passed as
        // parse configuration when its version is below 2, for local books also when no version is
        // given, and when the version is not a number.
        String configuration = null;
        
        if(cacheLoader != null && currentChapter != null)
        {
            int nextIndex = currentChapter.pageIndex+1;
            
            if (currentChapter.hasPage(nextIndex))
            {
                ChapterInfo2Rsp_PageInfo info = currentChapter.getPage(nextIndex);
                
                if (info != null)
                {
                    if (nextIndex == 0)
                    {
                        String content = currentChapter.getStyle();
                        try
                        {
                            if (readerMode != ContentSource.ONLINE)
                            {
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
                    if (info.getDocument() == null && html != null)
                    {
                        // Three specific characters are replaced by spaces before parsing.
                        html = html.replaceAll("[\\ue618\\ue011\\ue10b]", " ");
                        content = HtmlViewer.getIntance().parseHtmlDocument(html, HtmlParseType.PARSE_MEB_BOOK, true, info.getPageNumber(), configuration);
                        cacheLoader.cacheDocument(currentChapter.getChapterId(), info.getPageId(), content, (readerMode == ContentSource.ONLINE), chapterRequester);
                        info.setDocument(content);
                    }
                    return cacheLoader.loadPage(currentChapter, nextIndex);
                }
            }
            else if (cachedRsp != null || preparedNextChapter != null)
            {
                ChapterInfo2Rsp cache = (cachedRsp != null ? cachedRsp : preparedNextChapter);
                String chapterId = currentChapter.getNextChapterId();
                
                if (chapterId != null && chapterId.equalsIgnoreCase(cache.getChapterId()))
                {
                    ChapterInfo2Rsp_PageInfo info = cache.getPage(0);
                    
                    if (info != null)
                    {
                        String content = cache.getStyle();
                        try
                        {
                            if (readerMode != ContentSource.ONLINE)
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
                            document = HtmlViewer.getIntance().parseHtmlDocument(html, HtmlParseType.PARSE_MEB_BOOK, true, 0, configuration);
                            cacheLoader.cacheDocument(cache.getChapterId(), info.getPageId(), document, (readerMode == ContentSource.ONLINE), chapterRequester);
                            info.setDocument(document);
                        }
                        return cacheLoader.loadPage(cache, 0);
                    }
                }
            }
        }
        
        return null;
    }

    // Only pre-set books ("pre_" tag) yield a download record here
    private DownloadData getPresetDownloadData() {
        // The record is read again from the database, but only when one was found when the book
        // opened; only records tagged pre_ are returned.
        if (bookDownloadData != null) {
            bookDownloadData = BookDatabase.getInstance().findDownloadData(contentId);
            String tag = bookDownloadData == null ? null : bookDownloadData.sourceTag;
            if (tag != null && tag.contains("pre_")) {
                return bookDownloadData;
            }
        }
        return null;
    }

    public void switchTtsVoice(String voiceCode) {
        // The panel is built first when it does not exist and speech is off; then the local source
        // is chosen and "0401" selects the male voice, "0402" the female one.
        if (ttsMoreView == null && !hasPendingLoad) {
            showTtsMenu(false);
        }
        switchVoiceSource(false);
        if ("0401".equals(voiceCode)) {
            setVoice(ReaderAction.LOC_VOICE_MALE);
        } else if ("0402".equals(voiceCode)) {
            setVoice(ReaderAction.LOC_VOICE_FEMALE);
        }
    }

    final void showFirstChapterDialog() {
        // Built once and reused; its confirm and cancel listeners decide what happens.
        if (firstChapterDialog == null) {
            String message = instance.getResources().getString(
                    com.norvovik.client.R.string.readlocal_first_chapter);
            View view = LayoutInflater.from(context).inflate(
                    com.norvovik.client.R.layout.bookstore_dialog, null);
            TextView titleText = (TextView) view
                    .findViewById(com.norvovik.client.R.id.TitleText);
            titleText.setTextColor(ColorUtil
                    .getColor(com.norvovik.client.R.color.blue));
            titleText.setText(context.getResources().getString(
                    com.norvovik.client.R.string.book_reader_fist_page_title));
            TextView dialogText = (TextView) view
                    .findViewById(com.norvovik.client.R.id.DialogText);
            dialogText.setTextColor(ColorUtil
                    .getColor(com.norvovik.client.R.color.black));
            RelativeLayout checkboxLayout = (RelativeLayout) view
                    .findViewById(com.norvovik.client.R.id.DialogLinearLayout_checkbox);
            ((TextView) view
                    .findViewById(com.norvovik.client.R.id.DialogText_checkbox))
                    .setTextColor(ColorUtil
                            .getColor(com.norvovik.client.R.color.black));
            dialogText.setText(message);
            checkboxLayout.setVisibility(View.GONE);
            firstChapterDialog = new ReaderDialog(context, 0, 2);
            firstChapterDialog.setTitleView(view);
            firstChapterDialog.setCanceledOnTouchOutside(false);
            firstChapterDialog.setOkButton(
                    com.norvovik.client.R.string.readlocal_confirm,
                    new FirstChapterConfirmListener(this)).setCancelButton(
                    com.norvovik.client.R.string.readlocal_cancel,
                    new FirstChapterCancelListener(this));
            firstChapterDialog
                    .setOnCancelListener(new FirstChapterDialogCancelListener(this));
        }
        if (!firstChapterDialog.isShowing()) {
            firstChapterDialog.show();
        }
    }

    final void reloadFromFirstChapter() {
        // Reopens at the downloader's chapter id with offset 0 by handing a changed intent to
        // onNewIntent; if that chapter is already shown, parseIntentData only seeks to offset 0.
        if (chapterRequester != null) {
            Intent intent = getIntent();
            intent.putExtra("CHAPTER_ID_TAG", chapterRequester.getChapterId());
            intent.putExtra("CHAPTER_NUM_TAG", 0);
            onNewIntent(intent);
        }
    }

    public boolean isChapterListClosed() {
        // Reads the chapter list's static closed flag; with no list it counts as closed.
        return chapterListView != null ? ChapterListViewBook.isClosed : true;
    }

    public boolean isBottomBarExpanded() {
        return readerBottomBar != null && readerBottomBar.isChildShifted();
    }

    void showProgressPanel(ReaderAction act) {
        // Builds the progress panel once; when it is not already the open panel it is reset to the
        // current page with no seeking state, then shown for act.
        if (!finished && mainHandler != null) {
            if (progressView == null) {
                progressView = new ReaderProgressView(context);
                progressView.onSizeChanged(displayMetrics.widthPixels,
                        displayMetrics.density);
                progressView.setProgressCallback(pageChangeListener);
            }

            isNightMode = false;
            if (!toolsBar.hasPanelShowing()
                    || toolsBar.getCurrentPanelMode() != act) {
                progressView.updateState(currentPage, true, false);
                lastButton = null;
                locVoiceDialog = null;
                progressView.onVisibilityChanged(false);
            }

            toolsBar.showPanelWithAnimation(progressView, act, false);
        }
    }

    /**
     * Sets up the speech SDK with the app id, server and library name built below; always returns
     * true.
     */
    final boolean initSpeechUtility() {
        String appid = "YOUR_APP_ID";
        StringBuffer param = new StringBuffer();
        param.append("appid=");
        param.append(appid);
        param.append(",besturl_search=0");
        param.append(",server_url=");
        param.append("http://speech.example/msp.do");
        param.append(",lib_name=msc_heyuedu");
        SpeechUtility.createUtility(this, param.toString());
        return true;
    }

    public boolean isRecentReadReady() {
        return recentReadManager != null && chapterListReady;
    }

    private void showPresetBookDialog() {
        // A book whose extraInfo marks it as preset gets the full-book dialog; others a toast that
        // it is fully downloaded.
        DownloadData data = BookDatabase.getInstance().findDownloadData(contentId);
        if (data != null && data.extraInfo.contains("isPreSetBook=1")) {
            PresetFullBookDialog.newInstance(data).show(
                    getSupportFragmentManager(), "preset");
        } else {
            Toast.makeText(this,
                    com.norvovik.client.R.string.preset_book_full_downloaded,
                    Toast.LENGTH_SHORT).show();
        }
    }

    public void loadBookNotes() {
        // Cancels a load in progress and starts a new one; bookNoteShown turns true at once,
        // before the notes arrive, and the changed flag is cleared.
        if (bookNoteManager != null) {
            bookNoteManager.cancel();
            bookNoteManager = null;
        }
        bookNoteShown = true;
        isFirstPage = false;
        bookNoteManager = new BookNoteManager(this, contentId,
                new BookNoteLoadCallback(this));
    }

    private void fillPageNotes(ReaderPage page, List book) {
        if (page == null || page.getPageEntry() == null) {
            return;
        }
        MebPageEntry layoutInfo = page.getPageEntry();
        this.fillEntryNotes(layoutInfo, book);
    }

    /**
     * Rebuilds a page's note annotations. Notes of the same chapter whose [begin, end) overlaps
     * the page's transformed range become annotations with offsets transformed back. Example: a
     * page range 500 to 900 and a note 880 to 950 overlap, so it is added. The page is marked
     * filled even with no notes, so it is not filled again.
     */
    private void fillEntryNotes(MebPageEntry layoutInfo, List bookNotes2) {
        layoutInfo.clearExtraAnnotations();
        if (bookNotes2 != null) {
            String fileName = layoutInfo.getChapterId();
            int trPos = layoutInfo.transformOffset(layoutInfo.getOffset(), true);
            int trEnd = layoutInfo.transformOffset(
                    (layoutInfo.getContentLength() + trPos), true);
            Iterator iterV = bookNotes2.iterator();
            while (iterV.hasNext()) {
                final BookNote note = (BookNote) iterV.next();
                if (note.getChapterId() == null
                        || !note.getChapterId().equalsIgnoreCase(fileName)) {
                    continue;
                }

                int bs = note.getBegin();
                int be = note.getEnd();
                if (trPos < be && trEnd > bs) {
                    int ntrbs = layoutInfo.transformOffset(bs, false);
                    int ntrbe = layoutInfo.transformOffset(be, false);
                    BookNoteAnnotation ant = new BookNoteAnnotation(
                            note.getNoteId(), ntrbs, ntrbe, note.getQuote(),
                            note.getContent());
                    ant.setRelatedData(note);
                    layoutInfo.addExtraAnnotion(ant);
                }
            }
        }
        layoutInfo.setHasFillExtraAnt(true);
    }

    public boolean isBookNotesLoaded() {
        return bookNoteShown;
    }

    /**
     * Notes of chapterId overlapping [start, end); null when none match or chapterId is null.
     */
    private List findNotesInRange(String chapterId, int start, int end, List notes) {
        List result = null;
        if (notes != null) {
            Iterator iter = notes.iterator();
            while (iter.hasNext()) {
                final BookNote note = (BookNote) iter.next();
                if (chapterId == null || note.getChapterId() == null
                        || !note.getChapterId().equalsIgnoreCase(chapterId)) {
                    continue;
                }

                int bs = note.getBegin();
                int be = note.getEnd();
                if (start < be && end > bs) {
                    if (result == null) {
                        result = new ArrayList();
                    }
                    result.add(note);
                }
            }
        }
        return result;
    }

    // Merges the new selection with overlapping notes into one note spanning them all
    BookNote mergeBookNote(String chapterID, int noteBegin, int noteEnd,
            String noteOriginal, String noteContent) {
        // Walks the overlapping notes that are not deleted, widening begin to the smallest start
        // and end to the largest end and joining their texts after the new one. The quote is
        // rebuilt from the outer notes' quotes and the page text between them. Example: new 100 to
        // 150 over a note 80 to 120 gives 80 to 150, quote from the note plus text 120 to 150.
        BookNote bookNote = null;
        List bookNotesList = null;
        if (bookNotes != null && bookNotes.size() > 0) {
            bookNotesList = findNotesInRange(chapterID, noteBegin, noteEnd, bookNotes);
            if (bookNotesList != null && bookNotesList.size() > 0) {
                BookNote start = null, end = null;
                StringBuilder sb = new StringBuilder("");
                BookNote note;
                Iterator iter = bookNotesList.iterator();
                while (iter.hasNext()) {
                    note = (BookNote) iter.next();
                    if (note.isDeleted()) {
                        continue;
                    }

                    int b = note.getBegin();
                    int e = note.getEnd();
                    if (b < noteBegin) {
                        noteBegin = b;
                        start = note;
                    }
                    if (e > noteEnd) {
                        end = note;
                    } else {
                        e = noteEnd;
                    }

                    String orig = note.getContent();
                    if (orig != null) {
                        sb.append(orig);
                    }
                    noteEnd = e;
                }

                if (noteContent != null) {
                    sb.insert(0, noteContent);
                }

                noteContent = sb.toString();
                if (start != null && end != null) {
                    if (start == end) {
                        noteOriginal = start.getQuote();
                    } else {
                        if (start.getEnd() < end.getBegin()) {
                            noteOriginal = start.getQuote()
                                    + contentDisplayView.getPartText(start.getEnd(), end.getBegin())
                                    + end.getQuote();
                        }
                    }
                } else if (start != null && end == null) {
                    noteOriginal = start.getQuote()
                            + contentDisplayView.getPartText(start.getEnd(), noteEnd);
                } else if (start == null && end != null) {
                    noteOriginal = contentDisplayView.getPartText(noteBegin, end.getBegin())
                            + end.getQuote();
                } else {
                    noteOriginal = contentDisplayView.getPartText(noteBegin, noteEnd);
                }

            }
        }
        // Quote and note text are cut to 255 characters.
        int maxOrigLen = 256;
        if ((noteOriginal != null) && (noteOriginal.length() > maxOrigLen)) {
            noteOriginal = noteOriginal.substring(0, maxOrigLen - 1);
        }

        int maxContentLen = 256;
        if ((noteContent != null) && (noteContent.length() > maxContentLen)) {
            noteContent = noteContent.substring(0, maxContentLen - 1);
        }

        bookNote = new BookNote(contentId, chapterID, noteBegin, noteEnd, noteOriginal,
                noteContent, bookNotesList);
        return bookNote;
    }

    /**
     * Removes a note held in the list, redraws the pages and tells the chapter list.
     */
    public void removeBookNote(BookNote note) {
        if (bookNotes != null && note != null) {
            if (bookNotes != null && bookNotes.contains(note)) {
                bookNotes.remove(note);
                refreshNoteViews();
                isFirstPage = true;
                if (chapterListView != null) {
                    chapterListView.refreshBookNotes("0");
                }
            }

        }
    }

    /**
     * Exact match on chapter, begin and end; null when none.
     */
    public String findNoteId(String chapterID,
            int noteBegin, int noteEnd) {
        if (bookNotes != null && bookNotes.size() != 0) {
            Iterator iter = bookNotes.iterator();
            while (iter.hasNext()) {
                BookNote note = (BookNote) iter.next();

                if (chapterID != null
                        && chapterID.equalsIgnoreCase(note.getChapterId())
                        && noteBegin == note.getBegin()
                        && noteEnd == note.getEnd()) {
                    return note.getNoteId();
                }
            }
            return null;
        }
        return null;
    }

    public void addBookNote(BookNote note) {
        if (note != null) {
            if (bookNotes == null) {
                bookNotes = new ArrayList();
            }

            boolean listed = false;
            for (Object held : bookNotes) {
                listed |= note.getNoteId() != null && note.getNoteId().equals(((BookNote) held).getNoteId());
            }
            if (!listed) {
                // New notes go to the front, so the list is ordered newest first. A note already
                // in the list (by its noteId) is ignored.
                bookNotes.add(0, note);
                refreshNoteViews();
                isFirstPage = true;
                if (chapterListView != null) {
                    chapterListView.refreshBookNotes("0");
                }
            }
        }
    }

    /**
     * Updates quote and text and moves the note to the front.
     */
    public void updateBookNote(String noteID, String quote, String content) {
        if (noteID != null && bookNotes != null) {
            if (bookNotes == null) {
                bookNotes = new ArrayList();
            }

            Iterator iter = bookNotes.iterator();
            while (iter.hasNext()) {
                BookNote note = (BookNote) iter.next();
                if (noteID.equalsIgnoreCase(note.getNoteId())) {
                    note.setQuote(quote);
                    note.setContent(content);
                    bookNotes.remove(note);
                    bookNotes.add(0, note);
                    refreshNoteViews();
                    if (chapterListView != null) {
                        chapterListView.refreshBookNotes("0");
                    }
                    break;
                }
            }
        }
    }

    /**
     * Removes the note without marking the list as changed.
     */
    public void discardBookNote(BookNote note) {
        if (note != null) {
            if (bookNotes == null) {
                bookNotes = new ArrayList();
            }

            if (bookNotes != null && bookNotes.contains(note)) {
                bookNotes.remove(note);
                refreshNoteViews();
                if (chapterListView != null) {
                    chapterListView.refreshBookNotes("0");
                }
            }
        }
    }

    /**
     * Clears the loader's page cache so pages are laid out with the new notes, fills the current
     * page, then redraws: with no flip running, the CUR and NEXT slots; during a flip, the
     * flip-direction slot and the CUR slot's own page.
     */
    final void refreshNoteViews() {
        if (cacheLoader != null) {
            cacheLoader.clearCache();
        }

        fillPageNotes(currentPage, bookNotes);
        if (PageFlipManager.getInstance() != null) {
            if (pageFlipWidget == null || pageFlipWidget.isFlipFinished()) {
                contentDisplayView.setFlipPage(
                        PageFlipManager.getInstance().getPage(PageFlipType.CUR_PAGE), true);
                fillNextPage(true);
            } else {
                contentDisplayView.setFlipPage(
                        PageFlipManager.getInstance().getPage(flipDirection), true);
                ReaderPage curPage = (ReaderPage) PageFlipManager.getInstance()
                        .getPage(PageFlipType.CUR_PAGE).getContent();
                fillPageNotes(curPage, bookNotes);
                contentDisplayView.setFlipPage(PageFlipManager.getInstance()
                        .getPage(PageFlipType.CUR_PAGE), curPage, true);
            }
        }

        contentDisplayView.refresh();
    }

    public List getBookNotes() {
        return bookNotes;
    }

    public boolean isBookNotesChanged() {
        return isFirstPage;
    }

    public BookNote getCurrentBookNote() {
        return bookNote;
    }

    /**
     * Compares the bottom bar size with the stored width and height. On a change any flip is
     * aborted, sizes go to the content view, flip manager and corner regions, and pages are relaid
     * at once when the first page is up and no flip runs, else later through isAppInBackground.
     */
    final void checkLayoutChanged() {
        if (readerBottomBar != null) {
            final int oldWidth = pageIndex;
            final int oldHeight = chapterIndex;
            Logger.d(logTag, "zxc height = " + readerBottomBar.getHeight()
                    + " old = " + oldHeight);
            int newHeight = readerBottomBar.getHeight();
            int newWidth = readerBottomBar.getWidth();
            boolean changed = (oldWidth != newWidth || oldHeight != newHeight);
            if (changed) {
                if (pageFlipWidget != null) {
                    pageFlipWidget.abortFlip();
                }
                isAppInBackground = true;
                pageIndex = newWidth;
                chapterIndex = newHeight;

                if (contentDisplayView != null) {
                    contentDisplayView
                            .setLayoutParams(new LinearLayout.LayoutParams(
                                    pageIndex, chapterIndex));
                }

                if (PageFlipManager.getInstance() != null) {
                    PageFlipManager.getInstance().setPageSize(pageIndex, chapterIndex);
                }
                updateFlipRects(0.167f);
                if (contentDisplayView != null) {
                    contentDisplayView.setViewSize(pageIndex, chapterIndex);
                }
                if (bookmarkInitDone && pageFlipWidget != null
                        && pageFlipWidget.isFlipFinished()) {
                    resetAfterLayoutChange();
                }
            }
        }
    }

    /**
     * Clears cached positions and relays all pages, only before finish and after the first page.
     */
    final void resetAfterLayoutChange() {
        if (!finished) {
            isAppInBackground = false;
            if (bookmarkInitDone) {
                if (pageCache != null) {
                    pageCache.clear();
                }
                relayoutPages();
            }
        }
    }

    /**
     * Stops read-aloud and marks it stopped, so page changes do not restart it.
     */
    public void exitTts() {
        if (hasPendingLoad) {
            stopSpeaking2();
            ttsStopped = true;
        }
    }

    /**
     * Each url is requested once per reader; returns whether a request was sent now.
     */
    public boolean requestUrl(String url) {
        boolean b = false;
        if (layoutList == null) {
            layoutList = new ArrayList();
        }

        if (!layoutList.contains(url)) {
            layoutList.add(url);
            UrlRequestPresenter httpService = new UrlRequestPresenter(
                    this, networkHandler, url);
            Bundle reqParams = new Bundle();
            reqParams.putString("url", url);
            httpService.sendRequest(reqParams);
            b = true;
        }
        return b;
    }

    /**
     * The very first use shows the read-aloud panel when the plugin is installed, else an
     * introduction dialog; later uses open the panel.
     */
    void prepareTts(boolean prev) {
        bindReader();
        if (AppSettings.isFirstTts()) {
            AppSettings.setFirstTts(false);
            AppSettings.save();
            if (PluginUtils.isTtsInstalled()) {
                showTtsMenu(prev);
            } else {
                toolsBar.dismissPopupsAndPanel();
                TtsFirstReadDialog content = new TtsFirstReadDialog(this);
                ReaderDialog dialog = new ReaderDialog(this, 0, 2);
                dialog.setTitleView(content);
                dialog.setOkButton(com.norvovik.client.R.string.tts_first_read_dialog_ok,
                        new TtsFirstReadOkListener(this, dialog));
                dialog.setCancelButton(com.norvovik.client.R.string.tts_first_read_dialog_cancel,
                        new TtsFirstReadCancelListener(this, dialog));
                dialog.setCancelable(true);
                dialog.show();
            }
        } else {
            showTtsMenu(prev);
        }
    }

    public boolean isFinished() {
        return finished;
    }

    private void startHeadsetListener() {
        headSetListener = new HeadSetPlugListenner(context, new HeadsetPlugCallback(this));
    }

    private void stopHeadsetListener() {
        if (headSetListener != null) {
            headSetListener.unregister();
            headSetListener = null;
        }
    }

    /**
     * Restarts a 15 s timer: message 3 is removed and posted again 15000 ms later; touches cancel
     * it in dispatchTouchEvent.
     */
    public void resetAutoOffTimer() {
        if (ttsHandler != null) {
            ttsHandler.removeMessages(3);
            ttsHandler.sendEmptyMessageDelayed(3, 15000L);
        }
    }

    /**
     * Looks the chapter up in ChapterCache with contentId; a hit is fed to
     * processGetChapterInfo2Result as a success, which pops the id fetchChapterData just queued.
     */
    private boolean readChapterFromDownloadCache(String bkId, String sourceId, String itemId) {
        boolean hit = false;
        Logger.d(logTag, "zxc readChapterFromDownloadCache() contentId = "
                + sourceId + " chapterId = " + itemId);
        ChapterInfo2Rsp resp = ChapterCache.loadChapter("1",
                contentId, itemId);
        if (resp != null) {
            Logger.d(logTag, "zxc readChapterFromDownloadCache() success");
            processGetChapterInfo2Result("0", 14, resp);
            hit = true;
        } else {
            Logger.d(logTag, "zxc readChapterFromDownloadCache() failed");
        }
        return hit;
    }

    private void openBookAnimation() {
        // Plays the close animation only for books opened from the shelf with a known item
        // location.
        if (fromBookshelf && bookshelfLocation != null) {
            Intent intentBookAnimation = new Intent(BookReader.this,
                    BookOpenAnimation.class);
            intentBookAnimation.putExtra("open_book_animation", false);
            intentBookAnimation.putExtra("bookshelf_item_location",
                    bookshelfLocation);
            intentBookAnimation.putExtra("image_path", cachedCoverPath);
            intentBookAnimation.putExtra("need_update_shelf_item",
                    bookmarkInitDone);
            startActivity(intentBookAnimation);
        }
    }

    // Choosing the active timer again cancels it
    void setSleepTimer(ReaderAction timerModel) {
        // Durations are in milliseconds, from 10 min (600000) to 120 min (7200000); sleepTimer
        // exists once showTtsMenu has run.
        if ((this.currentPageModel != null)
                && (this.currentPageModel == timerModel)) {
            stopTimer();
            return;
        } else {
            switch (timerModel) {
            case TIMER10:
                startTime = 10 * 60 * 1000;
                break;
            case TIMER30:
                startTime = 30 * 60 * 1000;
                break;
            case TIMER60:
                startTime = 60 * 60 * 1000;
                break;
            case TIMER120:
                startTime = 120 * 60 * 1000;
                break;
            default:
                break;
            }
            if (ttsMoreView != null) {
                ttsMoreView.highlightTimer(timerModel);
            }
            sleepTimer.start(startTime);
        }
        this.currentPageModel = timerModel;
    }

    /**
     * Cancels the timer, resets the panel's timer buttons and forgets the choice.
     */
    final void stopTimer() {
        if (sleepTimer != null) {
            sleepTimer.cancel();
        }
        if (ttsMoreView != null) {
            ttsMoreView.resetTimerButtons();
        }
        currentPageModel = null;
    }

    final void markTtsPending() {
        // Arms saveTtsVoiceState once while speech is on and not paused.
        if (!isTtsSetup && hasPendingLoad) {
            if (hasSubscribed == false) {
                isTtsSetup = true;
            }
        }
    }

    final void saveTtsVoiceState() {
        // This runs only once after markTtsPending sets the flag. It records the current voice
        // name and voiceSpeed as text.
        if (isTtsSetup) {
            isTtsSetup = false;
            String chapId = getVoiceName();
            String page = voiceSpeed + "";
            if (lastVoiceName != null && lastVoiceName.equals(chapId)) {
            }
            lastVoiceName = chapId;
            if (lastChapterNum != null && lastChapterNum.equals(page)) {
            }
            lastChapterNum = page;
        }
    }

    /**
     * Reads _update.cfg into readerProperties, creating an empty file when missing; read errors
     * leave the properties empty.
     */
    private void loadUpdateConfig() {
        if (readerProperties == null) {
            readerProperties = new Properties();
        }
        readerProperties.clear();
        if (cacheFile == null) {
            cacheFile = new File(StorageUtil.getRootPath()
                    + "/BookReaderClient/Books/_update.cfg");

        }
        if (!cacheFile.exists()) {
            try {
                cacheFile.createNewFile();
            } catch (IOException e) {
            }
        } else {
            try {
                readerProperties.load(new FileInputStream(cacheFile));
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
            }

        }
    }

    final String getUpdateConfigValue(String key) {
        // The file is read again on every lookup.
        loadUpdateConfig();
        return (String) readerProperties.get(key);
    }

    @Override
    public void onClick(View v) {
        // The share image asks for login before opening the recommended book.
        switch (v.getId()) {
        case com.norvovik.client.R.id.quit_alert_image_share:
            LoginHelper.checkLogin(this, new OpenRecommendBookAction(this));
            break;
        default:
            break;
        }
    }

    void reportReadDuration(long secondes) {
        // Reports the reading duration with the package and app names.
        HashMap parms = new HashMap();
        String packageName = AppConfig.getPackageName2();
        String appName = AppConfig.getAppName();
        parms.put("packageName", packageName);
        parms.put("appName", appName);
        StatReporter.report(context, secondes, parms, createStatCallback());
    }

    public StatCallback createStatCallback() {
        return new ReadStatCallback(this);
    }

    final void openSmsWakeup() {
        // Opens a component of the old app's package with is_from_single_book set.
        Intent wakeup = new Intent(Intent.ACTION_VIEW);
        wakeup.setComponent(new ComponentName("com.ophone.reader.ui",
                "com.obletec.bplusc.reader.ui.mainscreen.SMS_wakeup"));
        wakeup.putExtra("is_from_single_book", true);
        startActivity(wakeup);
    }

    /**
     * Turns text selection on or off; the callers pass false to leave selection mode, which also
     * hides the selection pickers and the share bar.
     */
    final void setNightMode(boolean selecting) {
        // lastPageIndex -1: no picker is being dragged.
        isLoading = selecting;
        isLoadingFlag = selecting;
        lastPageIndex = -1;
        if (contentDisplayView != null) {
            contentDisplayView.setSelectionEnabled(selecting);
        }
    }

    /**
     * Applies a spacing preset (line and paragraph spacing, vertical and horizontal space),
     * stores it and lays the current page out again.
     */
    void setTextLayout(float line, float paragraph, float vertical, float horizontal) {
        setLineSpacing(line);
        setParagraphSpacing(paragraph);
        // Margins are applied only when either differs from the stored value.
        if (vertical != AppSettings.getVerticalSpace() || horizontal != AppSettings.getHorizontalSpace()) {
            pageCache.clear();
            contentDisplayView.setVerticalSpace(vertical);
            contentDisplayView.setHorizontalSpace(horizontal);
            AppSettings.setVerticalSpace(vertical);
            AppSettings.setHorizontalSpace(horizontal);
            AppSettings.commit();
            refreshCurrentPage();
        }
    }

    /** Hands the display settings read in initViews to the content view. */
    private void applyReaderSettings() {
        contentDisplayView.setFontSize(fontSize);
        contentDisplayView.setLineSpace(brightnessValue);
        contentDisplayView.setParagraphSpacing(paragraphSpacing);
        contentDisplayView.setVerticalSpace(verticalSpace);
        contentDisplayView.setHorizontalSpace(horizontalSpace);
    }

    /** Takes a colour scheme changed in the settings and drops the pages laid out with the old one. */
    private void applyColorScheme(int colorScheme) {
        this.colorScheme = colorScheme;
        if (pageCache != null) {
            pageCache.clear();
        }
    }

    /** Dialogs are shown only while the reader is alive. */
    private boolean canShowDialog() {
        return !finished && !isFinishing();
    }

    /** The local voice can be used when the resource file of the chosen voice type is installed. */
    private boolean isLocalEngineReady() {
        return pageHeight == 11 ? PluginUtils.isMaleTtsResourceExists() : PluginUtils.isFemaleTtsResourceExists();
    }

    /** A downloaded book looks in the chapter download cache before asking the server. */
    private boolean shouldCheckCache() {
        return bookDownloadData != null && bookDownloadData.status == 3;
    }

    /** Downloaded MEB files are bound to the user's number, which is their decryption key. */
    private String getDecryptKey() {
        return AppSettings.getMsisdn();
    }

    /** The position saved by saveBookmark for this book and chapter, 0 when none is stored. */
    private int getLastReadOffset() {
        return BookmarkDao.getInstance().getBookmarkPosition(contentId, displayChapterId);
    }

    /**
     * Writes the book that the reader app about to be downloaded should open into the read-finish
     * cache (singlebook.txt).
     */
    void prepareDownload(String bookId) {
        contentUrl = bookId;
        saveSingleBookCache();
    }

    /** Whether the chapter list may switch tabs: no bookmark list is being fetched for it. */
    public boolean isChapterListReady() {
        return !chapterListReady;
    }

    /** Whether the reader is paused behind another screen. */
    public boolean isInBackground() {
        return isInBackground;
    }
}
