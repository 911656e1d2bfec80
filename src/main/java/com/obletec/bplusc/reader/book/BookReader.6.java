package com.obletec.bplusc.reader.book;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.download.BookDownloader;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.httpservice.constant.RequestType;
import com.obletec.bplusc.layout.ErrorDialogManager;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.AddBookmarkPresenter;
import com.obletec.bplusc.presenter.CatalogPresenter;
import com.obletec.bplusc.presenter.ChapterPresenter;
import com.obletec.bplusc.presenter.ContentBookmarkPresenter;
import com.obletec.bplusc.presenter.ContentInfoPresenter;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.presenter.OrderMode;
import com.obletec.bplusc.presenter.ReaderOrderPresenter;
import com.obletec.bplusc.presenter.SaveBookmarkPresenter;
import com.obletec.bplusc.presenter.TicketPresenter;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.presenter.model.ContentProductInfo;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.reader.ChapterListViewBook;
import com.obletec.bplusc.reader.ReaderCallback;
import com.obletec.bplusc.reader.TtsNotification;
import com.obletec.bplusc.reader.page.ImagePage;
import com.obletec.bplusc.reader.page.ReaderPage;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.FileUtil;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StorageUtil;
import com.obletec.bplusc.util.StringUtils;
import com.obletec.bplusc.view.LoadingDialog;
import com.neusoft.reader.ui.pageflip.PageFlipManager;
import com.neusoft.reader.ui.pageflip.PageFlipWidget;
import com.norvovik.client.R;
import java.util.LinkedList;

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
	int screenWidth;
	int screenHeight;
	float flipProgress;
	ShareDialog shareDialog;
	boolean isLoading;
	int chapterIndex;
	private String pageId;
	private String blockId;
	PageFlipWidget pageFlipWidget;
	ContentDisplayView contentDisplayView;
	PullAddBookMarkView bookmarkView;
	Rect displayRect;
	private DownloadData bookDbHelper;
	int pageCount;
	float paragraphSpacing;
	private int systemBrightness;
	ChapterListViewBook chapterListView;
	public ReaderToolsBar toolsBar;
	SyncTask readerMode;
	private boolean imageDownloading;
	private boolean finishOnExit = false;
	private boolean hasSubscribed = false;
	private boolean chapterLoading = false;
	private String subscribePrice = null;
	public boolean autoPlay = false;
	LoadingDialog loadingDialog = null;
	protected Thread loadThread = null;
	String bigLogoUrl = null;
	String fascicleId = null;
	String chargeMode = null;
	private String productId = null;
	private String cachedCoverPath = null;
	private ChapterInfo2Rsp pendingChapterInfo = null;
	private ChapterInfo2Rsp lastChapter = null;
	private LinkedList chapterCache = new LinkedList<>();
	LinkedList pendingChapterIds = new LinkedList<>();
	private BookDownloader chapterRequester = null;
	private String catalogId = null;
	boolean chapterPrepared = false;
	boolean chapterReady = false;
	boolean firstLoad = true;
	String logTag = "BookReader";
	private final float baseScale;
	private int chapterNumber;
	String displayChapterId;
	int chapterOffset;
	int charOffset;
	int chapterPosition;
	boolean readingMode;
	SyncPhase readState;
	private ContentProductInfo productInfo;
	protected String bookId;
	boolean bookmarkInitDone;
	private boolean hasCachedPage;
	private boolean checkCoverPage;
	boolean errorShown;
	boolean retryOnError;
	private boolean isChargedChapter;
	private boolean checkCache;
	boolean isSpeaking;
	Handler bookmarkHandler;
	
	/**
	 * Returns true only when the start of the book is reached and a toast is shown. In every other
	 * case it returns false, and the previous chapter is shown from memory or requested.
	 */
	final boolean goPreviousPage(){
		boolean result = false;
		boolean fetchRemaining = true;
			
		// At the first chapter, one backward step may still show the cover image as an ImagePage.
		// If the cover cannot load, checkCoverPage is switched off so the load is not tried again.
		if (currentChapter == null || currentChapter.getPreviousChapterId() == null) {
			ImagePage page;
			if (hasCachedPage && currentPage != null && checkCoverPage && !(currentPage instanceof ImagePage)
					&& PageRenderer.getInstance() != null) {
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
				// On the cover, displayChapterId is cleared and flipping is disabled, because the
				// cover is not part of any chapter.
				displayChapterId = null;
				if (cacheLoader != null) {
					cacheLoader.clear();
				}
				
				if (pageFlipWidget != null) {
					pageFlipWidget.setFlipEnabled(false);
				}
				
				if (PageFlipManager.getInstance() != null) {
					PageFlipManager.getInstance().reset();
				}
				if(chapterListView != null){
					chapterListView.setCurrentChapter(currentChapter.getChapterId(), currentChapter.chapterName);
				}
				
				updateDisplayedPage();
			} else {
				hideProgressDialog();
				if (readerMode != SyncTask.LOCAL_FASCICLE) {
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
		
		// In non-online modes the previous chapter is loaded locally, unless a prefetch for it is
		// already pending; that task delivers it instead.
		if(readerMode != SyncTask.ONLINE){
			if(!pendingChapterIds.contains(displayChapterId)){
				chapterOffset = 0;
				loadLocalChapter();
			}
		}
		else if(lastChapter != null && displayChapterId != null && displayChapterId.equals(lastChapter.getChapterId())){
			// chapterOffset -1 means opening the previous chapter on its last page, and 0 means
			// opening it on its first page. When landing on the last page, the pages after it are
			// not fetched.
			if(chapterOffset == -1){
				// start from the last page of the previous chapter
				chapterOffset = lastChapter.getPageCount()-1;
				charOffset = -1;
				chapterPosition = 2;
				fetchRemaining = false;
			}
			else if(chapterOffset == 0){
				chapterPosition = 1;
			}
			
			// The previous chapter kept in lastChapter is reused only if it already holds the
			// target page. It is then consumed (set to null) so it is used just once.
			if(lastChapter.hasPage(chapterOffset)){
				chapterInfo = lastChapter;
				lastChapter = null;
				sinkOnlineData();
			}
			else{
				readState = SyncPhase.EWaitingData;
				fetchChapterData(displayChapterId, chapterOffset, charOffset, fetchRemaining);
			}
		}
		else if(!isChapterRequested(displayChapterId)){
			// With no cached copy, the chapter is requested unless a request for it is already
			// pending. In that case only the waiting state is set, and the pending reply will
			// display it.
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
			readState = SyncPhase.EWaitingData;
			fetchChapterData(displayChapterId, chapterOffset, charOffset, fetchRemaining);
		}
		else{
			readState = SyncPhase.EWaitingData;
		}
		return result;
	}
	
	/**
	 * Negative page numbers are clamped to 0. Jumps to the current page, or beyond the chapter's
	 * page count, are ignored. Only online mode fetches pages that are missing.
	 */
	private void jumpToPage(int pageNo){		
		chapterOffset = pageNo;
		chapterOffset = chapterOffset<0?0:chapterOffset;
		if(currentChapter != null &&
				chapterOffset < currentChapter.getPageCount() && chapterOffset != currentChapter.currentPageIndex){
			displayChapterId = currentChapter.getChapterId();
			if (!loadingDialog.isProgressShown() && isFlipLayoutHidden()){
				loadingDialog.showProgress();
			}
			if(readerMode == SyncTask.ONLINE){
				if(currentChapter.hasPage(chapterOffset)){
					chapterInfo = currentChapter;
					sinkOnlineData();
				}
				else{
					if(!isChapterRequested(displayChapterId)){
						readState = SyncPhase.EWaitingData;
						showLoadingDialog();
						fetchChapterData(displayChapterId, chapterOffset, charOffset, false);
					}
					else{
						readState = SyncPhase.EWaitingData;
					}
				}
			}
		}
	}
	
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
		else if(bookDbHelper != null && bookDbHelper.downloadPath != null && bookDbHelper.downloadPath.contains("pre")){
			String filepath = getCoverPath();
			cachedCoverPath = filepath;
			if(FileUtil.exists(filepath)){
				TtsNotification.getInstance(this).updateCover(filepath);
			}
		}
	}
	
	private int getPageCount(){
		int count = 0;
		if(currentPage != null && currentPage.getPageData() != null){
			count =  currentPage.getPageData().getCount();
		}
		return count;
	}
	
	// corner areas of the screen that start a page flip
    private void updateFlipRects(float percent){
    	Rect topLeftRect =  new Rect(0, 0, (int)(screenWidth*percent*2.0F) , (int)(screenHeight*percent));
    	Rect bottomLeftRect = new Rect(0, (int)(screenHeight*(1.0F-percent)), (int)(screenWidth*percent*2.0F), screenHeight);
    	Rect topRightRect =  new Rect((int)(screenWidth*(1.0F-percent*2.0F)), 0 , screenWidth, (int)(screenHeight*percent));
    	Rect bottomRightRect = new Rect((int)(screenWidth*(1.0F-percent*2.0F)), (int)(screenHeight*(1.0F-percent)), screenWidth, screenHeight);
    	
    	if(pageFlipWidget != null){
    		pageFlipWidget.setScreenSize(screenWidth, screenHeight);
    		pageFlipWidget.setCornerRegions(topLeftRect, bottomLeftRect, topRightRect, bottomRightRect);
    	}
		displayRect = new Rect(topLeftRect.right, topLeftRect.bottom, topRightRect.left, bottomRightRect.top);
		if(toolsBar != null){
			toolsBar.setScreenSize(screenWidth, screenHeight);
		}
	}

	public static BookReader getInstance(){
		return instance;
	}
	
	public void showLoadingDialog(){
		if (!loadingDialog.isProgressShown() && isFlipLayoutHidden()){
			loadingDialog.showProgress();
		}
	}
	
	/**
	 * The match ignores case, while the contains() checks elsewhere match exactly.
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
	 * Online mode prefetches only when nothing is pending and no order request is queued, so that
	 * at most one background request runs at a time.
	 */
	private void prefetchAdjacentChapters(){
		if(readerMode == SyncTask.ONLINE){
			if(currentChapter != null 
					&& pendingChapterIds.isEmpty() &&  chapterCache.isEmpty()){
				prefetchRemainingPages();
				prefetchNextChapterInfo();
			}
		}
		else{
			if(currentChapter != null){
				
				// Local mode queues the next chapter (task 102) unless cachedRsp already follows
				// the current chapter. It queues the previous chapter (task 101) unless
				// chapterBufferA already precedes it. Each ID is also added to pendingChapterIds
				// to avoid queuing it twice.
				if(cachedRsp == null || cachedRsp.getPreviousChapterId() == null ||
						!cachedRsp.getPreviousChapterId().equalsIgnoreCase(currentChapter.getChapterId())){
					String chapterId = currentChapter.getNextChapterId();
					if(chapterId != null && !pendingChapterIds.contains(chapterId)){
						chapterRequester.addTask(chapterId, 102);
						pendingChapterIds.add(chapterId);	
					}
				}
				if(chapterBufferA == null || chapterBufferA.getNextChapterId() == null ||
						!chapterBufferA.getNextChapterId().equalsIgnoreCase(currentChapter.getChapterId())){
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
	 * The ID recorded in chapterCache is displayChapterId, not the chapterID argument; these are
	 * the same in the call shown.
	 */
	private void fetchRemainingPages(String chapteriD, int pageIndex){
		Logger.d(logTag, "BookReader.doAutoSubscribe(), fetch remaining pages, requestChapterId="+ chapteriD+", pageIndex="+pageIndex);
		chapterCache.add(displayChapterId);
		sendPresenterRequest(9, "1", productId, contentId, chapteriD, null, null, pageIndex, 0, null, null);
	}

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
	 * Pending chapter downloads are cancelled before finishing, so their results do not arrive
	 * after the activity is closed.
	 */
	public void closeReader() {
		if (chapterRequester != null) {
			chapterRequester.cancelAll();
		}
		finish();
		openBookAnimation();
	}

	/**
	 * Blank or null IDs are ignored. The ID is marked pending before the request is sent, because
	 * reply handling pops IDs from this list in order.
	 */
	private void fetchChapterData(String catalogID,int pageOrder, int offset, boolean fetchRemaining){
		Logger.d(logTag, "BookReader.fetchChapterDataOnLine() entered, chapterId="+catalogID);
		if(catalogID != null && catalogID.trim().length() > 0 && pendingChapterIds != null){
			Logger.d(logTag, "BookReader.fetchChapterDataOnLine() requesting data from server, chapterID="+catalogID+", pageIndex="+pageOrder+", offset="+offset);
			pendingChapterIds.add(catalogID);
	    	String fetchAfterParam = fetchRemaining?"1":"0";
	    	// With checkCache set, the network is used only when the chapter cannot be loaded from
	    	// the local cache.
	    	if(checkCache){
	    		if(!loadChapterFromCache("1", contentId, catalogID)){
	    			sendPresenterRequest(14, fetchAfterParam, null, contentId, catalogID, pageOrder, offset, pageId, blockId);
	    		}
	    	}
	    	else{
	    		sendPresenterRequest(14, fetchAfterParam, null, contentId, catalogID, pageOrder, offset, pageId, blockId);
	    	}
		}
	}
		
	final void showOrderDialog(){
		if(shareDialog == null || !shareDialog.isShowing()){
			shareDialog = new ShareDialog(this, null, bookName2, bigLogoUrl, "1", contentId, null, null, null, null, null, "1", null, null);
			shareDialog.show();
			if(toolsBar != null){
				toolsBar.hide();
			}
		}
	}
	
	// 调用presenter
	private void sendPresenterRequest(int appId, Object... args) {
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
			// Requests the catalog starting from the next chapter, so currentChapter must be
			// non-null here.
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

	@Override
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
			// Unhandled result codes still handle session expiry (7071) by prompting relogin,
			// unless an error dialog is already being dismissed.
			if("7071".equalsIgnoreCase(addInfo) && !ErrorDialogManager.dismissDialogsIfNeeded(this)){
				ErrorDialogManager errorDialogManager = new ErrorDialogManager(this);
				errorDialogManager.handleSessionError(true,addInfo,new ReloginCallback(this));
			}
			break;
		}
	}
	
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
	 * A reply is paired with the oldest pending request by removing the head of pendingChapterIds,
	 * so replies are assumed to come back in request order; with nothing pending, the reply is
	 * taken as being for displayChapterId.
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
			// Network errors are reported only for the chapter the reader is waiting on. Replies
			// to background prefetches fail without a message.
			if(readState == SyncPhase.EWaitingData && chapterID != null && chapterID.equalsIgnoreCase(this.displayChapterId)){
				hideProgressDialog();
				// While speech is active, the first failure pauses speech and shows a toast. After
				// that, each further failure opens the connect dialog instead.
				if(isSpeaking){
					if(errorShown){
						showConnectDialog(isSpeaking);
					}
					else{
						errorShown = true;
						pauseSpeaking();
						Toast.makeText(this, this.getString(R.string.network_error_hint), Toast.LENGTH_SHORT).show();
					}
				}
				else if(!retryOnError){
					Toast.makeText(this, this.getString(R.string.network_error_hint), Toast.LENGTH_SHORT).show();
				}
				// If no chapter has been shown yet, the reader has nothing to show, so it either
				// retries once (retryOnError is cleared first so it cannot loop) or closes.
				if(currentChapter == null){
					if(retryOnError){
						retryOnError = false;
						retryLoading();
						break;
					}
					finish();
				}
			}
			break;
		case 0:
		{
			ChapterInfo2Rsp requestedChapterRsp = (ChapterInfo2Rsp)object;
			// The fee flag is read only until bookmark setup is done. Only "0" marks a chapter as
			// free, and a missing flag counts as charged.
			if(!bookmarkInitDone && requestedChapterRsp != null){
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
				if(readState == SyncPhase.EWaitingData){
					Toast.makeText(this, this.getString(R.string.bookreader_format_error), Toast.LENGTH_SHORT).show();
				}
				if(currentChapter == null && this.displayChapterId != null && this.displayChapterId.equalsIgnoreCase(chapterID)){
					finish();
				}
				break;
			}
			// A reply that is not the chapter being waited for does not replace the page on
			// screen. If it is the next chapter it is parked in pendingChapterInfo; otherwise its
			// data is merged into the current and loaded chapter objects.
			if(this.currentChapter != null && (requestedChapterRsp.getChapterId() == null || !requestedChapterRsp.getChapterId().equalsIgnoreCase(this.displayChapterId) || readState != SyncPhase.EWaitingData)){
				if(requestedChapterRsp.getChapterId() != null && requestedChapterRsp.getChapterId().equalsIgnoreCase(currentChapter.getNextChapterId())){
					pendingChapterInfo = requestedChapterRsp;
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
				// This is the awaited chapter. When it is the same chapter already shown, the data
				// already held is merged in so pages fetched earlier are kept before it is
				// displayed.
				this.chapterInfo = requestedChapterRsp;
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
				productInfo = (ContentProductInfo)object;
				if(productInfo != null){
					productId = productInfo.getProductId();
					chargeMode = productInfo.getChargeMode();
					String price = productInfo.price;
					// When the product price matches subscribePrice, the remaining pages are
					// fetched directly from page 0. Otherwise hasSubscribed is reset and the
					// product info screen is opened.
					if(price != null && price.equalsIgnoreCase(subscribePrice)){
						fetchRemainingPages(this.displayChapterId, 0);
						break;
					}
					hasSubscribed = false;
					gotoChapterProductInfo();
					break;
				}
				// A 2016 reply with no product info can be recovered from only if a chapter is
				// already shown; otherwise the reader closes.
				if(currentChapter == null){
					Toast.makeText(this, this.getString(R.string.bookreader_format_error), Toast.LENGTH_SHORT).show();
					finish();
				}
			}
			break;
		case 7071:
			if(readState == SyncPhase.EWaitingData && this.displayChapterId != null && this.displayChapterId.equalsIgnoreCase(chapterID)
					&& !ErrorDialogManager.dismissDialogsIfNeeded(this)){
				ErrorDialogManager errorDialogManager = new ErrorDialogManager(this);
				errorDialogManager.handleSessionError(true,addInfo,new RetryRequestCallback(this, chapterID));
			}
			break;
		case 8001:
			hideProgressDialog();
			if(this.finishOnExit){
				finish();
			}
			break;
		case 9009:
			// A login prompt is shown when nothing is displayed yet, or when the reply is for the
			// chapter being waited on. It is not shown for background prefetch replies.
			if(this.currentChapter != null && (this.displayChapterId == null || !this.displayChapterId.equalsIgnoreCase(chapterID))){
				break;
			}
			LoginHelper.showLoginDialog(this, new LoginSuccessCallback(this));
			break;
		default:
			hideProgressDialog();
			if(this.displayChapterId != null && this.displayChapterId.equalsIgnoreCase(chapterID)){
				if(readState == SyncPhase.EWaitingData){
					Toast.makeText(this, AppConfig.getServerResponseMessage(addInfo), Toast.LENGTH_SHORT).show();
				}
				if(currentChapter == null){
					finish();
				}
			}
			break;
		}
	}
}
