package com.obletec.bplusc.reader.book;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.stat.StatReporter;
import com.obletec.stat.callback.StatCallback;
import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.preset.PresetFullBookDialog;
import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.download.BookDownloader;
import com.obletec.bplusc.plugin.TtsPluginManager;
import com.obletec.bplusc.presenter.UrlRequestPresenter;
import com.obletec.bplusc.presenter.model.AddUserBookMarkRsp;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.reader.ChapterCache;
import com.obletec.bplusc.reader.ChapterListViewBook;
import com.obletec.bplusc.reader.HeadSetPlugListenner;
import com.obletec.bplusc.reader.ReaderAction;
import com.obletec.bplusc.reader.ReaderCallback;
import com.obletec.bplusc.reader.ScrollLayout;
import com.obletec.bplusc.reader.TTSMoreView;
import com.obletec.bplusc.reader.book.booknote.BookNote;
import com.obletec.bplusc.reader.book.booknote.BookNoteLoader;
import com.obletec.bplusc.reader.listeningbook.SleepTimer;
import com.obletec.bplusc.reader.page.ReaderPage;
import com.obletec.bplusc.reader.recentlyread.RecentlyReadManager;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.BookOpenAnimation;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StorageUtil;
import com.iflytek.cloud.SpeechUtility;
import com.neusoft.html.layout.nodes.MebPageEntry;
import com.neusoft.html.view.annotion.BookNoteAnnotation;
import com.neusoft.reader.ui.pageflip.PageFlipManager;
import com.neusoft.reader.ui.pageflip.PageFlipType;
import com.neusoft.reader.ui.pageflip.PageFlipWidget;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

public class BookReader extends CMActivity implements View.OnClickListener,
        ReaderCallback {
    public static BookReader instance = null;

    public static String contentId = null;

    public static int pageIndex2 = 0;

    public static int sCurrentChapter = 0;

    String bookAuthor;

    ReaderPage currentPage;

    BookLoader cacheLoader;

    int pageIndex;

    int chapterIndex;

    private int errorFlag;

    TTSMoreView ttsMoreView;

    boolean hasPendingLoad;

    int pageCount;

    DisplayMetrics displayMetrics;

    PageFlipWidget pageFlipWidget;
    ContentDisplayView contentDisplayView;

    Context context;

    private DownloadData bookDbHelper;

    float brightnessValue;
    float paragraphSpacing;
    float brightnessLevel;
    float horizontalSpace;

    int fontColorDay;
    int backgroundColorDay;
    int fontColorNight;
    int backgroundColorNight;
    int themeIndex;
    private int systemBrightness;
    private int fontSizeLevel;

    private AddUserBookMarkRsp bookmarkRsp;

    ScrollLayout readerBottomBar;
    ChapterListViewBook chapterListView;

    boolean finished;

    private RecentlyReadManager recentReadManager;

    private HeadSetPlugListenner headSetListener;
    private SleepTimer listeningBookHelper;
    private long startTime;
    ReaderAction currentPageModel;

    private int[] bookshelfLocation;
    private boolean fromBookshelfFlag;

    ReaderProgressView progressView;

    ReaderDialog firstChapterDialog;

    boolean isNightMode;

    private ReaderPopupMenu noteManager;

    private BookNoteLoader bookNoteManager;

    List bookNotes;

    BookNote bookNote;

    boolean bookNoteShown;

    boolean ttsStopped;

    private Properties readerProperties;
    private File cacheFile;

    public ReaderToolsBar toolsBar;

    ToolsBarView bookStoreToolsBar;

    private boolean chapterLoading = false;
    private boolean downloadFlag = false;
    private boolean hasSubscribeChapter = false;
    private String subscribePrice = null;

    public boolean autoPlay = false;

    protected Thread loadThread = null;
    private String cachedCoverPath = null;

    LinkedList pendingChapterIds = new LinkedList();

    Hashtable pageCache = new Hashtable();

    private BookDownloader chapterRequester = null;
    boolean hasSubscribed = false;

    String logTag = "BookReader";

    private int chapterNumber;

    boolean isLastPage;

    private boolean adjustStatus;

    ReaderAction locVoiceDialog;
    ReaderAction lastButton;

    boolean bookmarkInitDone;

    Handler mainHandler;

    Intent launchIntent;
    boolean chapterListReady;

    PageFlipType flipDirection;

    private boolean isSyncing;

    boolean isFirstPage;

    List layoutList;

    ReaderProgressListener pageChangeListener;

    GestureDetector.OnGestureListener gestureListener;

    private Handler delayHandler;
    boolean isAppInBackground;
    Handler bookHandler;

    boolean isTtsSetup;
    private String lastChapterId;
    private String lastChapterNum;

    // Only pre-set books ("pre_" tag) yield a download record here
    private DownloadData getPresetDownloadData() {
        if (bookDbHelper != null) {
            bookDbHelper = BookDatabase.getInstance().getDownloadData(contentId);
            String tag = bookDbHelper.sourceTag;
            if (tag != null && tag.contains("pre_")) {
                return bookDbHelper;
            }
        }
        return null;
    }

    public void switchTtsVoice(String voiceCode) {
        // The TTS menu is built on first use, before the panel update and voice selection. Codes
        // other than the two listed leave the voice unchanged.
        if (ttsMoreView == null && !hasPendingLoad) {
            showTtsMenu(false);
        }
        updateTtsPanel(false);
        if ("0401".equals(voiceCode)) {
            selectTtsVoice(ReaderAction.LOC_VOICE_MALE);
        } else if ("0402".equals(voiceCode)) {
            selectTtsVoice(ReaderAction.LOC_VOICE_FEMALE);
        }
    }

    final void showFirstChapterDialog() {
        // The dialog is built once and reused; later calls only show it if it is hidden.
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
            // Touching outside does not dismiss it; the user has to pick confirm or cancel.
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
        if (chapterRequester != null) {
            Intent intent = getIntent();
            // Chapter number 0 is passed with the requester's chapter id, and the intent goes
            // through onNewIntent. That reloads this activity in place and does not start a new
            // one.
            intent.putExtra("CHAPTER_ID_TAG", chapterRequester.getChapterId());
            intent.putExtra("CHAPTER_NUM_TAG", 0);
            onNewIntent(intent);
        }
    }

    public boolean isChapterListClosed() {
        // With no chapter list view it counts as closed. Otherwise the static
        // ChapterListViewBook.isClosed is used.
        return chapterListView != null ? ChapterListViewBook.isClosed : true;
    }

    public boolean isBottomBarExpanded() {
        return readerBottomBar != null && !readerBottomBar.isCollapsed();
    }

    private void showProgressPanel(ReaderAction act) {
        if (!finished && mainHandler != null) {
            if (progressView == null) {
                progressView = new ReaderProgressView(context);
                progressView.onSizeChanged(displayMetrics.widthPixels,
                        displayMetrics.density);
                progressView.setProgressCallback(pageChangeListener);
            }

            isNightMode = false;
            // The panel state is reset only when it is hidden or showing another mode. Reopening
            // the same mode keeps its current state.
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
        DownloadData data = BookDatabase.getInstance().getBookData(contentId);
        // The dialog opens only for records whose extra info has the "isPreSetBook=1" flag;
        // otherwise a toast is shown.
        if (data != null && data.extraInfo.contains("isPreSetBook=1")) {
            PresetFullBookDialog.newInstance(data).showDialog(
                    getSupportFragmentManager(), "preset");
        } else {
            Toast.makeText(this,
                    com.norvovik.client.R.string.preset_book_full_downloaded,
                    Toast.LENGTH_SHORT).show();
        }
    }

    public void loadBookNotes() {
        // Any loader still running is cancelled before a new one starts, so only the newest load
        // delivers notes.
        if (bookNoteManager != null) {
            bookNoteManager.cancel();
            bookNoteManager = null;
        }
        bookNoteShown = true;
        isFirstPage = false;
        bookNoteManager = new BookNoteLoader(this, contentId,
                new BookNoteLoadCallback(this));
    }

    /**
     * A page with no layout entry is skipped; there is nowhere to attach annotations.
     */
    private void fillPageNotes(ReaderPage page, List book) {
        if (page == null || page.getPageEntry() == null) {
            return;
        }
        MebPageEntry layoutInfo = page.getPageEntry();
        this.fillEntryNotes(layoutInfo, book);
    }

    private void fillEntryNotes(MebPageEntry layoutInfo, List bookNotes2) {
        layoutInfo.clearExtraAnnotations();
        if (bookNotes2 != null) {
            String fileName = layoutInfo.getChapterId();
            // The page's start offset and its end (offset plus content length) are mapped with
            // transformOffset(..., true). That puts them in the same coordinate space as the note
            // begin and end stored in BookNote.
            int trPos = layoutInfo.transformOffset(layoutInfo.getOffset(), true);
            int trEnd = layoutInfo.transformOffset(
                    (layoutInfo.getContentLength() + trPos), true);
            Iterator iterV = bookNotes2.iterator();
            while (iterV.hasNext()) {
                final BookNote note = (BookNote) iterV.next();
                // Chapter ids are compared ignoring case. Notes without a chapter id never show on
                // any page.
                if (note.getChapterId() == null
                        || !note.getChapterId().equalsIgnoreCase(fileName)) {
                    continue;
                }

                int bs = note.getBegin();
                int be = note.getEnd();
                // This is a half-open overlap test: a note ending exactly at the page start, or
                // starting exactly at its end, is skipped. Matching notes are mapped back with
                // transformOffset(..., false) into page coordinates for the annotation.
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
        // The page is marked as filled even when bookNotes2 is null. Old annotations were already
        // cleared above, so a null list leaves the page with none.
        layoutInfo.setHasFillExtraAnt(true);
    }

    public boolean isBookNotesLoaded() {
        return bookNoteShown;
    }

    /**
     * Overlap is half-open, the same test fillEntryNotes uses. A null chapterId matches nothing.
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
    private BookNote mergeBookNote(String chapterID, int noteBegin, int noteEnd,
            String noteOriginal, String noteContent) {
        BookNote bookNote = null;
        List bookNotesList = null;
        if (bookNotes != null && bookNotes.size() > 0) {
            // Only notes in the same chapter whose range overlaps [noteBegin, noteEnd) are merge
            // candidates. A null result means nothing overlaps, and the new note is then built
            // from the selection alone.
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

                    // The merged range grows to cover every non-deleted overlapping note. start is
                    // the note that pushed the left edge out and end is the one that pushed the
                    // right edge out; either stays null if the selection already covered that
                    // side.
                    int b = note.getBegin();
                    int e = note.getEnd();
                    if (b < noteBegin) {
                        noteBegin = b;
                        start = note;
                    }
                    // When this note ends inside the selection, e is set to noteEnd so the
                    // assignment below never shrinks the right edge. For example, selection 10..50
                    // and a note at 20..40 keep noteEnd at 50.
                    if (e > noteEnd) {
                        end = note;
                    } else {
                        e = noteEnd;
                    }

                    // Older note texts are appended in list order. The new text is put in front
                    // after the loop, so the user's latest text comes first.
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
                // The merged quote is stitched from the edge notes' quotes plus the displayed text
                // between them. When start and end are different notes that touch or overlap,
                // noteOriginal stays as passed in.
                if (start != null && end != null) {
                    if (start == end) {
                        noteOriginal = start.getQuote();
                    } else {
                        if (start.getEnd() < end.getBegin()) {
                            noteOriginal = start.getQuote()
                                    + contentDisplayView.getText(start.getEnd(), end.getBegin())
                                    + end.getQuote();
                        }
                    }
                } else if (start != null && end == null) {
                    noteOriginal = start.getQuote()
                            + contentDisplayView.getText(start.getEnd(), noteEnd);
                } else if (start == null && end != null) {
                    noteOriginal = contentDisplayView.getText(noteBegin, end.getBegin())
                            + end.getQuote();
                } else {
                    noteOriginal = bookAuthor;
                }

            }
        }
        // Quote and content over 256 characters are cut with substring(0, 255), so they keep their
        // first 255 characters.
        int maxOrigLen = 256;
        if ((noteOriginal != null) && (noteOriginal.length() > maxOrigLen)) {
            noteOriginal = noteOriginal.substring(0, maxOrigLen - 1);
        }

        int maxContentLen = 256;
        if ((noteContent != null) && (noteContent.length() > maxContentLen)) {
            noteContent = noteContent.substring(0, maxContentLen - 1);
        }

        // bookNotesList is passed to the new note so it knows which existing notes it absorbs. It
        // is null when nothing overlapped.
        bookNote = new BookNote(contentId, chapterID, noteBegin, noteEnd, noteOriginal,
                noteContent, bookNotesList);
        return bookNote;
    }

    public void removeBookNote(BookNote note) {
        if (bookNotes != null && note != null) {
            if (bookNotes != null && bookNotes.contains(note)) {
                bookNotes.remove(note);
                refreshNoteViews();
                // isFirstPage is what isBookNotesChanged() reports. Setting it here and in
                // addBookNote tells callers the note set changed.
                isFirstPage = true;
                if (chapterListView != null) {
                    chapterListView.refreshBookNotes("0");
                }
            }

        }
    }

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

            if (!bookNotes.contains(note)) {
                // New notes go to the front, so the list is ordered newest first. A note already
                // in the list (by equals) is ignored.
                bookNotes.add(0, note);
                refreshNoteViews();
                isFirstPage = true;
                if (chapterListView != null) {
                    chapterListView.refreshBookNotes("0");
                }
            }
        }
    }

    public void updateBookNote(String noteID, String quote, String content) {
        if (noteID != null && bookNotes != null) {
            if (bookNotes == null) {
                bookNotes = new ArrayList();
            }

            Iterator iter = bookNotes.iterator();
            while (iter.hasNext()) {
                // Matching ignores case. The note is updated in place, then moved to the front of
                // the list.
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
                    // The list was changed through remove/add while its iterator was open. Leaving
                    // the loop right away keeps the iterator from being used after that change.
                    break;
                }
            }
        }
    }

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

    final void refreshNoteViews() {
        // The loader cache is cleared first so pages built later pick up the new notes and not
        // stale annotated copies.
        if (cacheLoader != null) {
            cacheLoader.clearCache();
        }

        fillPageNotes(currentPage, bookNotes);
        if (PageFlipManager.getInstance() != null) {
            // When no flip is running, the current page is redrawn and the next page refilled.
            // During a flip, the page in flipDirection is redrawn and the current page's notes are
            // refreshed separately, so both visible halves match.
            if (pageFlipWidget == null || pageFlipWidget.isFlipFinished()) {
                contentDisplayView.updatePage(
                        PageFlipManager.getInstance().getPage(PageFlipType.CUR_PAGE), true);
                fillNextPage(true);
            } else {
                contentDisplayView.updatePage(
                        PageFlipManager.getInstance().getPage(flipDirection), true);
                ReaderPage curPage = (ReaderPage) PageFlipManager.getInstance()
                        .getPage(PageFlipType.CUR_PAGE).getData();
                fillPageNotes(curPage, bookNotes);
                contentDisplayView.updatePageNotes(PageFlipManager.getInstance()
                        .getPage(PageFlipType.CUR_PAGE), curPage, true);
            }
        }

        // The view is refreshed once at the end, after all the page updates above.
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

    final void checkLayoutChanged() {
        if (readerBottomBar != null) {
            // In this method pageIndex and chapterIndex hold the last known width and height of
            // readerBottomBar.
            final int oldWidth = pageIndex;
            final int oldHeight = chapterIndex;
            Logger.d(logTag, "zxc height = " + readerBottomBar.getHeight()
                    + " old = " + oldHeight);
            int newHeight = readerBottomBar.getHeight();
            int newWidth = readerBottomBar.getWidth();
            boolean changed = (oldWidth != newWidth || oldHeight != newHeight);
            if (changed) {
                // A running flip is aborted before the page size changes, so it never finishes
                // against the old dimensions.
                if (pageFlipWidget != null) {
                    pageFlipWidget.abortFlip();
                }
                // isAppInBackground stays true until resetAfterLayoutChange runs. If a flip was
                // still running, or bookmarks were not yet initialised, the relayout is left for
                // later.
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
                // The flip regions are rebuilt for the new size. 0.167f is passed as the ratio.
                updateFlipRects(0.167f);
                if (contentDisplayView != null) {
                    contentDisplayView.resize(pageIndex, chapterIndex);
                }
                if (bookmarkInitDone && pageFlipWidget != null
                        && pageFlipWidget.isFlipFinished()) {
                    resetAfterLayoutChange();
                }
            }
        }
    }

    final void resetAfterLayoutChange() {
        if (!finished) {
            isAppInBackground = false;
            if (bookmarkInitDone) {
                if (pageCache != null) {
                    // Cached pages were laid out for the old size, so they are dropped before the
                    // chapter is laid out again.
                    pageCache.clear();
                }
                relayoutChapter();
            }
        }
    }

    public void exitTts() {
        if (hasPendingLoad) {
            stopTts();
            ttsStopped = true;
        }
    }

    public boolean requestUrl(String url) {
        boolean b = false;
        if (layoutList == null) {
            layoutList = new ArrayList();
        }

        // Each URL is requested only once per activity. A repeat returns false and sends nothing.
        if (!layoutList.contains(url)) {
            layoutList.add(url);
            UrlRequestPresenter httpService = new UrlRequestPresenter(
                    this, bookHandler, url);
            Bundle reqParams = new Bundle();
            reqParams.putString("url", url);
            httpService.sendRequest(reqParams);
            b = true;
        }
        return b;
    }

    private void prepareTts(boolean prev) {
        bindReader();
        // On the first TTS use the flag is cleared and saved before anything is shown, so the
        // intro dialog appears once. The menu opens directly only when the plugin is already
        // installed.
        if (AppSettings.isTtsFirstRead()) {
            AppSettings.setTtsFirstRead(false);
            AppSettings.save();
            if (TtsPluginManager.isPluginInstalled()) {
                showTtsMenu(prev);
            } else {
                toolsBar.hidePanel();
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

    public static BookReader getInstance() {
        return instance;
    }

    public boolean isFinished() {
        return finished;
    }

    private void startHeadsetListener() {
        headSetListener = new HeadSetPlugListenner(context, new HeadsetPlugCallback(this));
    }

    private void stopHeadsetListener() {
        // The listener is unregistered and set to null, so calling this twice does nothing the
        // second time.
        if (headSetListener != null) {
            headSetListener.unregister();
            headSetListener = null;
        }
    }

    public void resetAutoOffTimer() {
        if (delayHandler != null) {
            // Any pending message 3 is dropped before a new one is queued, so repeated calls push
            // it back by 15 seconds (15000 ms) and never stack.
            delayHandler.removeMessages(3);
            delayHandler.sendEmptyMessageDelayed(3, 15000L);
        }
    }

    private boolean readChapterFromDownloadCache(String bkId, String sourceId, String itemId) {
        boolean hit = false;
        Logger.d(logTag, "zxc readChapterFromDownloadCache() contentId = "
                + sourceId + " chapterId = " + itemId);
        // On a hit, the cached chapter goes through the same result handler as a network reply,
        // with code "0" and type 14.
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
        // The close animation runs only when the book was opened from the bookshelf and the item's
        // location is known.
        if (fromBookshelfFlag && bookshelfLocation != null) {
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
    private void setSleepTimer(ReaderAction timerModel) {
        // Picking the timer that is already active turns it off, so each option works as a toggle.
        if ((this.currentPageModel != null)
                && (this.currentPageModel == timerModel)) {
            stopTimer();
            return;
        } else {
            switch (timerModel) {
            // Durations are in milliseconds. For example, TIMER30 is 30 * 60 * 1000 = 1,800,000
            // ms. Any other value keeps the previous startTime.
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
            listeningBookHelper.start(startTime);
        }
        // currentPageModel records the active timer; stopTimer resets it to null.
        this.currentPageModel = timerModel;
    }

    final void stopTimer() {
        if (listeningBookHelper != null) {
            listeningBookHelper.cancel();
        }
        if (ttsMoreView != null) {
            ttsMoreView.clearTimerHighlight();
        }
        currentPageModel = null;
    }

    final void markTtsPending() {
        // The flag is set only when TTS is pending and no subscription has happened.
        if (!isTtsSetup && hasPendingLoad) {
            if (hasSubscribed == false) {
                isTtsSetup = true;
            }
        }
    }

    final void saveTtsVoiceState() {
        // This runs only once after markTtsPending sets the flag. It records the current voice
        // name and pageCount as text.
        if (isTtsSetup) {
            isTtsSetup = false;
            String chapId = getVoiceName();
            String page = pageCount + "";
            if (lastChapterId != null && lastChapterId.equals(chapId)) {
            }
            lastChapterId = chapId;
            if (lastChapterNum != null && lastChapterNum.equals(page)) {
            }
            lastChapterNum = page;
        }
    }

    private void loadUpdateConfig() {
        if (readerProperties == null) {
            readerProperties = new Properties();
        }
        // The config path is built once and reused on later calls.
        if (cacheFile == null) {
            cacheFile = new File(StorageUtil.getRootPath()
                    + "/BookReaderClient/Books/_update.cfg");

        }
        // A missing file is created empty, so lookups in getUpdateConfigValue return null until
        // keys are written.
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
        // The file is read again on every lookup, so it reflects changes made on disk.
        loadUpdateConfig();
        return (String) readerProperties.get(key);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case com.norvovik.client.R.id.quit_alert_image_share:
            shareBook();
            break;
        default:
            break;
        }
    }

    private void reportReadDuration(long secondes) {
        HashMap parms = new HashMap();
        String packageName = AppConfig.getPackageName();
        String appName = AppConfig.getAppName();
        parms.put("packageName", packageName);
        parms.put("appName", appName);
        StatReporter.report(context, secondes, parms, createStatCallback());
    }

    public StatCallback createStatCallback() {
        return new ReadStatCallback(this);
    }

    final void openSmsWakeup() {
        Intent wakeup = new Intent(Intent.ACTION_VIEW);
        wakeup.setComponent(new ComponentName("com.ophone.reader.ui",
                "com.obletec.bplusc.reader.ui.mainscreen.SMS_wakeup"));
        wakeup.putExtra("is_from_single_book", true);
        startActivity(wakeup);
    }

}
