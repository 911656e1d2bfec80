package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.layout.ErrorDialogManager;
import com.obletec.bplusc.login.LoginDialogs;
import com.obletec.bplusc.presenter.DeleteBookmarkPresenter;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.model.AddUserBookMarkRsp;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.presenter.parser.ChapterInfo2Parser;
import com.obletec.bplusc.presenter.parser.MonthlyTicketParser;
import com.obletec.bplusc.reader.ChapterProductRichInfo;
import com.obletec.bplusc.reader.MonthlyTicketInfo;
import com.obletec.bplusc.reader.ReaderCallback;
import com.obletec.bplusc.reader.TtsNotification;
import com.obletec.bplusc.reader.page.ReaderPage;
import com.obletec.bplusc.reader.ui.ConsumeWarningDialog;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StorageUtil;
import com.obletec.bplusc.util.StringUtils;
import com.neusoft.reader.ui.pageflip.PageFlipManager;
import com.neusoft.reader.ui.pageflip.PageFlipType;
import com.neusoft.reader.ui.pageflip.PageFlipWidget;
import com.norvovik.client.R;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BookReader extends CMActivity implements View.OnClickListener,
        ReaderCallback {

    DisplayMetrics displayMetrics;

    Rect displayRect;

    private AddUserBookMarkRsp bookmarkRsp;

    protected String bookId;

    String chapterIdToDisplay;
    private String blockId;

    boolean hasPendingLoad;

    public static String contentId = null;

    String bookTitle;

    private boolean hasSubscribeChapter = false;

    private boolean imageDownloading;
    public boolean autoPlay = false;

    String bigLogoUrl = null;
    List bookshelfBooks;

    private ChapterInfo2Rsp chapterInfo;

    ChapterInfo2Rsp currentChapter;

    int pageCount;
    ChapterInfo2Rsp cachedChapter;
    ReaderPage currentPage;
    PullAddBookMarkView bookmarkView;
    String displayChapterId;
    PageFlipWidget pageFlipWidget;
    ContentDisplayView contentDisplayView;

    int chapterOffset;
    int charOffset;
    SyncPhase readState;

    Handler bookmarkHandler;

    PageFlipType flipDirection;

    public static boolean autoFinish = true;
    private boolean downloadFlag = false;

    private String lastBookmarkId = null;
    // URLs of resources waiting to be downloaded
    private LinkedList pageHistory = new LinkedList();
    /**
     * FIFO of resource URLs consumed by processResourcesResult after pageHistory is drained; each
     * download result removes one entry from the front, so results are assumed to arrive in
     * request order.
     */
    private LinkedList pendingResourceIds = new LinkedList();
    private ChapterInfo2Rsp pendingChapterInfo = null;
    // Chapter IDs of pending subscription requests
    private LinkedList chapterCache = new LinkedList();
    protected Thread loadThread = null;
    // Chapter IDs of pending chapter info requests
    LinkedList pendingChapterIds = new LinkedList();
    // Chapter IDs whose info has been loaded
    private LinkedList bookmarkCache = new LinkedList();
    private boolean chapterLoading = false;

    private MonthlyTicketInfo bookMarkManager;
    private final float density;

    Context context;

    String logTag = "BookReader";
    private Toast toast;

    private void processResourcesResult(String statusCode, int type,
            ResponseData rd) {
        Logger.d(logTag, "zxc processGetResourcesResult()");
        String url = "";

        // A pending cover download takes priority: its result updates the TTS notification cover
        // and consumes no queued URL.
        if (imageDownloading) {
        	imageDownloading = false;
        	TtsNotification.getInstance(this).updateCover(bigLogoUrl);
		} else {
			// pageHistory is drained before pendingResourceIds, so a result is matched to the
			// first queue with entries.
			if (pageHistory.size() > 0) {
	            url = (String) pageHistory.removeFirst();
	        } else if (pendingResourceIds.size() > 0) {
	            url = (String) pendingResourceIds.removeFirst();
	        }

	        // Both queues empty leaves url as "", so an unmatched result is logged and dropped.
	        if (null == url || url.equals("")) {
	            Logger.f(logTag, "BookReader.processGetResourcesResult(), error url");
	        } else if (currentPage != null && null != PageFlipManager.getInstance() && null != pageFlipWidget && null != contentDisplayView) {
	            // Redraw the pages that use the downloaded resource
	            String resName = StorageUtil.getResourceName(url);
	            ReaderPage curPage = null;
	            // While idle, the page in flipDirection and the current page are redrawn; during
	            // an animation the current and next pages are redrawn instead, and the view is
	            // refreshed explicitly.
	            if (pageFlipWidget != null && !pageFlipWidget.isAnimating()) {
	                if (currentPage.containsResource(resName)) {
	                    contentDisplayView.drawPage(PageFlipManager.getInstance().getPage(flipDirection), true);
	                }
	                curPage = (ReaderPage) PageFlipManager.getInstance().getPage(PageFlipType.CUR_PAGE).getContent();
	                if (curPage != null && curPage.containsResource(resName)) {
	                    contentDisplayView.drawPageContent(PageFlipManager.getInstance().getPage(PageFlipType.CUR_PAGE), curPage, true);
	                }
	            } else {
	                if (currentPage.containsResource(resName)) {
	                    contentDisplayView.drawPage(PageFlipManager.getInstance().getPage(PageFlipType.CUR_PAGE), true);
	                    contentDisplayView.refresh();
	                }
	                curPage = (ReaderPage) PageFlipManager.getInstance().getPage(PageFlipType.NEXT_PAGE).getContent();
	                if (null != curPage && curPage.containsResource(resName)) {
	                    contentDisplayView.drawPageContent(PageFlipManager.getInstance().getPage(PageFlipType.NEXT_PAGE), curPage, true);
	                }
	            }
	        }
		}
    }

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
                ChapterInfo2Rsp l2Rsp = rsp.parse();
                Logger.f(logTag, "BookReader.processGetReloadChapterInfoResult(), handle 0: reloadedChapterInfo2Rsp.chapterId=" + (l2Rsp == null ? null : l2Rsp.getChapterId())
                        + ", reloadedChapterRsp.prevChapterId=" + (l2Rsp != null ? l2Rsp.getPrevChapterId() : null));

                // A freshly fetched chapter needs no further reload; the null check follows
                // because parse may fail.
                if (l2Rsp != null)
                    l2Rsp.needReload = false;
                if (l2Rsp == null) {
                    Logger.f(logTag, "BookReader.processGetReloadChapterInfoResult(), error parsing chapterinfo");
                    return;
                }
                // The chapter waiting to be displayed
                if (l2Rsp.getChapterId().equalsIgnoreCase(displayChapterId) && readState == SyncPhase.EWaitingData) {
                    chapterInfo = l2Rsp;
                    bookmarkCache.add(l2Rsp.getChapterId());
                    sinkOnlineData();
                }
                // The chapter following the current one
                else if (currentChapter == null || l2Rsp.getChapterId().equalsIgnoreCase(currentChapter.getNextChapterId())) {
                    pendingChapterInfo = l2Rsp;
                    bookmarkCache.add(l2Rsp.getChapterId());
                }
                else {
                    Logger.f(logTag, "BookReader.processGetReloadChapterInfoResult(), error request condition");
                }
                break;
            }
            case -2:
            case -1:
                // Network errors only interrupt the user when they concern the chapter being
                // waited on; if no chapter was ever shown the reader closes.
                if (readState == SyncPhase.EWaitingData && requestChapterId != null && requestChapterId.equalsIgnoreCase(displayChapterId)) {
                    hideProgressDialog();
                    Toast.makeText(this,
                            getString(R.string.network_error_hint),
                            Toast.LENGTH_SHORT).show();
                    if (currentChapter == null)
                        finish();
                }
                break;
            case 7071: {
                // A session error dialog is shown only when none was already dismissed; retrying
                // reloads the same chapter ID.
                if (ErrorDialogManager.dismissDialogsIfNeeded(this) == false) {
                    ErrorDialogManager em = new ErrorDialogManager(this);
                    em.handleSessionError(true, statusCode, new ReloadOnErrorCallback(this, requestChapterId));
                }
                break;
            }
            default: {
                hideProgressDialog();
                if (readState == SyncPhase.EWaitingData && requestChapterId != null && requestChapterId.equalsIgnoreCase(displayChapterId))
                {
                    Toast.makeText(this,
                            AppConfig.getServerResponseMessage(statusCode),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    private void processTicketResult(String statusCode, int type,
            ResponseData rd) {
        hideProgressDialog();
        switch (StringUtils.toInt(statusCode)) {
            case 0:
                MonthlyTicketParser ticketPresenter = MonthlyTicketParser.getInstance();
                // bookMarkManager holds the parsed ticket result; a null result or null response
                // falls back to the network error toast.
                bookMarkManager = ticketPresenter.parse(rd);
                if (rd != null && bookMarkManager != null) {
                    Toast.makeText(this, R.string.submit_minthly_ticket_successed, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_LONG).show();
                }
                break;
            case 7107:
                try {
                	MonthlyTicketParser wPresenter = MonthlyTicketParser.getInstance();
                    // On 7107 the response carries a different chapter and book; they replace
                    // chapterIdToDisplay and bookTitle before the dialog is shown.
                    bookMarkManager = wPresenter.parseMismatch(rd);
                    if (rd != null && bookMarkManager != null) {
                    chapterIdToDisplay = bookMarkManager.getChapterId();
                    bookTitle = bookMarkManager.getBookName();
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

    private void processSubscribeContent2Result(String statusCode, int type,
            Object object) {
        Logger.f(logTag, "BookReader.processSubscribeContent2Result() entered"
                + ", status=" + statusCode
                + ", mToDisplayChapterID=" + displayChapterId
                + ", mSubscribeContentChapterIDLinkedList[0]=" + ((chapterCache.isEmpty() == true) ? null : (String) chapterCache.getFirst())
                + ", mReaderStatus=" + readState
                + ", isFirstPageDisplayed=" + (currentChapter != null)
                );

        // Dequeued before the switch so every result consumes exactly one pending subscription
        // request.
        String requestChapterId = (chapterCache.isEmpty() == true) ? displayChapterId : (String) chapterCache.removeFirst();
        switch (StringUtils.toInt(statusCode)) {
            case 0: {
                ChapterInfo2Rsp rsp = (ChapterInfo2Rsp) object;
                // A result for a chapter other than the awaited one only merges into the held
                // chapter data, without redrawing.
                if (requestChapterId == null || !requestChapterId.equalsIgnoreCase(displayChapterId) || readState != SyncPhase.EWaitingData)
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
                    // The success toast appears only on the first subscription in this reader;
                    // hasSubscribeChapter suppresses it later.
                    if (!hasSubscribeChapter && statusCode.equalsIgnoreCase("0")) {
                        Toast.makeText(this, getString(R.string.boutique_reserve_success), Toast.LENGTH_SHORT).show();
                    }

                    hasSubscribeChapter = true;
                    chapterInfo = rsp;
                    // displayChapterId follows the server's chapter ID, which may differ from the
                    // requested one.
                    displayChapterId = chapterInfo.getChapterId();
                    sinkOnlineData();
                }
                break;
            }
            case 2049:
                // Before the first page is shown this warning always applies; afterwards only for
                // the awaited chapter in EWaitingData.
                if (currentChapter != null && (readState != SyncPhase.EWaitingData ||
                        (requestChapterId == null || !requestChapterId.equalsIgnoreCase(displayChapterId)))) {
                    break;
                }
                ConsumeWarningDialog.showConsumeWarning(context, getString(R.string.consume_warning_title),
                        getString(R.string.server_response_2049));
                // autoFinish is static, so clearing it here affects other BookReader instances
                // too.
                autoFinish = false;
                finish();
                break;
            case 2053:
                // Unlike 2049, this does not check readState: any result for the displayed chapter
                // opens the product info page.
                if (currentChapter != null && (requestChapterId == null || !requestChapterId.equalsIgnoreCase(displayChapterId))) {
                    break;
                }
                chapterLoading = false;
                gotoChapterProductInfo();
                break;
            case 2017:
            case 2022:
                // 2017 and 2022 go through the same path as success, but their status is not "0",
                // so the first-subscription toast never appears for them.
                ChapterInfo2Rsp rsp = (ChapterInfo2Rsp) object;
                if (requestChapterId == null || !requestChapterId.equalsIgnoreCase(displayChapterId) || readState != SyncPhase.EWaitingData) {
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
                if (readState == SyncPhase.EWaitingData && requestChapterId != null && requestChapterId.equalsIgnoreCase(displayChapterId)) {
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
                    // Retrying after a session error resubmits the subscription for the same
                    // chapter ID.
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
                if (readState == SyncPhase.EWaitingData && requestChapterId != null && requestChapterId.equalsIgnoreCase(displayChapterId)) {
                    Toast.makeText(this, getString(R.string.boutique_reserve_failed), Toast.LENGTH_SHORT).show();
                    // A failed subscription before any page has been shown leaves nothing to read,
                    // so the reader closes.
                    if (currentChapter == null) {
                        autoFinish = false;
                        finish();
                    }
                }
                break;
            }
        }
    }

    private void processSubscribeCatalogResult(String statusCode, int type,
            ResponseData rd) {
        // The queue is shared with chapter subscriptions, so a catalog result also removes one
        // front entry; the ID is used only for logging.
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
                // After subscribing, the displayed chapter is fetched again at the saved page
                // index and character offset.
                fetchChapterData(displayChapterId, chapterOffset, charOffset,
                        true);
                break;
            // -2 is handled apart from -1: it shows a message rather than a session dialog, and
            // closes if nothing was displayed.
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

    private void processFavoriteResult(String statusCode, int type,
            ResponseData rd) {
        hideProgressDialog();
        switch (StringUtils.toInt(statusCode)) {
            case 0:
                if (bookshelfBooks == null) {
                    bookshelfBooks = new ArrayList();
                }
                // contentId is static; it is added at most once, and a null ID is never stored.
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
                        .setConfirmButton(R.string.button_confirm, new FavoriteDialogListener(this, dialog))
                        .show();
                break;
            case 2019:
                // 2019 triggers a follow-up presenter request 83 instead of a message.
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
        // Runs after every status so the button reflects bookshelfBooks whatever the outcome.
        refreshBookmarkButton();
    }

    /**
     * Always returns true, whatever the status.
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
                        .setMessageText(R.string.abstract_addbookmark_overwrite)
                        .setConfirmButton(R.string.button_confirm, new OverwriteBookmarkListener(this, overWrite))
                        .show();
                break;
            case 3124:
                if (rd != null) {
                    // bookId is overwritten with the bookmark ID from bookmarkRsp, then sent as
                    // the ID to delete; without a response the previous bookId is sent.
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
        // A single Toast is reused so rapid messages replace each other rather than queueing.
        if (toast == null) {
            toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }
}
