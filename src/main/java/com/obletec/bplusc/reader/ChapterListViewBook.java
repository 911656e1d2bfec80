/*
 * Shows a book's chapter list, bookmarks and notes as three tabs under a title header that can be
 * dragged out of view. open(Intent) copies the intent extras into fields and calls
 * loadChapterContent, which reuses, cancels or creates a ChapterLoader. Chapter, bookmark, note
 * and note-delete results come back through handleResult, which sends each status code to its own
 * handler; the handlers fill the adapters, show or hide the loading dialog and switch the
 * empty-state images. dispatchTouchEvent moves the list container by changing its padding, and a
 * Scroller animates a downward pull back to zero. Each constructor registers a broadcast receiver,
 * so the host must call destroy(), which unregisters it and then calls release() to drop every
 * view, adapter, loader and the context.
 */
package com.obletec.bplusc.reader;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.controls.BlockListView;
import com.obletec.bplusc.download.BookDownloader;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.presenter.model.ChapterListRsp;
import com.obletec.bplusc.presenter.model.ChapterListRsp_Bookmark;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.book.ContentSource;
import com.obletec.bplusc.reader.book.ReaderThemeResources;
import com.obletec.bplusc.reader.book.ShareDialog;
import com.obletec.bplusc.reader.book.booknote.BookNote;
import com.obletec.bplusc.reader.book.booknote.BookNoteOperateDialog;
import com.obletec.bplusc.reader.book.chapter.ChapterListLayout;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.AppConstants;
import com.obletec.bplusc.util.BitmapUtil;
import com.obletec.bplusc.util.AnalyticsTracker;
import com.obletec.bplusc.util.ErrorInfo;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.web.CommonWebPage;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself on chapterListLayout as the load-more listener, and the chapter callbacks send
 * their results into handleResult. Each constructor assigns the context first, because
 * initSettings registers the receiver on it and initView inflates and looks up views through it.
 */
public class ChapterListViewBook extends LinearLayout implements
ChapterLoadCallback {

    /**
     * Whether touches may reach list items; cleared while the header is being dragged
     */
    public static boolean touchEnabled = true;

    /** Cleared while the chapter list page is the one shown (ChapterListReceiver). */
    public static boolean isClosed = true;

    /**
     * Reader title bar back button click listener
     */
    private OnClickListener mBackClickListener = new BackClickListener(this);

    /**
     * Context
     */
    protected Context context;

    private final String logTag = "ChapterListViewBook";

    /**
     * Bookmark list adapter
     */
    protected com.obletec.bplusc.reader.seekpanel.BookmarkAdapter bookmarkAdapter;

    /**
     * Created on the first note result that has at least one note, then reused through setNotes
     * and notifyDataSetChanged. release() drops it, so the next result after a release would build
     * a new one.
     */
    protected com.obletec.bplusc.reader.book.booknote.BookNoteAdapter bookNoteAdapter;

    /**
     * Chapter list response message
     */
    protected ChapterListRsp chapterListRsp;

    /**
     * Loading dialog
     */
    protected com.obletec.bplusc.view.LoadingDialog loadingDialog;

    /* GLOBAL VARIABLES */

    /**
     * Device metrics
     */
    protected DisplayMetrics displayMetrics;

    /**
     * Layout inflater
     */
    protected LayoutInflater layoutInflater;

    /**
     * Intent filter
     */
    protected IntentFilter intentFilter;

    /* VIEW COMPONENTS */
    protected LinearLayout bookmarkLayout;

    protected LinearLayout booknoteLayout;

    protected RelativeLayout bookMainPage;

    protected TextView chapterListTab;

    protected TextView bookmarkTab;

    protected TextView booknoteTab;

    protected TextView bookNotesPageBottom;

    protected ImageView bookmarkFlag;

    protected Bitmap bookmarkBitmap;

    protected ImageView booknoteFlag;

    protected Bitmap booknoteBitmap;

    protected ChapterListLayout chapterListLayout;

    protected BlockListView bookmarkList;

    protected BlockListView booknoteList;

    protected ShareDialog shareDialog;

    /**
     * Chapter list page view
     */
    protected com.obletec.bplusc.reader.seekpanel.SeekControlPanel chapterPageView;

    /**
     * Bookmarks in the reverse of the order BookReader returns them, because reverseBookmarks
     * builds a reversed copy. A null value, not an empty list, means there are no bookmarks:
     * refreshBookmarks turns an empty reader list into null, and handleBookmarkResult shows the
     * empty image only when this is null.
     */
    protected ArrayList bookmarkData;

    protected List bookNoteData;

    protected String chapterId;

    protected com.obletec.bplusc.presenter.NoteDeletePresenter noteDeletePresenter;

    protected com.obletec.bplusc.view.LoadingDialog downloadDialog = null;

    protected ContentSource contentSource;

    protected int pendingSync = 0;

    /**
     * Set only by readIntentExtras. While it is false, handleResult and handleChapterResult return
     * at once, so a loader result that arrives before open() has read an intent is dropped.
     */
    protected boolean dataReady = false;

    protected int contentColor;

    protected String pendingChapterId;

    /**
     * Set by selectChapter. reloadChapter checks it to choose between selecting a chapter in the
     * list it already has and loading the chapter list again.
     */
    protected String lastChapterId;

    protected int pendingChapterOrder;

    public ArrayList chapterItems;

    protected ArrayList recentItems;

    /* RELATIVE LAYOUT ELEMENTS */
    private RelativeLayout localMainLayout;

    private RelativeLayout chapterListContainer;

    private RelativeLayout bookNameLayout;

    private ImageView backButton;

    private TextView bookNameView;

    private ImageView bookNameUnderline;

    private ImageView titleBarLine;

    /**
     * Built on first use by animateRestore and stopped in release. scrollStartOffset keeps the
     * pullOffset at the moment the finger lifted, which is the distance the animation has to
     * cover.
     */
    private Scroller scroller;
    private int scrollStartOffset;
    private int backgroundColor;

    /**
     * Underline images under the three tabs. updateTabColors gives the selected tab's underline
     * the selection line drawable.
     */
    ImageView chapterListBaseline, bookmarkBaseline, booknoteBaseline;

    /* CONSTANTS */

    /**
     * Page size
     */
    private final int pageSize = 200;

    /* Tab constants */
    protected final int TAB_CHAPTER = 0;

    /**
     * canScrollUp and refresh switch on the literals 0, 1 and 2 rather than on these fields, so
     * the values here have to stay equal to those cases.
     */
    protected final int TAB_BOOKMARK = 1;

    protected final int TAB_BOOKNOTE = 2;

    /* STATE VARIABLES */

    /**
     * Selected theme index
     */
    public int themeIndex;
    public int readerFontSize;

    /**
     * 1-based page of the chapter list, with 200 chapters to a page, worked out from the current
     * chapter number in readIntentExtras. booknotePage below is set back to 1 each time an intent
     * is read.
     */
    protected int chapterPage = 1;
    protected int chapterPageCount;
    protected int booknotePage = 1;

    protected int totalPages = 1;

    protected int pageCount = 1;

    protected int updateCount = 0;

    /**
     * Selected book page
     */
    protected int pageToLoad;

    protected int currentTab = 0;

    /**
     * Passed unchanged to chapterPageView.updatePage on every page update. No code here ever
     * assigns it a different value.
     */
    protected int loadMode = 1;

    /**
     * Set to 1 after a note is deleted and in refreshBookNotes. isRefreshPending reports it, and
     * refresh() clears it before it reloads the current tab.
     */
    protected int needsRefresh;

    protected String contentType;

    protected String contentId;

    protected String bookName;

    protected String fascicleId;

    protected String bigLogoUrl;

    protected String pageId;

    protected String blockId;

    protected String extraId;

    protected String extraTag;

    String authorName;

    protected boolean footerAdded = false;

    protected boolean nightMode = false;

    protected boolean backKeyDown = false;

    protected boolean isOnline = true;

    protected boolean downloadFlag = false;

    protected boolean comeFromOffline = false;

    private boolean isFinished = false;

    protected ChapterListRsp_Bookmark bookmarkRsp = null;

    protected BookDownloader pageCallback = null;

    /**
     * True while the restore animation runs. dispatchTouchEvent returns false for every event
     * during that time, so touches are ignored until computeScroll sees the scroller finish and
     * clears this flag.
     */
    private boolean isScrolling = false;
    /**
     * The pending loader is filled in advance by loadChapterInBackground. It becomes the current
     * loader once it has loaded the same contentId. release() cancels both loaders.
     */
    com.obletec.bplusc.reader.book.chapter.ChapterLoader pendingChapterLoader;
    com.obletec.bplusc.reader.book.chapter.ChapterLoader currentChapterLoader;

    boolean hasIntentData = false;

    /**
     * Handed to each NoteDeletePresenter as the target for its replies.
     */
    Handler messageHandler = new ChapterListHandler(this);

    /**
     * Listens for the two page actions added in initSettings. It stays registered from
     * construction until destroy() unregisters it.
     */
    private BroadcastReceiver pageReceiver = new ChapterListReceiver(this);

    public ChapterListViewBook(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initSettings();
        initView();
    }

    public ChapterListViewBook(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initSettings();
        initView();
    }

    public ChapterListViewBook(Context context) {
        super(context);
        this.context = context;
        initSettings();
        initView();
    }

    /**
     * Init settings
     */
    private void initSettings() {
        // Runs in every constructor, so each instance holds a receiver registration on the context
        // until destroy() is called.
        intentFilter = new IntentFilter();
        intentFilter.addAction("READER_PAGEcom.norvovik.client");
        intentFilter.addAction("CHAPTER_LIST_PAGEcom.norvovik.client");
        context.registerReceiver(pageReceiver, intentFilter);

        // Load night mode setting
        nightMode = AppSettings.isNightMode();
        // Night mode replaces the saved theme with index 5. Whichever index is chosen is then used
        // to index both bgColorsA and bgColorsB, so the saved theme has to be a valid index into
        // both arrays.
        if (nightMode) {
            // 5 is the night theme
            themeIndex = 5;
        }
        else {
            themeIndex = AppSettings.getTheme();
        }
        readerFontSize = AppSettings.getFontSize();
        backgroundColor = ReaderThemeResources.bgColorsA[themeIndex];
        contentColor = ReaderThemeResources.bgColorsB[themeIndex];
    }

    /**
     * Init UI
     */
    private void initView() {

        Logger.debug(logTag, "zxc ChapterListViewBook initView()");

        /** Read inflater */
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated children directly to this layout, and
        // every findViewById call below depends on that. The metrics read that follows casts the
        // context to Activity, so building this view with any other kind of context throws
        // ClassCastException.
        layoutInflater.inflate(
                com.norvovik.client.R.layout.book_chapterlist_mark_note, this);

        /** Read metrics */
        displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
        .getMetrics(displayMetrics);

        /** Read view components */
        localMainLayout = (RelativeLayout) findViewById(com.norvovik.client.R.id.local_main_layout);
        chapterListContainer = (RelativeLayout) findViewById(com.norvovik.client.R.id.chapterlist_container_layout);

        bookNameLayout = (RelativeLayout) findViewById(com.norvovik.client.R.id.book_name_layout);
        // Measures the header with no height limit to get its natural height before any layout
        // pass. bookNameHeight is the farthest the drag in dispatchTouchEvent can push the list
        // upward.
        measureView(bookNameLayout);
        bookNameHeight = bookNameLayout.getMeasuredHeight();

        // for book name
        backButton = (ImageView) findViewById(com.norvovik.client.R.id.back_to_reader);
        backButton.setOnClickListener(mBackClickListener);

        bookNameView = (TextView) findViewById(com.norvovik.client.R.id.book_name);

        // Limits the title to the screen width minus its own horizontal padding. For example, on a
        // screen 720 pixels wide with 20 pixels of padding on each side, the limit is 680 pixels.
        int maxWidth = displayMetrics.widthPixels
                - (bookNameView.getPaddingLeft() + bookNameView
                        .getPaddingRight());
        bookNameView.setMaxWidth(maxWidth);

        chapterListTab = (TextView) findViewById(com.norvovik.client.R.id.read_chapter_list);
        chapterListTab.setBackgroundDrawable(null);
        chapterListTab
        .setOnClickListener(chapterBtnClickListener);
        chapterListBaseline = (ImageView) findViewById(com.norvovik.client.R.id.read_chapter_list_baseline);
        bookmarkTab = (TextView) findViewById(com.norvovik.client.R.id.bookmark);
        bookmarkTab
        .setOnClickListener(markBtnClickListener);
        bookmarkBaseline = (ImageView) findViewById(com.norvovik.client.R.id.read_bookmark_baseline);
        booknoteTab = (TextView) findViewById(com.norvovik.client.R.id.booknote);
        booknoteTab
        .setOnClickListener(booknoteBtnClickListener);
        booknoteBaseline = (ImageView) findViewById(com.norvovik.client.R.id.read_booknote_baseline);

        // for bookmark, booknote and chapter list layout
        bookMainPage = (RelativeLayout) findViewById(com.norvovik.client.R.id.book_main_page);
        bookMainPage.setBackgroundColor(Color.TRANSPARENT);

        bookmarkLayout = (LinearLayout) findViewById(com.norvovik.client.R.id.bookmark_layout);

        booknoteLayout = (LinearLayout) findViewById(com.norvovik.client.R.id.booknote_layout);

        bookmarkList = (BlockListView) findViewById(com.norvovik.client.R.id.bookmark_list);
        bookmarkList.setVerticalScrollBarEnabled(false);
        bookmarkList
        .setSelector(context.getResources().getDrawable(com.norvovik.client.R.drawable.blocklist_item_bg));
        bookmarkList
        .setOnItemClickListener(bookmarkItemClickListener);

        booknoteList = (BlockListView) findViewById(com.norvovik.client.R.id.booknote_list);
        booknoteList.setVerticalScrollBarEnabled(true);
        booknoteList
        .setSelector(context.getResources().getDrawable(com.norvovik.client.R.drawable.blocklist_item_bg));
        booknoteList.setOnItemClickListener(booknoteItemClickListener);
        booknoteList.setOnItemLongClickListener(bookNoteLongClickListener);

        chapterListLayout = (ChapterListLayout) findViewById(com.norvovik.client.R.id.chapterlist_layout);
        // The ChapterLoadCallback hooks loadNextPage and loadPreviousPage pass the request on to
        // pageChangeListener.
        chapterListLayout.setLoadMoreListener(this);

        // add page view bottom
        chapterPageView = new com.obletec.bplusc.reader.seekpanel.SeekControlPanel(
                context, pageChangeListener);
        bookNotesPageBottom = (TextView) findViewById(com.norvovik.client.R.id.book_notes_page_bottom);
        bookmarkFlag = (ImageView) findViewById(com.norvovik.client.R.id.bookmark_flag);
        // The flags start with bookMainPage's layout params. showBookmarkEmpty and
        // showBookNoteEmpty replace them with full-size, centred params before showing an image.
        bookmarkFlag.setLayoutParams(bookMainPage.getLayoutParams());
        booknoteFlag = (ImageView) findViewById(com.norvovik.client.R.id.booknote_flag);
        booknoteFlag.setLayoutParams(bookMainPage.getLayoutParams());

        bookNameUnderline =  (ImageView) findViewById(com.norvovik.client.R.id.book_name_underline);

        titleBarLine = (ImageView) findViewById(com.norvovik.client.R.id.title_bar_layout_top_line);

        // Reads booknoteTab, booknoteList and booknoteFlag, so it must run after all three have
        // been looked up.
        hideForNonReader();

        // Copies the panel's own layout params, pins them to the bottom of bookMainPage and adds
        // the panel there. The panel then starts invisible, and updatePageVisibility decides later
        // whether it is shown.
        RelativeLayout.LayoutParams chapterListPageViewParam = new RelativeLayout.LayoutParams (chapterPageView.getLayoutParams());
        chapterListPageViewParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bookMainPage.addView(chapterPageView, chapterListPageViewParam);

        // Passes 2 in landscape and 1 in portrait. updatePageOrientation makes the same choice
        // again on each configuration change.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            chapterPageView.showButtons(2);
        }
        else {
            chapterPageView.showButtons(1);
        }
        chapterPageView.setVisibility(View.INVISIBLE);

        chapterPageView.setPanelWidth (displayMetrics.widthPixels, displayMetrics.density);

        refreshBookmarkAdapter();

        dataReady = false;

        recentItems = new ArrayList  ();

    }

    /**
     * Reverse bookmarks
     * @param bookmarks Book marks
     */
    void reverseBookmarks(ArrayList bookmarks) {
        // A null argument leaves bookmarkData as it is. Otherwise a new list is built from the
        // last element back to the first, so the caller's list is not reordered. For example, [a,
        // b, c] becomes [c, b, a].
        if (bookmarks != null) {
            ArrayList reversed = new ArrayList();
            for (int i = bookmarks.size() - 1; i >= 0; --i) {
                reversed.add(bookmarks.get(i));
            }
            bookmarkData = reversed;
        }
    }

    /**
     * Update page view visibility
     */
    final void updatePageVisibility() {
        // Each tab branch sets totalPages to 1, so the else branch further down runs: the panel is
        // set to GONE and, on the note tab, so is the bottom bar. The bookmark branch does not
        // touch the panel's page numbers.
        if (currentTab == TAB_CHAPTER) {
            totalPages = 1;
            chapterPageView.setTotalPages(totalPages);
            chapterPageView.updatePage(loadMode, 200, chapterPage);
        }
        else if (currentTab == TAB_BOOKMARK) {
            totalPages = 1;
        }
        else if (currentTab == TAB_BOOKNOTE) {
            totalPages = 1;
            chapterPageView.setTotalPages(totalPages);
            chapterPageView.updatePage(loadMode, 200, booknotePage);
        }

        if (totalPages > 1) {
            chapterPageView.setVisibility(View.VISIBLE);

            if (currentTab == TAB_BOOKNOTE) {
                bookNotesPageBottom.setVisibility(View.VISIBLE);
                addBookNoteFooter();
            }
            updatePageOrientation();
        }
        else {
            chapterPageView.setVisibility(View.GONE);
            updatePageOrientation();
            if (currentTab == TAB_BOOKNOTE) {
                bookNotesPageBottom.setVisibility(View.GONE);
            }
        }

        updatePageIndicator();
    }

    /**
     * Get intent data
     * @param intent
     * @return
     */
    private boolean readIntentExtras(Intent intent) {
        // A null intent returns false without touching dataReady, and open() then stops before any
        // load starts.
        if (intent == null) {
            return false;
        }
        hasIntentData = true;
        dataReady = true;

        int curChapterNum = intent.getIntExtra("CURRENT_CHAPTER_NUM_TAG", 1);

        comeFromOffline = intent.getBooleanExtra("COME_FROM_OFFLINE", false);
        fascicleId = intent.getStringExtra("FASCICLE_ID_TAG");
        isOnline = intent.getBooleanExtra("isonline", false);
        contentId = intent.getStringExtra("CONTENT_ID_TAG");
        bookName = intent.getStringExtra("BOOK_NAME_TAG");
        downloadFlag = intent.getBooleanExtra("DOWNLOAD_FLAG", false);
        contentType = intent.getStringExtra("CONTENT_TYPE_TAG");
        bigLogoUrl = intent.getStringExtra("BIG_LOGO_TAG");
        chapterId = intent.getStringExtra("CHAPTER_ID_TAG");
        authorName = intent.getStringExtra("AUTHOR_NAME_TAG");
        isFinished = intent.getBooleanExtra("isFinished", false);

        Logger.debug(logTag, "zxc getIntentData() mContentID = " + contentId);

        // Both chapter-number extras default to 1. For online books the ORDER_NUM extra takes the
        // place of CURRENT_CHAPTER_NUM_TAG.
        int orderNum = intent.getIntExtra("ORDER_NUM", 1);
        if (isOnline) {
            curChapterNum = orderNum;
        }

        pageId = intent.getStringExtra("PAGE_ID_TAG");
        // A missing or empty page id is replaced with "-99", and a missing or empty block id with
        // "-1", so neither field stays null or empty after an intent has been read.
        if (pageId == null || pageId.equals("")) {
            pageId = "-99";
        }

        blockId = intent.getStringExtra("BLOCK_ID_TAG");
        if (blockId == null || blockId.equals("")) {
            blockId = "-1";
        }

        // the chapter list page containing the current chapter
        chapterPage = (curChapterNum - 1) / 200 + 1;
        // chapterPage, worked out just above, uses integer division. Chapters 1 to 200 give page
        // 1, chapter 201 gives 200/200+1 = 2, and chapter 450 gives 449/200+1 = 3.
        booknotePage = 1;

        String eventName = AppConstants.SERVICE_EVENT
                + (AppConstants.READER_PATH_Service + 14);
        String eventMessage = "ChapterListViewBook entered: getIntentData() mBookName = "
                + bookName + " mContentID = " + contentId
                + " mFascicleID = " + fascicleId + " mBigLogo = "
                + bigLogoUrl + " mCurChapterId = " + chapterId
                + " mContentType = " + contentType;
        ErrorReporter.getInstance().report(context,
                new ErrorInfo("Service", eventName, null), null,
                eventMessage);

        // The header is measured again after the title is set, because a different book name can
        // change its height and with it the drag limit.
        bookNameView.setText(bookName);
        measureView(bookNameLayout);
        bookNameHeight = bookNameLayout.getMeasuredHeight();
        return true;
    }

    /** The chapter list was pulled past its end: the next page of chapters. */
    public void loadNextPage() {
        pageChangeListener.gotoNextChapter();
    }

    /** The chapter list was pulled past its start: the previous page of chapters. */
    public void loadPreviousPage() {
        pageChangeListener.gotoPrevChapter();
    }

    /* (non-Javadoc)
     * @see com.obletec.bplusc.reader.ChapterLoadCallback#handleResult(java.lang.String, int, java.lang.Object)
     */
    public boolean handleResult(String errorCode, int status, Object whatData) {

        // Status 67 goes to the chapter handler, 68 to bookmarks, 91 to notes and 90 to note
        // deletion. Any status, including an unknown one, returns true once dataReady is set; the
        // result is false only while no intent has been read.
        if (!dataReady) {
            return false;
        }

        switch (status) {

        case 67:
            handleChapterResult(errorCode, status, whatData, true);
            break;

        case 68:
            handleBookmarkResult(errorCode, status, whatData);
            break;

        case 91:
            handleBookNoteResult(errorCode, status, whatData);
            break;

        case 90:
            handleNoteDeleteResult(errorCode, status, whatData);
            break;

        default:
            break;
        }

        return true;
    }

    /**
     * Handles chapter list request complete event
     * @param errorCode Error code
     * @param reqType Request type code
     * @param reqObj Response message object
     */
    final void handleChapterResult(String errorCode, int reqType,
            Object reqObj, boolean selectCurrentChapter) {

        // Three outcomes. A null errorCode shows a network-error toast. Any code other than "0"
        // shows the server's message and puts the page back. "0" binds the list. Toasts are
        // skipped only when the context is a BookReader that reports it is in the background.
        if (!dataReady) {
            return;
        }

        if (errorCode == null) {
            hideLoading();

            if (context == null || !(context instanceof BookReader)
                    || !((BookReader) context).isInBackground()) {
                Toast
                .makeText(
                        context,
                        getResources()
                        .getString(
                                com.norvovik.client.R.string.network_error_hint),
                                Toast.LENGTH_LONG).show();
            }
        }
        else if (!errorCode.equalsIgnoreCase("0")) {
            hideLoading();

            if (context == null || !(context instanceof BookReader)
                    || !((BookReader) context).isInBackground()) {
                Toast.makeText(context,
                        AppConfig.getServerResponseMessage(errorCode),
                        Toast.LENGTH_SHORT).show();
            }

            // restore page selector
            chapterPageView.updatePage(loadMode, pageSize, pageToLoad);
            chapterPage = pageToLoad;
            updatePageIndicator();
        }
        else {
            updatePageIndicator();

            chapterListRsp = (ChapterListRsp) reqObj;
            if (chapterListRsp != null) {

                // A logo URL passed in the intent takes priority; the one from the response is
                // used only when the intent had none.
                if (bigLogoUrl == null) {
                    bigLogoUrl = chapterListRsp.getBigLogo();
                }

                // Each successful result sets contentSource to ONLINE. bindChapterList then
                // compares it with LOCAL_FASCICLE, so after this that flag is false even when
                // setCallbacks supplied a local source.
                contentSource = ContentSource.ONLINE;
                totalPages = 1;
                pageCount = totalPages;
                updatePageVisibility();
                pageToLoad = chapterPage;
                bindChapterList();

                if (selectCurrentChapter) {
                    selectChapter(chapterId);
                }

                hideLoading();
            }
        }
    }

    /**
     * Handles bookmark request complete event
     * @param errorCode Error code
     * @param status Request type code
     * @param whatData Response message object
     */
    private void handleBookmarkResult(String errorCode, int status,
            Object whatData) {
        // Only "0" and "9009" are accepted; any other code, including null, returns before the
        // loading dialog is hidden. The bookmarks shown come from the bookmarkData field, not from
        // whatData, which refreshBookmarks passes as null.
        if (errorCode == null
                || (!errorCode.equals("0") && !errorCode.equals("9009"))) {
            return;
        }

        hideLoading();

        // The dialog is hidden before the tab check, so it closes even when the user has moved to
        // another tab.
        if (currentTab != TAB_BOOKMARK) {
            return;
        }

        if (bookmarkData != null) {
            updatePageVisibility();
            if (bookmarkAdapter == null) {
                bookmarkAdapter = new com.obletec.bplusc.reader.seekpanel.BookmarkAdapter(
                        context, bookmarkData, contentType);

                bookmarkAdapter.setTextColor(contentColor);

                bookmarkList.setAdapter(bookmarkAdapter);
            }
            else {
                bookmarkAdapter.setItems(bookmarkData);

                bookmarkAdapter.notifyDataSetChanged();
            }
            hideBookNoteEmpty();
            hideBookmarkEmpty();
        }
        else {
            if (bookmarkAdapter != null) {
                bookmarkAdapter.clearItems();
                bookmarkAdapter.notifyDataSetChanged();
            }
            hideBookNoteEmpty();
            showBookmarkEmpty();
        }
    }

    /**
     * Handles booknote request complete event
     * @param errorCode Error code
     * @param status Request type code
     * @param whatData Response message object
     */
    private void handleBookNoteResult(String errorCode, int status,
            Object whatData) {
        // The notes shown come from bookNoteData, not from whatData. A null code means a network
        // error, "0" means success, and "-1" or "-2" also show the network hint; any other code
        // shows the server's message.
        if (currentTab != TAB_BOOKNOTE) {
            return;
        }
        hideLoading();

        if (errorCode == null) {
            if (context == null || !(context instanceof BookReader)
                    || !((BookReader) context).isInBackground()) {
                Toast
                .makeText(
                        context,
                        getResources()
                        .getString(
                                com.norvovik.client.R.string.network_error_hint),
                                Toast.LENGTH_LONG).show();

            }
        }
        else if (errorCode != null && errorCode.equals("0")) {
            // Both a null list and an empty list take the empty branch, which clears the adapter
            // and shows the no-notes image.
            if (bookNoteData != null && bookNoteData.size() != 0) {
                updatePageVisibility();
                if (bookNoteAdapter == null) {

                    bookNoteAdapter = new com.obletec.bplusc.reader.book.booknote.BookNoteAdapter(
                            context, bookNoteData);
                    bookNoteAdapter.setTextColor(contentColor);
                    booknoteList.setAdapter(bookNoteAdapter);
                }
                else {
                    bookNoteAdapter.setNotes(bookNoteData);
                    bookNoteAdapter.notifyDataSetChanged();
                }
                hideBookmarkEmpty();
                hideBookNoteEmpty();
            }
            else {
                if (bookNoteAdapter != null) {
                    bookNoteAdapter.clearNotes();
                    bookNoteAdapter.notifyDataSetChanged();
                }
                hideBookmarkEmpty();
                showBookNoteEmpty();
            }
        }
        else {
            if (context == null || !(context instanceof BookReader)
                    || !((BookReader) context).isInBackground()) {
                if (errorCode != null
                        && (errorCode.equalsIgnoreCase("-1") || errorCode
                                .equalsIgnoreCase("-2"))) {
                    Toast
                    .makeText(
                            context,
                            getResources()
                            .getString(
                                    com.norvovik.client.R.string.network_error_hint),
                                    Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(context,
                            AppConfig.getServerResponseMessage(errorCode),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Handles note delete request complete event
     * @param errorCode Error code
     * @param status Request type code
     * @param whatData Response message object
     */
    private void handleNoteDeleteResult(String errorCode, int status,
            Object whatData) {
        // On success the deleted note is currentNote, which has to be set before the delete
        // request is sent. The refresh flag is raised so the host can call refresh() later. A
        // failure with no server message does nothing here.
        if (errorCode != null && errorCode.equalsIgnoreCase("0")) {
            Toast.makeText(context,
                    com.norvovik.client.R.string.note_manager_delete_success3,
                    Toast.LENGTH_SHORT).show();

            needsRefresh = 1;

            if(BookReader.getInstance() != null){
                BookReader.getInstance().removeBookNote(currentNote);
            }

        }
        else if (AppConfig.getServerResponseMessage(errorCode) != null
                && !"".equals(AppConfig.getServerResponseMessage(errorCode))) {
            String errorStr = AppConfig.getServerResponseMessage(errorCode);
            Toast.makeText(context, errorStr,
                    Toast.LENGTH_LONG).show();

            hideLoading();
        }
    }

    /**
     * Handles the key up event
     *
     * @param keyCode Key code
     * @param event Key event
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is consumed on both key down and key up. onReaderReset runs only when the matching
        // down was seen by onKeyDown, so an up whose down went elsewhere is swallowed without a
        // reset. The context must implement ReaderCallback.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP && backKeyDown) {
                backKeyDown = false;
                ((ReaderCallback) context).onReaderReset();
            }

            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Handles the key down event
     *
     * @param keyCode Key code
     * @param event Key event
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            backKeyDown = true;
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU)
        {
            if (event.getAction() == KeyEvent.ACTION_DOWN)
            {
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Set night mode
     */
    public void setNightMode(boolean isNightModeSetting) {

        // The chapter list text colour below is chosen from themeIndex, not from this argument, so
        // themeIndex (set by setTheme2) has to be updated for the list colours to follow the mode.
        // Only the day branch sets the bookmark list divider.
        nightMode = isNightModeSetting;

        //bookMainPage  background
        if (isNightModeSetting) {
            // to night
            bookMainPage.setBackgroundColor(0xff1f2023);


            bookNameUnderline.setBackgroundDrawable(getResources().getDrawable(com.norvovik.client.R.drawable.book_content_name_underline));

        }
        else {
            // to day

            bookMainPage.setBackgroundColor(Color.TRANSPARENT);
            bookmarkList.setDivider(context.getResources()
                    .getDrawable(com.norvovik.client.R.drawable.content_background_devider));

            bookNameUnderline.setBackgroundDrawable(getResources().getDrawable(com.norvovik.client.R.drawable.book_content_name_underline));
        }

        booknoteList.setDividerHeight(0);

        // Hiding first recycles the cached bitmap, so the show call that follows decodes a fresh
        // one.
        if (currentTab == TAB_BOOKMARK
                && (bookmarkData == null || bookmarkData.size() == 0)) {
            hideBookNoteEmpty();
            hideBookmarkEmpty();
            showBookmarkEmpty();
        }

        if (currentTab == TAB_BOOKNOTE
                && (bookNoteData == null || bookNoteData.size() == 0)) {
            hideBookmarkEmpty();
            hideBookNoteEmpty();
            showBookNoteEmpty();
        }

        // set chapter listview background
        if (chapterListLayout != null) {
            int textColor = (themeIndex == 5) ? context.getResources()
                    .getColor(com.norvovik.client.R.color.booklist_title_click_night_color)
                    : context.getResources().getColor(com.norvovik.client.R.color.booklist_title_click_color);
            chapterListLayout.setColors(contentColor, textColor);
            chapterListLayout.refreshAdapter();
        }

        refreshBookmarkAdapter();
    }

    /**
     * open web page
     */
    public void showBookDetail() {
        // With no network, only a toast is shown. Otherwise the web page gets a detail URL only
        // when contentType is "1" and an empty string for every other type, and the running
        // BookReader is finished after the page starts.
        if (!NetworkManager.getInstance().isNetworkAvailable()) {
            hideLoading();
            Toast
            .makeText(
                    context,
                    getResources()
                    .getString(
                            com.norvovik.client.R.string.network_error_hint),
                            Toast.LENGTH_LONG).show();
        }
        else {
            Intent intent = new Intent(context, CommonWebPage.class);
            intent.putExtra("URL", "1".equals(contentType)
                    ? "http://wap.reader.example/rbc/l/v.jsp?vt=3&bid=" + contentId : "");

            // channels
            intent.putExtra("right_icon",
                    CommonWebPage.TOP_TITLE_ID_BOOKSTORE);

            intent.putExtra("contentType" , contentType);
            context.startActivity(intent);

            if(BookReader.getInstance() != null){
                BookReader.getInstance().finish();
            }

        }
    }

    /**
     *  refresh bookmark adapter
     */
    public void refreshBookmarkAdapter() {
        if (bookmarkAdapter != null) {
            bookmarkAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Drag state. pullOffset is the current shift of the list container: a positive value is a
     * damped pull downward, and a negative value down to -bookNameHeight hides the header.
     * touchSlop is replaced with the platform's scaled slop on every event.
     */
    private boolean isDragging = false;
    private int touchSlop = 10;
    private int touchDownX;
    private int touchDownY;
    private int pullOffset = 0;

    private boolean touchHandlingEnabled = true;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // After release() the context is null, and all touches are dropped. They are dropped too
        // while the restore animation runs.
        if (context == null) return false;

        if (isScrolling) return false;

        if (!touchHandlingEnabled) {
            return super.dispatchTouchEvent(ev);
        }

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        int mx = (int) ev.getX();
        int my = (int) ev.getY();


        switch (ev.getAction())
        {
        // A new gesture resets the drag state and lets touches reach the list items again.
        case MotionEvent.ACTION_DOWN:
            touchDownX = mx;
            touchDownY = my;
            isDragging = false;
            touchEnabled = true;
            pulledToRefresh = false;
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Only a downward pull is animated back. A negative offset, with the header partly or
            // fully hidden, stays where the finger left it.
            if (isDragging) {
                if (pullOffset > 0) {
                    animateRestore();
                }
                isDragging = false;
                touchEnabled = false;
            }
            chapterListContainer.postInvalidate();
            this.postInvalidate();
            break;
        case MotionEvent.ACTION_MOVE:
            // A drag starts once the vertical movement reaches the slop and is at least as large
            // as the horizontal movement. For example, with a slop of 16, dy = 20 and dx = 5 start
            // a drag, but dy = 20 and dx = 30 do not.
            int deltaY = my - touchDownY;

            // vertical drag moves the list container to reveal or hide the book name header
            if (isDragging || (Math.abs(deltaY) >= touchSlop && Math.abs(deltaY) >= Math.abs(mx - touchDownX)))
            {
                // canScrollUp returns true when the current list is at its top. With the header
                // fully hidden and the list scrolled, the event goes to the list so it scrolls
                // normally.
                if (pullOffset == -bookNameHeight && !canScrollUp()) {
                    chapterListContainer.postInvalidate();
                    this.postInvalidate ();
                    return super.dispatchTouchEvent(ev);
                }
                // A downward move while the list is scrolled also goes to the list, so the list
                // scrolls back to its top before the header starts to reappear.
                if (deltaY > 0 && !canScrollUp()) {
                    return super.dispatchTouchEvent(ev);
                }

                // On the first drag move, touchDownY is shifted by the current offset so the drag
                // carries on from where it is. For example, with pullOffset at -30 and the finger
                // at 200, touchDownY becomes 230, deltaY starts at -30 and nothing jumps.
                if (!isDragging) {
                    touchDownX = mx;
                    touchDownY = my - pullOffset;
                    isDragging = true;
                }
                touchEnabled = false;
                deltaY = my - touchDownY;
                // A downward drag moves the container by a third of the finger's movement (90
                // pixels gives 30) and balances the bottom padding. An upward drag follows the
                // finger but stops at the header height: with a 60-pixel header, a drag of -100
                // gives -60.
                if (deltaY > -bookNameHeight) {
                    if (deltaY > 0) {
                        pullOffset = deltaY / 3;
                        chapterListContainer.setPadding(0, pullOffset, 0, -pullOffset);
                    }
                    else {
                        pullOffset = deltaY;
                        chapterListContainer.setPadding(0, pullOffset, 0, 0);
                    }
                }
                else {
                    pullOffset = -bookNameHeight;
                    chapterListContainer.setPadding(0, pullOffset, 0, 0);
                }
                chapterListContainer.postInvalidate();
                this.postInvalidate();

                // Once the header is fully hidden, children that were sent a cancel earlier get a
                // synthetic DOWN so the list can take over the rest of the gesture. While the
                // header is moving, children get a CANCEL and the event is consumed here;
                // pulledToRefresh records that the cancel was sent.
                if (pullOffset == -bookNameHeight) {
                    if (pulledToRefresh) {
                        pulledToRefresh = false;
                        final MotionEvent evDown = MotionEvent.obtain(ev);
                        evDown.setAction(MotionEvent.ACTION_DOWN);
                        localMainLayout.dispatchTouchEvent(evDown);
                    }
                    return super.dispatchTouchEvent(ev);
                }

                pulledToRefresh = true;
                final MotionEvent evCancel = MotionEvent.obtain(ev);
                evCancel.setAction(MotionEvent.ACTION_CANCEL);
                localMainLayout.dispatchTouchEvent(evCancel);
                return true;
            }
            break;
        default:
            break;
        }

        return super.dispatchTouchEvent (ev);
    }

    private int bookNameHeight = 0;

    private boolean pulledToRefresh = false;

    /**
     * Only the measured height is used. The width spec is built from a zero spec, and the height
     * is exact when the layout gives a positive height and unbounded otherwise, so wrap_content
     * and fill_parent measure to the content.
     */
    private void measureView(View v) {
        ViewGroup.LayoutParams p = v.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(
                0,
                0,
                p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        }
        else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        v.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Returns true when the current tab's list is at its top, or when that list is missing. The
     * chapter tab asks ChapterListLayout.isAtTop, and the other two use isListAtTop.
     */
    private boolean canScrollUp() {
        boolean result = true;

        switch (currentTab) {
        case 0:
            if (chapterListLayout != null) {
                result = chapterListLayout.isAtTop();
            }
            break;
        case 1:
            if (bookmarkList != null && !isListAtTop(bookmarkList)) {
                result = false;
            }
            break;
        case 2:
            if (booknoteList != null && !isListAtTop(booknoteList)) {
                result = false;
            }
            break;
        default:
            break;
        }

        return result;
    }

    /**
     * An empty list counts as at the top. Otherwise the first visible row must be adapter position
     * 0 and fully on screen. For example, a row 80 pixels tall with 20 pixels scrolled off is 60
     * pixels visible, which is less than 80, so the result is false.
     */
    public boolean isListAtTop(ListView listView) {
        int firstAdapterPosition = 0;
        boolean reached = true;

        if (listView.getChildCount() > 0) {
            int firstVisiblePosition = listView.getFirstVisiblePosition();
            Rect firstVisibleRect = new Rect();
            View firstChild = listView.getChildAt(0);
            firstChild.getGlobalVisibleRect(firstVisibleRect);

            if (firstVisiblePosition == firstAdapterPosition &&
                    (firstVisibleRect.bottom - firstVisibleRect.top) >= firstChild.getHeight())
                reached = true;
            else
                reached = false;
        }

        return reached;
    }

    /**
     * The scroller runs from 0 to the lift-off offset over 200 ms. computeScroll subtracts its
     * current value from pullOffset, so the padding shrinks to zero: from 30, it is about 15
     * halfway through.
     */
    private void animateRestore() {
        isScrolling = true;

        scrollStartOffset = pullOffset;
        if (scroller == null) {
            scroller = new Scroller(context, new AccelerateDecelerateInterpolator());
        }
        scroller.startScroll(
                0, 0, 0, scrollStartOffset,
                200);
        this.postInvalidate();
    }

    @Override
    public void computeScroll () {
        // When the scroller is done, pullOffset is reset to 0 and isScrolling is cleared, which
        // lets dispatchTouchEvent accept touches again.
        if (isScrolling) {
            if (scroller != null && scroller.computeScrollOffset()) {
                final int offset = scroller.getCurrY();
                if (pullOffset > 0) {
                    chapterListContainer.setPadding(
                            0, pullOffset - offset, 0, offset - pullOffset);
                }
            }
            else {
                pullOffset = 0;
                isScrolling = false;
            }
            chapterListContainer.postInvalidate();
            this.postInvalidate();
        }
    }

    /**
     * Sets theme
     *
     * @param currentTheme Theme
     */
    public void setTheme2(int currentTheme) {

        // themeIndex must be a valid index into bgColorsA and bgColorsB, and index 5 gets the
        // night colours for the list text and the title line. contentColor is set before
        // updateTabColors runs, because in night mode that method uses it as the colour of the
        // tabs that are not selected.
        Logger.debug(logTag, "setBackGround()");

        Integer[] bgDrawables = ReaderThemeResources.bgDrawablesNoFrame;
        themeIndex = currentTheme;
        backgroundColor = ReaderThemeResources.bgColorsA[themeIndex];
        contentColor = ReaderThemeResources.bgColorsB[themeIndex];

        switch (themeIndex) {
        case 2:
        case 3:
            bgDrawables[themeIndex].intValue();
            break;
        default:
            break;
        }


        localMainLayout.setBackgroundColor(backgroundColor);

        bookMainPage.setBackgroundColor(Color.TRANSPARENT);
        booknoteLayout.setBackgroundColor(Color.TRANSPARENT);
        bookmarkLayout.setBackgroundColor(Color.TRANSPARENT);
        chapterListLayout.setBackgroundColor(Color.TRANSPARENT);

        bookNameView.setTextColor(contentColor);

        if (bookmarkAdapter != null) {
            bookmarkAdapter.setTextColor(contentColor);
        }

        if (bookNoteAdapter != null) {
            bookNoteAdapter.setTextColor(contentColor);
        }
        updateTabColors(themeIndex);

        bookmarkList.setDividerHeight(1);

        booknoteList.setDividerHeight(0);

        // set chapter listview background
        if (chapterListLayout != null) {
            int textColor = (themeIndex == 5) ? context.getResources()
                    .getColor(com.norvovik.client.R.color.booklist_title_click_night_color)
                    : context.getResources().getColor(com.norvovik.client.R.color.booklist_title_click_color);
            chapterListLayout.setColors(contentColor, textColor);
            chapterListLayout.refreshAdapter();
        }

        Logger.debug(logTag, "setTheme() contentColor = " + contentColor);

        if (themeIndex == 5) {
            titleBarLine.setBackgroundDrawable(context.getResources()
                    .getDrawable(com.norvovik.client.R.drawable.title_bar_line_night));
        }
        else {

            titleBarLine.setBackgroundDrawable(context.getResources()
                    .getDrawable(com.norvovik.client.R.drawable.title_bar_line));
        }
    }

    /** 释放资源
     *  Release Resource
     */

    public void release() {

        // Drops every reference, the context included, so afterwards any method that touches a
        // view fails; only dispatchTouchEvent checks for this. The broadcast receiver is not
        // unregistered here: destroy() does that and then calls this method.
        contentType = null;
        contentId = null;
        bookName  = null;
        fascicleId  = null;
        bigLogoUrl  = null;
        authorName  = null;

        pageId  = null;
        blockId  = null;
        extraId  = null;
        extraTag  = null;


        if (bookmarkAdapter != null) {
            bookmarkAdapter.release();
            bookmarkAdapter = null;
        }

        if (bookNoteAdapter != null) {
            bookNoteAdapter.release();
            bookNoteAdapter = null;
        }
        /* Bookmark response message */
        if (bookmarkRsp != null) {
            bookmarkRsp.release();
            bookmarkRsp = null;
        }

        if (chapterListRsp != null) {
            chapterListRsp.release();
            chapterListRsp = null;
        }

        /* Loading dialog */
        if (loadingDialog != null) {

            loadingDialog.dismiss2();
            loadingDialog.release ();
            loadingDialog = null;
        }

        displayMetrics = null;

        layoutInflater = null;

        intentFilter = null;

        if (bookmarkLayout != null) {
            bookmarkLayout.removeAllViews();
            bookmarkLayout.setBackgroundDrawable(null);
            bookmarkLayout = null;
        }


        if (booknoteLayout != null) {
            booknoteLayout.removeAllViews();
            booknoteLayout.setBackgroundDrawable(null);
            booknoteLayout = null;
        }

        if (bookMainPage != null) {
            bookMainPage.removeAllViews();
            bookMainPage.setBackgroundDrawable(null);
            bookMainPage = null;
        }

        chapterListTab = null;

        bookmarkTab = null;

        booknoteTab = null;

        bookNotesPageBottom = null;

        if (bookmarkFlag != null) {
            bookmarkFlag.setImageDrawable(null);
            bookmarkFlag.setBackgroundDrawable(null);
            bookmarkFlag = null;
        }


        // A bitmap is recycled only if it has not been recycled already, and the reference is
        // cleared either way.
        if (bookmarkBitmap != null && !bookmarkBitmap.isRecycled()) {
            bookmarkBitmap.recycle();
        }
        bookmarkBitmap = null;



        if (booknoteFlag != null) {
            booknoteFlag.setImageDrawable(null);
            booknoteFlag.setBackgroundDrawable(null);
            booknoteFlag = null;
        }

        if (booknoteBitmap != null && !booknoteBitmap.isRecycled()) {
            booknoteBitmap.recycle();
        }
        booknoteBitmap = null;


        if (chapterListLayout != null) {
            chapterListLayout.release();
            chapterListLayout = null;
        }

        if (bookmarkList != null) {
            bookmarkList.destroyDrawingCache();
            bookmarkList.setAdapter(null);
            bookmarkList = null;
        }

        if (booknoteList != null) {
            booknoteList.destroyDrawingCache();
            booknoteList.setAdapter(null);
            booknoteList = null;
        }

        if (chapterPageView != null) {
            chapterPageView.release();
            chapterPageView = null;
        }

        /** 书签 */
        if (bookmarkData != null) {
            bookmarkData.clear();
            bookmarkData  = null;
        }

        /** 书评 */
        if (bookNoteData != null) {
            bookNoteData.clear();
            bookNoteData  = null;
        }

        if (pageCallback != null) {
            pageCallback.release();
            pageCallback = null;
        }

        chapterId = null;

        if (noteDeletePresenter != null) {
            noteDeletePresenter.release();
            noteDeletePresenter = null;
        }

        if (downloadDialog != null) {
            downloadDialog.dismiss2();
            downloadDialog.release();
            downloadDialog = null;
        }


        contentSource = null;

        pendingChapterId = null;
        lastChapterId = null;

        if (chapterItems != null) {
            chapterItems.clear();
            chapterItems = null;
        }

        if (backButton != null) {
            backButton.setImageDrawable(null);
            backButton.setBackgroundDrawable(null);
            backButton = null;
        }
        bookNameView = null;

        if (localMainLayout != null) {
            localMainLayout.removeAllViews();
            localMainLayout.setBackgroundDrawable(null);
            localMainLayout = null;
        }



        if ( bookNameUnderline != null ) {
            bookNameUnderline.setImageDrawable(null);
            bookNameUnderline.setBackgroundDrawable(null);
            bookNameUnderline = null;
        }

        if ( chapterListContainer != null ) {
            chapterListContainer.removeAllViews();
            chapterListContainer.setBackgroundDrawable(null);
            chapterListContainer = null;
        }

        if ( bookNameLayout != null ) {
            bookNameLayout.removeAllViews();
            bookNameLayout.setBackgroundDrawable(null);
            bookNameLayout = null;
        }

        if ( scroller != null ) {
            scroller.abortAnimation();
            scroller = null;
        }

        if ( recentItems != null ) {
            recentItems.clear();
            recentItems = null;
        }
        if (chapterListBaseline != null) {
            chapterListBaseline.setImageDrawable(null);
            chapterListBaseline.setBackgroundDrawable(null);
            chapterListBaseline = null;
        }
        if (bookmarkBaseline != null) {
            bookmarkBaseline.setImageDrawable(null);
            bookmarkBaseline.setBackgroundDrawable(null);
            bookmarkBaseline = null;
        }
        if (booknoteBaseline != null) {
            booknoteBaseline.setImageDrawable(null);
            booknoteBaseline.setBackgroundDrawable(null);
            booknoteBaseline = null;
        }

        if (currentChapterLoader != null) {
            currentChapterLoader.cancel();
            currentChapterLoader = null;
        }

        if (pendingChapterLoader != null) {
            pendingChapterLoader.cancel();
            pendingChapterLoader = null;
        }

        context = null;
        this.removeAllViews();
        this.setBackgroundDrawable(null);

        mBackClickListener = null;
        messageHandler = null;

        chapterBtnClickListener = null;
        markBtnClickListener = null;
        booknoteBtnClickListener = null;
        bookNoteLongClickListener = null;
        pageChangeListener = null;
        bookmarkItemClickListener = null;
        booknoteItemClickListener = null;
        bookNoteListener = null;
        loginListener = null;
    }

    /**
     * The pending chapter id, stored by setPendingChapter, becomes the current id. If a chapter
     * has been selected before, the id is looked up in the loaded list; otherwise the chapter list
     * is loaded again.
     */
    final void reloadChapter() {
        chapterId = pendingChapterId;

        int targetPage = chapterPage;
        if (lastChapterId != null && chapterPage == targetPage) {
            selectChapter(pendingChapterId);
        }
        else {
            chapterPage = targetPage;
            loadChapterContent();
        }
    }

    /**
     * The first argument is stored as the pending chapter id, and reloadChapter later copies it
     * into chapterId.
     */
    public void setPendingChapter(String contentId, int chapterNum) {
        pendingChapterId = contentId;
        pendingChapterOrder = chapterNum;
    }

    /**
     * Update tab colors
     * @param currentTheme Theme index
     */
    private void updateTabColors(int currentTheme) {
        // In night mode (theme 5), the tabs that are not selected use contentColor. Only the
        // selected tab's underline is given the line drawable here.
        int clrNormal;
        int clrHighlighted;
        Drawable lineDrawable;

        if (currentTheme == 5) {
            clrNormal = contentColor;
            clrHighlighted = getResources().getColor(com.norvovik.client.R.color.booklist_title_click_night_color);
            lineDrawable = getResources().getDrawable(com.norvovik.client.R.drawable.title_bar_select_night_line);
        }
        else {
            clrNormal = getResources().getColor(com.norvovik.client.R.color.listening_listview_text_color_title);
            clrHighlighted = getResources().getColor(com.norvovik.client.R.color.booklist_title_click_color);
            lineDrawable = getResources().getDrawable(com.norvovik.client.R.drawable.title_bar_select_line);
        }

        if (currentTab == TAB_BOOKMARK) {
            bookmarkTab.setTextColor(clrHighlighted);
            bookmarkBaseline.setBackgroundDrawable(lineDrawable);
            booknoteTab.setTextColor(clrNormal);
            chapterListTab.setTextColor(clrNormal);
        }
        else if (currentTab == TAB_BOOKNOTE) {
            booknoteTab.setTextColor(clrHighlighted);
            booknoteBaseline.setBackgroundDrawable(lineDrawable);

            bookmarkTab.setTextColor(clrNormal);

            chapterListTab.setTextColor(clrNormal);
        }
        else if (currentTab == TAB_CHAPTER) {
            chapterListTab.setTextColor(clrHighlighted);
            chapterListBaseline.setBackgroundDrawable(lineDrawable);
            bookmarkTab.setTextColor(clrNormal);
            booknoteTab.setTextColor(clrNormal);
        }
    }

    /**
     * Refresh bookmark
     */
    public void refreshBookmarks() {
        // Runs only on the bookmark tab, for contentType "1", inside a BookReader. The reader's
        // list is reversed into bookmarkData and passed as a "0" bookmark result. An empty list is
        // turned into null, so the empty image appears.
        if (currentTab == TAB_BOOKMARK) {

            Logger.debug(logTag, "zxc refreshBookMarkView()");

            if (contentType != null && "1".equalsIgnoreCase(contentType)
                    && context instanceof BookReader) {
                ArrayList oldBookmarks = ((BookReader) context).getBookMarkList();
                ArrayList newBookmarks = null;

                if (oldBookmarks != null && oldBookmarks.size() == 0) {
                    newBookmarks = null;
                }
                else {
                    newBookmarks = oldBookmarks;
                }

                bookmarkData = newBookmarks;
                reverseBookmarks(bookmarkData);
                handleResult("0", 68, null);
            }
        }
    }

    /**
     * True while either the loading dialog or the note dialog is showing.
     */
    public boolean isListShowing() {
        return (loadingDialog != null && loadingDialog.isShowing()) || (noteDialog != null && noteDialog.isShowing());
    }

    /**
     * Uses the context to unregister the receiver, so it has to run before release(), which sets
     * the context to null.
     */
    public void destroy() {

        if (pageReceiver != null) {
            context.unregisterReceiver(pageReceiver);
        }

        pageReceiver = null;


        if (bookmarkData != null) {
            bookmarkData.clear();
            bookmarkData = null;
        }

        this.release();
    }

    /**
     * The page type and mode are set on the panel even when the intent is null. The load is
     * skipped when there is no intent or when the hosting BookReader is in the background.
     */
    public void open(Intent intent) {
        boolean ret = readIntentExtras(intent);

        chapterPageView.setPageType(contentType);

        chapterPageView.setOfflineMode(isOnline);

        updateCount = 1;
        pageToLoad = 1;

        String eventName = AppConstants.SERVICE_EVENT
                + (AppConstants.READER_PATH_Service + 15);
        String eventMessage = "ChapterListViewBook entered: updateList() ret = "
                + ret + " mIsOnLine = " + isOnline + " mContentType = "
                + contentType;
        ErrorReporter.getInstance().report(context,
                new ErrorInfo("Service", eventName, null), null,
                eventMessage);

        if ((context != null && context instanceof BookReader
                && ((BookReader) context).isInBackground())
                || !ret) {
            return;
        }
        loadChapterContent();
    }

    /**
     * 如果不是阅读器，里面的书评入口隐藏掉
     */
    protected void hideForNonReader() {
        // The notes tab and list are hidden whenever the host is neither a BookReader nor a
        // LocalBookReader.
        if (!(context instanceof BookReader) && !(context instanceof LocalBookReader)) {
            booknoteTab.setVisibility(View.GONE);
            booknoteList.setVisibility(View.GONE);

            hideBookNoteEmpty();
        }
    }

    /**
     * Selects the given chapter, loading more chapters when it is not in the list yet
     */
    public void selectChapter(String chapterId) {
        // When the list cannot find the chapter and an online loader has loaded some but not all
        // chapters, the next page of chapters is requested behind the loading dialog.
        this.chapterId = chapterId;
        lastChapterId = chapterId;
        if (chapterListLayout != null && !chapterListLayout.locateChapter(chapterId) && isOnline
                && currentChapterLoader != null && currentChapterLoader.isLoaded()
                && !currentChapterLoader.isAllLoaded()) {
            showLoading();
            currentChapterLoader.loadNextPage(false);
        }
    }

    /** Chapter tab click listener */
    private OnClickListener chapterBtnClickListener = new ChapterTabClickListener(this);

    final com.obletec.bplusc.reader.book.chapter.ChapterCallback createChapterCallback() {
        return new CreateChapterCallback(this);
    }


    /**
     * A false argument shows the loading dialog first. reloadCurrentChapter passes true, so its
     * reload stays silent. The online loader gets createChapterCallback, while the offline variant
     * below needs pageCallback from setCallbacks.
     */
    private void startChapterLoad(boolean loadIfCached) {

        if (!loadIfCached) {
            showLoading();
        }
        currentChapterLoader = new com.obletec.bplusc.reader.book.chapter.ChapterLoader(context,
                contentId, createChapterCallback());
    }

    private void startChapterLoadWithCache(boolean loadIfCached) {
        if (!loadIfCached) {
            showLoading();
        }
        currentChapterLoader = new com.obletec.bplusc.reader.book.chapter.ChapterLoader(context,
                contentId, pageCallback, new RefreshChapterCallback(this));
    }


    /** Bookmark tab click listener */
    private OnClickListener markBtnClickListener = new BookmarkTabClickListener(this);

    /** Booknote tab click listener */
    private OnClickListener booknoteBtnClickListener = new BookNoteTabClickListener(this);

    /** Bookmark item click listener */
    protected AdapterView.OnItemClickListener bookmarkItemClickListener = new BookmarkItemClickListener(this);

    /** Booknote item click listener */
    protected AdapterView.OnItemClickListener booknoteItemClickListener = new BookNoteItemClickListener(this);

    /** Book note long click listener */
    protected AdapterView.OnItemLongClickListener bookNoteLongClickListener = new BookNoteLongClickListener(this);

    /** Page change listener */
    com.obletec.bplusc.reader.widget.PageChangeListener pageChangeListener = new ChapterPageChangeListener(this);

    /** Login listener */
    com.obletec.bplusc.login.LoginCallback2 loginListener = new LoginListener(this);

    //================================================util==============================================================

    protected void bindChapterList() {
        // The book info is set before the chapter list, and the footer is hidden first. The last
        // argument marks a local-fascicle source.
        chapterListLayout.setBottomVisible(false);
        if (chapterListRsp != null) {
            chapterListLayout.setBookInfo(
                    contentType, contentId,
                    bigLogoUrl, authorName, bookName);

            chapterListLayout.setChapterList(chapterListRsp, isOnline, isFinished, contentSource == ContentSource.LOCAL_FASCICLE);
        }
        updatePageIndicator();
    }

    /**
     * Chooses the panel's button mode from the current orientation. The panel is checked for null
     * because release() drops it.
     */
    protected void updatePageOrientation() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (totalPages > 1) {

            }
            if (chapterPageView != null) {
                chapterPageView.showButtons(2);
            }
        }
        else {
            if (totalPages > 1) {

            }
            if (chapterPageView != null) {
                chapterPageView.showButtons(1);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updatePageOrientation();
    }

    /**
     * footerAdded makes sure the notes list gets its footer view only once for the life of this
     * view.
     */
    void addBookNoteFooter() {
        if (!footerAdded) {
            LayoutInflater inflater = LayoutInflater.from(context);
            LinearLayout footer = (LinearLayout) inflater.inflate(
                    com.norvovik.client.R.layout.book_chapterlist_and_mark_item_height, null);
            booknoteList.addFooterView(footer);
            footerAdded = true;
        }
    }



    private int toInt(String str) {
        return Integer.parseInt(str);
    }


    /**
     * Show loading
     */
    protected void showLoading() {
        // The dialog is created on first use, and a dialog that is already showing is left alone,
        // so repeated calls do not stack dialogs.
        if (loadingDialog == null) {
            loadingDialog = new com.obletec.bplusc.view.LoadingDialog(context, false, false);
            loadingDialog.setCallback(new LoadingCallback(this));
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.showDialog();
        }
    }

    /**
     * Hide loading
     */
    protected void hideLoading() {
        // After a dismiss the dialog is thrown away, so the next showLoading builds a new one. If
        // dismissing throws IllegalArgumentException, the error is logged and the field keeps its
        // old dialog.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss2();
                loadingDialog.setCallback((com.obletec.bplusc.view.CancelableTask) null);
                loadingDialog.release();
                loadingDialog = null;
            } catch (IllegalArgumentException e) {
                Logger.error(logTag, "IllegalArgumentException" + e.toString());
            }
        }
    }

    /**
     * Updates page view
     */
    protected void updatePageIndicator() {
        // Sets the previous and next buttons from the page number. A page of 1 or less gives
        // (false, true), the last page gives (true, false), and anything else gives (true, true).
        // With chapterPage 1 and totalPages 1, the first case applies. The bookmark tab is left
        // unchanged.
        if (chapterPageView != null) {
            if (currentTab == TAB_CHAPTER) {

                if (chapterPage <= 1) {
                    chapterPageView.setButtonsEnabled (false, true);
                }
                else if (chapterPage == totalPages) {
                    chapterPageView.setButtonsEnabled (true, false);
                }
                else {
                    chapterPageView.setButtonsEnabled (true, true);
                }

            }
            else if (currentTab == TAB_BOOKNOTE) {
                if (booknotePage <= 1) {
                    chapterPageView.setButtonsEnabled (false, true);
                }
                else if (booknotePage == totalPages) {
                    chapterPageView.setButtonsEnabled (true, false);
                }
                else {
                    chapterPageView.setButtonsEnabled (true, true);
                }
            }
        }
    }

    /**
     * pageCallback is read only by the offline loader in startChapterLoadWithCache.
     */
    public void setCallbacks(BookDownloader callback, ContentSource source) {
        pageCallback = callback;
        contentSource = source;
    }

    protected void login() {

        com.obletec.bplusc.login.LoginHelper.checkLogin(context, new LoginHelperCallback(this));
    }

    /**
     * Show bookmark empty
     */
    protected void showBookmarkEmpty() {
        // Passes 2 instead of 1 to BitmapUtil when the screen is narrower than 480 pixels. If
        // memory runs out, any partial bitmap is recycled and nothing is shown; other exceptions
        // are printed. The image is shown only if a bitmap was decoded.
        if (bookmarkBitmap == null || bookmarkBitmap.isRecycled()) {
            try {
                if (AppConfig.getScreenWidth() < 480) {
                    bookmarkBitmap = BitmapUtil.decodeResource(com.norvovik.client.R.drawable.book_night_nobookmark, 2, true, true);
                }
                else {
                    bookmarkBitmap = BitmapUtil.decodeResource(com.norvovik.client.R.drawable.book_night_nobookmark, 1, true, true);
                }
            } catch (OutOfMemoryError e) {
                if (bookmarkBitmap != null && !bookmarkBitmap.isRecycled()) {
                    bookmarkBitmap.recycle();
                }
                bookmarkBitmap = null;
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (bookmarkBitmap != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) LayoutParams.FILL_PARENT, (int) LayoutParams.FILL_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            bookmarkFlag.setLayoutParams(params);
            bookmarkFlag.setImageBitmap(bookmarkBitmap);
            bookmarkFlag.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hide bookmark empty
     */
    protected void hideBookmarkEmpty() {
        // The bitmap is taken off the view before it is recycled, so the ImageView never draws a
        // recycled bitmap.
        bookmarkFlag.setImageBitmap(null);
        if (bookmarkBitmap != null && !bookmarkBitmap.isRecycled()) {
            bookmarkBitmap.recycle();
            bookmarkBitmap = null;
        }
        bookmarkFlag.setVisibility(View.GONE);
    }

    /**
     * Show book note empty
     */
    protected void showBookNoteEmpty() {

        if (booknoteBitmap == null || booknoteBitmap.isRecycled()) {
            try {
                if (AppConfig.getScreenWidth() < 480) {
                    booknoteBitmap = BitmapUtil.decodeResource(com.norvovik.client.R.drawable.night_nobooknote, 2, true, true);
                }
                else {
                    booknoteBitmap = BitmapUtil.decodeResource(com.norvovik.client.R.drawable.night_nobooknote, 1, true, true);
                }
            } catch (OutOfMemoryError e) {
                if (booknoteBitmap != null && !booknoteBitmap.isRecycled()) {
                    booknoteBitmap.recycle();
                }
                booknoteBitmap = null;
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (booknoteBitmap != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) LayoutParams.FILL_PARENT, (int) LayoutParams.FILL_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            booknoteFlag.setLayoutParams(params);
            booknoteFlag.setImageBitmap(booknoteBitmap);
            booknoteFlag.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hide book note empty
     */
    protected void hideBookNoteEmpty() {
        booknoteFlag.setImageBitmap(null);
        if (booknoteBitmap != null && !booknoteBitmap.isRecycled()) {
            booknoteBitmap.recycle();
            booknoteBitmap = null;
        }
        booknoteFlag.setVisibility(View.GONE);
    }

    /**
     * A loaded preload for the same book becomes the current loader and its list is sent as a "0"
     * chapter result. An idle preload, or one for another book, is cancelled. Either way a new
     * preload is then created if none is left.
     */
    public void loadChapterInBackground() {
        // 利用现有的参数加载本篇章
        if (pendingChapterLoader != null
                && contentId != null
                && contentId.equalsIgnoreCase(
                        pendingChapterLoader.getContentId())) {
            if (pendingChapterLoader.isLoaded()) {
                currentChapterLoader = pendingChapterLoader;
                handleResult("0", 67,
                        pendingChapterLoader.getChapterList());
                pendingChapterLoader = null;

                if (chapterListLayout != null) {
                    // Reset footer
                    chapterListLayout.setFooterState(-1);
                }
            }
            else if (!pendingChapterLoader.isLoading()) {
                pendingChapterLoader.cancel();
                pendingChapterLoader = null;
            }
        }
        else if (pendingChapterLoader != null) {

            pendingChapterLoader.cancel();
            pendingChapterLoader = null;
        }

        // 加载下一篇章
        if (pendingChapterLoader == null) {
            pendingChapterLoader = new com.obletec.bplusc.reader.book.chapter.ChapterLoader(
                    context, contentId, new PreloadChapterCallback(this));
        }
    }

    /**
     * Retry on pull up
     */
	public void onChapterRetry() {
        // With no network, or offline, or with no loader, the footer is reset to -1. Otherwise the
        // next page is requested only when some but not all chapters have loaded.
        if (!NetworkManager.getInstance().isNetworkAvailable()) {
            Toast.makeText(
                    context,
                    com.norvovik.client.R.string.network_error_hint,
                    Toast.LENGTH_SHORT).show();
            chapterListLayout.setFooterState(-1);
        }
        else if (!isOnline || currentChapterLoader == null) {
            chapterListLayout.setFooterState(-1);
        }
        else {
            if (currentChapterLoader.isLoaded()
                    && !currentChapterLoader.isAllLoaded()) {
                currentChapterLoader.loadNextPage(true);
            }
        }
    }

    public boolean isOpened() {
        return dataReady;
    }

    /** True once the chapters of the current book have been loaded. */
    public boolean isLoaded() {
        return currentChapterLoader != null && currentChapterLoader.isLoaded();
    }

    /** True when the notes or bookmarks changed while the list was not shown. */
    public boolean isRefreshPending() {
        return needsRefresh == 1;
    }

    /** Shows the current tab's data again. */
    public void refresh() {
        // The refresh flag is cleared first. The chapter tab reloads, the bookmark tab rereads the
        // reader's bookmarks, and the notes tab goes through the login check.
        needsRefresh = 0;
        switch (currentTab) {
            case 0:
                loadChapterContent();
                break;
            case 1:
                refreshBookmarks();
                break;
            case 2:
                login();
                break;
            default:
                break;
        }
    }

    protected void reportEvent(String path_name, String source) {
        AnalyticsTracker.getInstance().trackEvent(context, path_name, source);
    }

    /**
     * Notes are read from BookReader.getInstance(), so a reader instance must exist. The error is
     * passed on as a note result, status 91.
     */
    public void refreshBookNotes(String error) {

        if (currentTab == TAB_BOOKNOTE) {

            bookNoteData = BookReader.getInstance()
            .getBookNotes();

            needsRefresh = 1;

            if (bookNoteAdapter != null) {
                bookNoteAdapter.setNotes(bookNoteData);
                bookNoteAdapter.notifyDataSetChanged();
            }
            handleResult(error, 91, null);
        }
    }

    //==============================booknote======================================================

    /**
     * Booknote operation listener
     * 批注操作监听
     */
    private com.obletec.bplusc.reader.book.booknote.BookNoteListener bookNoteListener = new ChapterBookNoteListener(this);

    /**
     * Book note
     * 批注
     */
    protected BookNote currentNote;

    /**
     * Booknote operate dialog
     */
    protected BookNoteOperateDialog noteDialog;

    /** Show note dialog */
    void showNoteDialog(BookNote note) {
        // One dialog is created and reused for every note.
        if (noteDialog == null) {
            noteDialog = new BookNoteOperateDialog(context, bookNoteListener);
        }
        noteDialog.showForNote(note);

    }

    /** Send delete user note request */
    void sendDeleteNoteRequest(int noteType, String contentId,
            String noteContentId) {
        // Each call builds a new presenter and replaces the field. Its reply reaches
        // messageHandler, and the note to remove on success is currentNote.
        Bundle bundle = new Bundle();
        bundle.putInt("type", noteType);
        bundle.putString("contentId", contentId);
        bundle.putString("noteId", noteContentId);

        noteDeletePresenter = new com.obletec.bplusc.presenter.NoteDeletePresenter(context, messageHandler);
        noteDeletePresenter.sendRequest(bundle);

        Logger.error("", "sendGetDeleteUserNoteRequest");
    }


    /**
     * Keeps a loader for the same book only while it is loaded or loading; any other loader is
     * cancelled. Returns true when no loader is left.
     */
    public boolean clearCurrentChapter() {
        // 判断当前篇章载入状态
        if (currentChapterLoader != null
                && contentId != null
                && contentId.equalsIgnoreCase(
                        currentChapterLoader.getContentId())) {
            if (currentChapterLoader.isLoaded()
                    || currentChapterLoader.isLoading()) {

            }
            else {
                currentChapterLoader.cancel();
                currentChapterLoader = null;
            }
        }
        else if (currentChapterLoader != null) {

            currentChapterLoader.cancel();
            currentChapterLoader = null;
        }

        return currentChapterLoader == null;
    }

    /**
     * For the same book, a loaded list is sent again as a "0" chapter result, a load in progress
     * shows the dialog and is left to finish, and an idle loader is replaced. When no loader
     * remains, offline books load through the cache variant and online books load directly.
     */
    final void loadChapterContent() {
        // 判断当前篇章载入状态
        if (currentChapterLoader != null && contentId != null
                && contentId.equalsIgnoreCase(currentChapterLoader.getContentId())) {
            if (currentChapterLoader.isLoaded()) {
                handleResult("0", 67,
                        currentChapterLoader.getChapterList());
            }
            else if (currentChapterLoader.isLoading()) {
                showLoading();
            }
            else {

                currentChapterLoader.cancel();
                currentChapterLoader = null;
            }
        }
        else if (currentChapterLoader != null) {
            currentChapterLoader.cancel();
            currentChapterLoader = null;
        }

        if (currentChapterLoader == null) {
            if (!isOnline) {
                startChapterLoadWithCache(false);
            }
            else {
                startChapterLoad (false);
            }
        }
    }

    /**
     * Works like loadChapterContent, but never sends the cached list again and starts any new load
     * without the loading dialog.
     */
    public void reloadCurrentChapter() {
        // 判断当前篇章载入状态
        if (currentChapterLoader != null && contentId != null
                && contentId.equalsIgnoreCase(currentChapterLoader.getContentId())) {
            if (currentChapterLoader.isLoaded()
                    || currentChapterLoader.isLoading()) {

            }
            else {
                currentChapterLoader.cancel();
                currentChapterLoader = null;
            }
        }
        else if (currentChapterLoader != null) {

            currentChapterLoader.cancel();
            currentChapterLoader = null;
        }

        if (currentChapterLoader == null) {
            // 需要加载
            if (!isOnline) {
                startChapterLoadWithCache(true);
            }
            else {
                startChapterLoad(true);
            }
        }
    }

}
