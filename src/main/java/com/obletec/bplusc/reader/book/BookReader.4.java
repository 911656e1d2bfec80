package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.download.BookDownloader;
import com.obletec.bplusc.content.model.BookMeta;
import com.obletec.bplusc.content.model.ChapterData;
import com.obletec.bplusc.content.model.PageEntry;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp_PageInfo;
import com.obletec.bplusc.reader.ChapterListViewBook;
import com.obletec.bplusc.reader.MoreView;
import com.obletec.bplusc.reader.ReaderAction;
import com.obletec.bplusc.reader.ReaderCallback;
import com.obletec.bplusc.reader.ReaderListener;
import com.obletec.bplusc.reader.TTSMoreView;
import com.obletec.bplusc.reader.TtsActionListener;
import com.obletec.bplusc.reader.TtsNotification;
import com.obletec.bplusc.reader.book.booknote.BookNoteManager;
import com.obletec.bplusc.reader.listeningbook.ListeningBookCallback;
import com.obletec.bplusc.reader.listeningbook.SleepTimer;
import com.obletec.bplusc.reader.page.ImagePage;
import com.obletec.bplusc.reader.page.ReaderPage;
import com.obletec.bplusc.settings.BrightnessSettings;
import com.obletec.bplusc.util.Logger;
import com.iflytek.cloud.SpeechSynthesizer;
import com.neusoft.html.HtmlViewer;
import com.neusoft.html.layout.nodes.MebPageEntry;
import com.neusoft.reader.ui.pageflip.PageFlipManager;
import com.neusoft.reader.ui.pageflip.PageFlipType;
import com.neusoft.reader.ui.pageflip.PageFlipWidget;
import com.norvovik.client.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

public class BookReader extends CMActivity implements View.OnClickListener, ReaderCallback {
    public static BookReader instance = null;
    public static String contentId = null;
    public static String bookName2 = null;
    public static String appTag = BookReader.sPackageName;
    private ChapterInfo2Rsp chapterInfo;
    ChapterInfo2Rsp currentChapter;
    ChapterInfo2Rsp cachedChapter;
    ChapterInfo2Rsp chapterBufferA;
    ChapterInfo2Rsp cachedRsp;
    ReaderPage currentPage;
    BookLoader cacheLoader;
    int pageIndex;
    float flipProgress;
    UserDefinedFormatView displayController;
    MoreView moreView;
    TTSMoreView ttsMoreView;
    boolean hasSubscribed;
    private int pageHeight;
    PageFlipWidget pageFlipWidget;
    ContentDisplayView contentDisplayView;
    PullAddBookMarkView bookmarkView;
    Context context;
    SpeechSynthesizer speechSynthesizer;
    ReaderBookmarkHelper readerPageHelper;
    private String validDownloadAttribute;
    int themeIndex;
    float brightnessValue;
    int backgroundColorNight;
    private int fontSize;
    ChapterListViewBook chapterListView;
    PagePosition bookInfoLoader;
    private SleepTimer listeningBookHelper;
    ReaderProgressView progressView;
    private ReaderPopupMenu popupMenu;
    private BookNoteManager bookNoteManager;
    List bookNotes;
    boolean isBookmarkAdded;
    public ReaderToolsBar toolsBar;
    ContentSource readerMode;
    private boolean isAutoScroll = false;
    private boolean chapterLoading = false;
    private boolean downloadFlag = false;
    public boolean autoPlay = false;
    protected Thread loadThread = null;
    String bigLogoUrl = null;
    String chargeMode = null;
    String downloadAttribute = "0";
    String bookDescription = null;
    private ChapterInfo2Rsp pendingChapterInfo = null;
    private ChapterInfo2Rsp lastChapter = null;
    private LinkedList requestQueue = new LinkedList<>();
    LinkedList pageQueue = new LinkedList<>();
    private LinkedList chapterQueue = new LinkedList<>();
    Hashtable pageCache = new Hashtable<>();
    private BookDownloader chapterRequester = null;
    private String catalogId = null;
    private String bookInfoStr = null;
    boolean ttsStopped = false;
    boolean firstLoad = false;
    boolean firstOpen = true;
    String logTag = "BookReader";
    String displayChapterId;
    // -2: 按字符偏移定位页，-1: 定位到最后一页
    int chapterOffset;
    int charOffset;
    // 1: 从页首定位，2: 从页尾定位
    int chapterPosition;
    private GestureDetector gestureDetector;
    private boolean touchEnabled;
    boolean isLoading;
    ReaderState readState;
    protected String bookId;
    ReaderAction pendingAction;
    ReaderAction lastButton;
    boolean hasFlipFinished;
    boolean bookmarkInitDone;
    private boolean hasCachedPage;
    private boolean isFontLoaded;
    private boolean checkCache;
    boolean hasPendingLoad;
    boolean pageDisplayed;
    boolean isTocVisible;
    Boolean speechFlag;
    PageFlipType flipDirection;
    private boolean isSyncing;
    private boolean isPreset;
    boolean pendingResume;
    private boolean resetLayout;
    private boolean timingOnlineLoad;
    private BookReaderFloatingManager floatingManager;
    boolean isSpeakingPending;
    private Handler handler;
    private ReaderListener menuListener;
    LoginCallback2 authCallback;
    TtsActionListener chapterLoader;
    boolean isAppInBackground;
    private ListeningBookCallback listenPlayer;

    /**
     * Maps the requested position onto a page of chapterInfo, makes that page the chapter's
     * current content, and hands it to the page composer. It does nothing while the reader is
     * stopped or still initialising, or before initPageComposer has created the loader.
     */
    private void parseContent() {
        if (readState != ReaderState.EStop && readState != ReaderState.EInit && cacheLoader != null) {
            // A chapterOffset of -2 means the page is located by the character offset. A negative
            // charOffset is clamped to 0 before the lookup, so getPageIndexByOffset never receives
            // a negative value.
            if (chapterOffset == -2) {
                charOffset = charOffset < 0 ? 0 : charOffset;
                chapterOffset = chapterInfo.getPageIndexByOffset(charOffset);
            } else if (chapterOffset == -1) {
                chapterOffset = chapterInfo.getPageCount() - 1;
                String str = chapterInfo.getChapterId() + "_" + chapterOffset;
                // On a cache hit, the stored position is replayed from the page start
                // (chapterPosition 1). On a miss, a charOffset of -1 asks the composer to lay out
                // backwards from the page end (chapterPosition 2).
                if (!pageCache.isEmpty() && pageCache.containsKey(str)) {
                    bookInfoLoader = (PagePosition) pageCache.get(str);
                    isSyncing = true;
                    charOffset = bookInfoLoader.getCharOffset();
                    chapterPosition = 1;
                } else {
                    chapterPosition = 2;
                    charOffset = -1;
                }
            } else if (charOffset == -1) {
                String str = chapterInfo.getChapterId() + "_" + chapterOffset;
                if (!pageCache.isEmpty() && pageCache.containsKey(str)) {
                    bookInfoLoader = (PagePosition) pageCache.get(str);
                    isSyncing = true;
                    charOffset = bookInfoLoader.getCharOffset();
                    chapterPosition = 1;
                }
            }
            // Before switching pages, the content currently loaded is written back into its own
            // slot, so the old page is not lost when the new page's content replaces it.
            if (chapterOffset != chapterInfo.currentPageIndex) {
                chapterInfo.setPageContent(chapterInfo.currentPageIndex, chapterInfo.getContent());
                chapterInfo.currentPageIndex = chapterOffset;
                chapterInfo.setContent(chapterInfo.getPageContent(chapterOffset));
            }
            // Remembers the previously displayed chapter as the neighbour it actually is, so
            // flipping back or forward can reuse it. An id that matches neither neighbour leaves
            // both references as they were.
            if (currentChapter != null) {
                if (currentChapter.getChapterId().equalsIgnoreCase(chapterInfo.getPrevChapterId())) {
                    lastChapter = currentChapter;
                    pendingChapterInfo = null;
                } else if (currentChapter.getChapterId().equalsIgnoreCase(chapterInfo.getNextChapterId())) {
                    pendingChapterInfo = currentChapter;
                    lastChapter = null;
                }
            }
            // An offset before the page start is pulled up to the start. For example, if page 3
            // starts at 4000 and charOffset is 3500, layout starts at 4000 and is anchored at the
            // top.
            if (charOffset == -1) {
                chapterPosition = 2;
            } else if (charOffset < chapterInfo.getPageStartOffset(chapterOffset)) {
                charOffset = chapterInfo.getPageStartOffset(chapterOffset);
                chapterPosition = 1;
            }
            if (cacheLoader != null) {
                // A cached PagePosition is only used when a real offset exists. Its layout offset
                // is passed with false, while a plain character offset is passed with true.
                // isSyncing is consumed here, so it applies to one load only.
                if (isSyncing) {
                    if (bookInfoLoader != null && charOffset != -1) {
                        cacheLoader.load(chapterInfo, bookInfoStr, chapterOffset, bookInfoLoader.getPageOffset(), false);
                    } else {
                        cacheLoader.load(chapterInfo, bookInfoStr, chapterOffset, charOffset, true);
                    }
                    isSyncing = false;
                } else {
                    cacheLoader.load(chapterInfo, bookInfoStr, chapterOffset, charOffset, resetLayout);
                    // resetLayout applies to this single load and is then cleared.
                    if (resetLayout) {
                        resetLayout = false;
                    }
                }
                if (chapterPosition == 1) {
                    currentPage = cacheLoader.getFirstPage();
                } else {
                    currentPage = cacheLoader.getLastPage();
                }
                // If composing produced no page and no flip has finished, the reader cannot show
                // anything. It reports a network or format error, depending on readerMode, and
                // then closes.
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
                    // Clearing displayChapterId marks the pending chapter request as satisfied.
                    displayChapterId = null;
                    onParsingStatusChanged(0);
                    updateDisplayedPage();
                    afterPageComposed();
                }
            }
        }
    }

    /**
     * Copies a downloaded chapter into the response. All page entries are merged into a single
     * page 0 whose length runs to the end of the last entry. For example, if the last entry starts
     * at 9000 with length 1200, the length is 10200, and that value is also the total length.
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
        // Without page entries, no page info or total length is set, but the chapter is still
        // marked as loaded. An entry list that is present but empty is treated the same way.
        if (chData.pages != null && chData.pages.size() > 0) {
            chData.pageCount = chData.pages.size();
            ArrayList arrayList = new ArrayList<>();
            PageEntry lastEntry = (PageEntry) chData.pages.get(chData.pages.size() - 1);
            ChapterInfo2Rsp_PageInfo pageInfo = new ChapterInfo2Rsp_PageInfo();
            pageInfo.setStartOffset(0);
            pageInfo.setLength(lastEntry.startOffset + lastEntry.length);
            pageInfo.setPageIndex(0);
            // The base URL keeps everything up to and including the last '/' of the first entry's
            // URL, so relative resources resolve against that directory. A URL with no '/' gives
            // an empty base.
            String baseUrl = ((PageEntry) chData.pages.elementAt(0)).url;
            pageInfo.setBaseUrl(baseUrl.substring(0, baseUrl.lastIndexOf("/") + 1));
            pageInfo.setContent(response.getContent());
            // Set only once, and only when the saved charOffset falls inside the merged page
            // range.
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
     * Resolves the special offsets (-2 and -1) first. It then either composes from data already
     * held for that page, requests the missing page when a chapter is displayed, or closes the
     * reader with a network error.
     */
    private void sinkOnlineData() {
        if (chapterOffset == -2) {
            chapterPosition = 1;
            charOffset = charOffset < 0 ? 0 : charOffset;
            chapterOffset = chapterInfo.getPageIndexByOffset(charOffset);
        }
        // For the -1 case, this sets up the same end-anchored layout as parseContent: charOffset
        // is -1 and the position is the page end.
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

    /**
     * Any earlier loader is destroyed before it is replaced, so only one BookLoader is ever bound
     * to the content view. The popup menu is recreated along with it and attached to the new
     * loader.
     */
    final void initPageComposer() {
        if (cacheLoader != null) { //如果之前的BookLoader对象缓存中有的话
            cacheLoader.destroy(); //将BookLoader对象销毁掉
            cacheLoader = null;
        }
        cacheLoader = new BookLoader(
                (HtmlViewer) contentDisplayView.getContentView(), this);
        popupMenu = new ReaderPopupMenu(this, contentDisplayView, contentDisplayView,
                PageFlipManager.getInstance());
        cacheLoader.setPopupMenu(popupMenu);
    }

    /**
     * Converts a character position within currentChapter into a page index and an offset. If the
     * position is on the page already loaded, the loader seeks within it; otherwise the target
     * page is loaded. When fromPageForward is set, the following page is prepared afterwards.
     */
    private void seekToPage(int pageNumber, boolean fromPageForward, boolean fromPosition) {
        chapterPosition = 1;
        boolean flag = false;
        if (pageNumber <= 0) {
            charOffset = chapterOffset = 0;
        } else if (pageNumber >= currentChapter.getTotalLength()) {
            charOffset = currentChapter.getTotalLength();
            chapterOffset = currentChapter.getPageCount() - 1;
        } else {
            chapterOffset = currentChapter.findPageIndex(pageNumber);
            // An index of -2 signals a failed lookup. In that case the method falls back to the
            // end of the last page, anchored at the bottom, and behaves as a forward move.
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
            // The offset is kept within [start, start + length] of the target page. Only an offset
            // at or past the end anchors at the bottom (chapterPosition 2).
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
            // A cached PagePosition is replayed by its own offset with false. A plain character
            // offset is passed with true, matching the convention in parseContent.
            if (fromPosition && bookInfoLoader != null) {
                currentPage = cacheLoader.seek(bookInfoLoader.getPageOffset(), fromPageForward, chapterPosition, false);
            } else {
                currentPage = cacheLoader.seek(charOffset, fromPageForward, chapterPosition, true);
            }
            updateDisplayedPage();
        } else {
            // Carries the fromPosition request into parseContent through isSyncing when a
            // different page must be loaded.
            isSyncing = fromPosition;
            jumpToPage(chapterOffset);
        }
        if (fromPageForward) {
            fillNextPage(true);
        }
    }

    private void seekToPercent(int percent) {
        // The percentage is scaled against the chapter length. For example, 50% of 10200
        // characters gives position 5100. Only exactly 100 is treated as a forward seek, so the
        // end of the chapter also prepares the following page.
        seekToPage((int) (currentChapter.getTotalLength() * percent / 100.0F), percent == 100 ? true : false, false);
    }

    /**对页面进行更新，一方面是实际内容上的更新，一方面在于书签的更新*/
    private void updateDisplayedPage() {
        if (timingOnlineLoad) {
            Logger.debug(logTag, "zxc time_bookReadOnlineLoad end");
            timingOnlineLoad = false;
        }
        // Book notes are loaded only before the first page is displayed. bookmarkInitDone is set
        // further down, once a page has been shown.
        if (!bookmarkInitDone) {
            reloadBookNotes();
        }
        if (chapterListView != null && !chapterListView.isLoaded()) {
            openChapterList();
        }
        if (currentPage != null && contentDisplayView != null) {
            if (popupMenu != null) {
                popupMenu.setPage(currentPage);
                popupMenu.setBookInfo(bookName2, bigLogoUrl, bookDescription);
            }
            if (bookNoteManager == null) {
                initBookNotes();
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
            updateSpeakingState();
            if (isLoading) {
                setNightMode(false);
            }
            updateBookMarkState();

            // Note footers are added only once per page entry, as tracked by hasFillExtraAnt, so
            // redisplaying a page does not duplicate them.
            boolean hasExtra = false;   //是否含有附加信息
            MebPageEntry extraInfo = currentPage.getPageEntry();
            if (extraInfo != null && !extraInfo.hasFillExtraAnt()) {
                /**将书签依次添加到附加页面上*/
                addBookNoteFooter(extraInfo, bookNotes);
                hasExtra = true;
            }
            contentDisplayView.showPage(PageFlipManager.getInstance().getFlipAnimation(flipDirection), currentPage, hasExtra);
            contentDisplayView.updatePage(currentPage, false);

            bookmarkInitDone = true;

            /**对书籍下载状态进行更新处理*/
            updateDownloadAttribute();

            if (progressView != null && toolsBar != null
                    && toolsBar.isShowing() && toolsBar.getCurrentButton() == ReaderAction.PROGRESSBUTTON) {
                progressView.update(currentPage, true, false);
                if (pendingAction != null) {
                    switch (pendingAction) {
                        case SEEKBAR:
                            progressView.setSeeking(true);
                            break;
                        case PREBUTTON:
                        case NEXTBUTTON:
                        case RESETBUTTON:
                            pendingAction = null;
                            progressView.setSeeking(false);
                            break;
                    }
                }
                lastButton = pendingAction;
            }
            if (chapterListView != null) {
                chapterListView.setCurrentChapter(currentChapter.getChapterId(), currentChapter.chapterTitle);
            }
            // When no synthesizer exists, the play state is taken as "4". This makes the stop
            // branch below unreachable without a synthesizer, and the string comparisons never see
            // null.
            String ttsPlayStat;
            if (speechSynthesizer != null) {
                ttsPlayStat = speechSynthesizer
                        .getParameter("tts_play_state");
            } else {
                ttsPlayStat = "4";
            }
            // A pending load suppresses all TTS handling for this one display and is then cleared.
            if (hasPendingLoad) {
                hasPendingLoad = false;
            } else if (pendingResume && currentPage != null
                    && currentPage.isResumable()) {
                resumeFromPause();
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
                    // On a first load with the plugin not ready, no network and no paused
                    // playback, the helper is told the network is unavailable instead of
                    // restarting speech.
                    if (firstLoad && !PluginUtils.isPluginReady()
                            && !NetworkManager.getInstance().isConnected() && !isPause) {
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
                pauseIfPlaying(false);
            }
        }
        // The bookmark and progress are saved once, after a cached page is shown and fonts are
        // ready. A first page with no previous chapter additionally triggers flipBackward.
        // checkCache is cleared even when these conditions are not met.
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

        // A display that happens while the app is in the background finishes with a layout reset.
        if (isAppInBackground) {
            resetAfterLayoutChange();
        }
    }

    /**
     * The first attribute seen that is "0", "1" or "2" is latched into validDownloadAttribute and
     * never overwritten afterwards. The download menu item is hidden when the attribute is "0" or
     * null.
     */
    private void updateDownloadAttribute() {
        if (currentChapter != null) {
            downloadAttribute = currentChapter.downloadAttribute;
            Logger.debug("zc", "bookreader...1419..mDisplayedPageRsp.downloadAttribute=" + currentChapter.downloadAttribute);
            if (("1".equals(downloadAttribute) || "2"
                    .equals(downloadAttribute) || "0".equals(downloadAttribute))
                    && validDownloadAttribute == null) {
                validDownloadAttribute = downloadAttribute;
            }
            Logger.debug("zc", "bookreader...2138..validDownloadAttribute="
                    + validDownloadAttribute);
            if (moreView != null) {
                if (downloadAttribute != null) {

                    if ("0".equals(downloadAttribute)) {

                        moreView.setItemVisibility(ReaderAction.DOWNLOAD, View.GONE);

                    } else {
                        moreView.setItemVisibility(ReaderAction.DOWNLOAD, View.VISIBLE);
                    }
                } else {

                    moreView.setItemVisibility(ReaderAction.DOWNLOAD, View.GONE);
                }
            }
        }
    }

    /**
     * Returns null for image pages or when no page is shown. The helper prepares its text from the
     * current page on first use. readerPageHelper must be non-null.
     */
    private String getSpeechText(boolean isFull, boolean needLog) {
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
     * Redraws the current page without recomposing it, unlike updateDisplayedPage. The bookmark,
     * TTS and progress-saving logic is not run here.
     */
    private void refreshPage() {
        if (currentPage != null) {
            updateDownloadAttribute();
            updateBookMarkState();
            contentDisplayView.showPage(PageFlipManager.getInstance().getFlipAnimation(flipDirection), currentPage, true);
            contentDisplayView.updatePage(currentPage, true);
            if (progressView != null && toolsBar != null
                    && toolsBar.isShowing() && toolsBar.getCurrentButton() == ReaderAction.PROGRESSBUTTON) {
                progressView.update(currentPage, true, false);
                if (pendingAction != null) {
                    switch (pendingAction) {
                        case SEEKBAR:
                            progressView.setSeeking(true);
                            break;
                        case PREBUTTON:
                        case NEXTBUTTON:
                        case RESETBUTTON:
                            pendingAction = null;
                            progressView.setSeeking(false);
                            break;
                    }
                }
                lastButton = pendingAction;
            }
            if (chapterListView != null && currentChapter != null) {
                chapterListView.setCurrentChapter(currentChapter.getChapterId(), currentChapter.chapterTitle);
            }
        }
        if (pageFlipWidget != null) {
            pageFlipWidget.invalidate();
        }
    }


    /**
     * Preset books are always downloaded whole ("2"). Otherwise, the local record, if one exists,
     * supplies the download item. "1" leads to a type-2 request through downloadContent, and any
     * other attribute shows a no-download message.
     */
    final void downloadCurrentContent() {
        DownloadData dbData = null;
        if (isPreset) {
            validDownloadAttribute = "2";
        } else {
            dbData = findPresetBook();
        }
        if ("2".equals(validDownloadAttribute)) {
            ArrayList contents = new ArrayList<>();
            if (dbData != null) {
                // Pending chapters are cleared so that the whole book is downloaded rather than a
                // partial set.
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
                contents.add(DownloadContentController.createDownloadData(params, 1));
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
     * no synthesizer exists, the book is not subscribed, or the play state is none of "1", "2" or
     * "3". This avoids restarting speech that is already in progress.
     */
    protected void showTtsMenu(boolean sleeptimeChange) {
        if (ttsMoreView == null) {
            ttsMoreView = new TTSMoreView(this);
            ttsMoreView.setListener(menuListener);
            ttsMoreView.setActionListener(chapterLoader);
        }
        if (listeningBookHelper == null) {
            listeningBookHelper = new SleepTimer();
        }
        listeningBookHelper.setCallback(listenPlayer);
        toolsBar.showMoreView(ttsMoreView, ReaderAction.TTSBUTTON, sleeptimeChange);
        if (toolsBar.isShowing() || speechFlag) {
            if (speechSynthesizer == null
                    || !hasSubscribed
                    || (!speechSynthesizer.getParameter(
                    "tts_play_state").equals(
                    "2")
                    && !speechSynthesizer.getParameter(
                    "tts_play_state").equals(
                    "3") && !speechSynthesizer.getParameter(
                    "tts_play_state").equals("1"))) {
                enableListening();
                showProgressDialog();
                initSynthesizer(true);
                if (ttsMoreView != null) {
                    ttsMoreView.selectOption(ttsMoreView
                            .getOption(pageHeight));
                }
                TtsNotification.getInstance(this)
                        .setCoverUrl(bigLogoUrl);
                TtsNotification.getInstance(instance).show();
            }
            // speechFlag is a Boolean object and is read with auto-unboxing here and in
            // updateDisplayedPage, so it must be set before either runs.
            speechFlag = false;
        }
        ttsMoreView.setAutoPlay(firstLoad);
    }

    private void downloadContent(HashMap contentData, int type) {
        ArrayList contents = new ArrayList<>();
        DownloadData dbData = findPresetBook();
        if (dbData != null) {
            dbData.pendingChapters = null;
            contents.add(dbData);
        } else {
            contents.add(DownloadContentController
                    .createDownloadData(contentData, type));
        }
        Bundle data = new Bundle();
        data.putSerializable("datas", contents);
        data.putInt("DownloadType", type);
        data.putString("imageUrl", (String) contentData.get("bigLogo"));
        data.putString("contentType", (String) contentData.get("contentType"));
        DownloadContentController.getInstance(context).startDownload(data);
    }

    /**
     * The font size moves in steps of 2 and is clamped to the range 12 to 35; at 34, increasing
     * gives 35. Any other action leaves the size at 0, which only takes effect if fontSize is not
     * already 0.
     */
    private void changeFontSize(ReaderAction menuAction) {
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

    private void changeTheme(ReaderAction menuAction) {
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
        // Pages are relaid out when the selected theme differs from the stored one, or when the
        // settings report a theme change. chapterListView must be non-null here.
        if (themeIndex != AppSettings.getTheme() || AppSettings.isThemeChanged()) {
            contentDisplayView.setTheme(themeIndex);
            chapterListView.setTheme(themeIndex);
            ReaderResource.getInstance(this).setReady(false);
            AppSettings.setTheme(themeIndex);
            AppSettings.reload();
            relayoutPages();
        }
    }

    private void changeFormat(ReaderAction menuAction) {
        // The values default to normal spacing. Compact and loose move the line multiplier by 0.2
        // and the paragraph value by 0.2 in each direction.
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
        // Image pages are not recomposed.
        if (cacheLoader != null && (currentPage == null || !(currentPage instanceof ImagePage))) {
            currentPage = cacheLoader.getCurrentPage(); //获取到当前的页面
            cacheLoader.clearLayout();
            updateDisplayedPage();
            fillNextPage(true);
        }
    }

    /**
     * Reloads the content with the current settings and resets the flip animation state before
     * redrawing.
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
     * The brightness value is clamped to 30–255 and then scaled to the 0–1 window range. For
     * example, 128 becomes about 0.502, and any input below 30 becomes about 0.118.
     */
    private void setBrightness(int brightnessValue) {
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
        AppSettings.setBrightness(brightnessValue);
        AppSettings.reload();
    }

    private void setLetterSpacing(float spacing) {
        if (spacing != AppSettings.getLetterSpacing()) {
            pageCache.clear();
            contentDisplayView.setLetterSpacing(spacing);
            AppSettings.setLetterSpacing(spacing);
            AppSettings.reload();
            refreshCurrentPage();
        }
    }

    private void setLineSpacing(float lineHeightMultiplier) {
        if (lineHeightMultiplier != AppSettings.getLineSpacing()) {
            pageCache.clear();
            contentDisplayView.setLineSpacing(lineHeightMultiplier);
            AppSettings.setLineSpacing(lineHeightMultiplier);
            AppSettings.reload();
            refreshCurrentPage();
        }
    }

    private void setParagraphSpacing(float spacing) {
        if (spacing != AppSettings.getLineSpacing()) {
            pageCache.clear();
            contentDisplayView.setParagraphSpacing(spacing);
            AppSettings.setParagraphSpacing(spacing);
            AppSettings.reload();
            refreshCurrentPage();
        }
    }
}
