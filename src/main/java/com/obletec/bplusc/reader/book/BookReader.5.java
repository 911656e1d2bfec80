package com.obletec.bplusc.reader.book;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.BookshelfDbManager;
import com.obletec.bplusc.bookshelf.ShelfBookmarkManager;
import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.BookmarkDao;
import com.obletec.bplusc.database.BookshelfDao;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.download.BookDownloader;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.AddSystemBookmarkPresenter;
import com.obletec.bplusc.presenter.NextFasciclePresenter;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.presenter.model.ContentProductInfo;
import com.obletec.bplusc.reader.ChapterListViewBook;
import com.obletec.bplusc.reader.ChapterProductRichInfo;
import com.obletec.bplusc.reader.PurchaseDialog;
import com.obletec.bplusc.reader.ReaderAction;
import com.obletec.bplusc.reader.ReaderCallback;
import com.obletec.bplusc.reader.page.ImagePage;
import com.obletec.bplusc.reader.page.ReaderPage;
import com.obletec.bplusc.reader.widget.BookFlipAnimationLayout;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StorageUtil;
import com.obletec.bplusc.util.StringUtils;
import com.obletec.bplusc.view.LoadingDialog;
import com.neusoft.reader.ui.pageflip.PageFlipManager;
import com.neusoft.reader.ui.pageflip.PageFlipPage;
import com.neusoft.reader.ui.pageflip.PageFlipType;
import com.neusoft.reader.ui.pageflip.PageFlipWidget;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

public class BookReader extends CMActivity implements View.OnClickListener, ReaderCallback {

	public static String contentId = null;

	public static String chapterId = null; //保存当前章节Id，用于获取目录列表时使用

	public static String bookName2 = null;

	public static String appTag = BookReader.sPackageName;

	private ChapterInfo2Rsp chapterInfo2; //正在解析的章节数据
	ChapterInfo2Rsp currentChapter; //当前章节
	ChapterInfo2Rsp nextParsedChapter;
	ChapterInfo2Rsp preChapterInfo2;
	ChapterInfo2Rsp nextChapterInfo2;

	ReaderPage currentPage;
	private ReaderPage cacheNext;
	PageCacheLoader cacheLoader;
	int displayState;
	ReaderDisplaySettingView displaySettingView; //书籍阅读信息设置视图
	boolean menuShown;
	private int lastOffset;
	int screenOrientation;
	private String pageId;
	private String blockId;
	DisplayMetrics dm;
	PageFlipWidget flipWidget; //翻页控件
	ContentDisplayView contentView; //显示书籍内容的视图
	PullAddBookMarkView bookmarkView;
	int brightness;
	int themeIndex;
	private int fontSize;
	ChapterListViewBook directoryView; //书籍阅读目录列表视图
	public ReaderToolsBar toolsBar; //书籍阅读工具条
	boolean atBoundary;
	ReadSource readSource;
	private boolean productInfoOpened = false;
	private boolean downloadFlag = false;
	private boolean hasSubscribeChapter = false; //用于判断用户是否已经订阅过当前章节，true表示订阅过
	private String subscribePrice = null; //记录章节价格，用于订阅
	public boolean autoPlay = false;
	private boolean comeFromOffline = false;
	private Dialog progressDialog = null;
	LoadingDialog loadingDialog = null; //加载页面
	BookFlipAnimationLayout flipLayout = null; //用于显示动画效果
	protected Thread loadThread = null;
	String bigLogo = null;
	private String smallLogo = null;
	String fascicleId = null;
	String chargeMode = null;
	private String productId = null;
	private String fetchRemainingFlag = "1";
	String authorName = null;
	private String filePath = null;
	private ChapterInfo2Rsp preparedNextChapter = null; //预加载的下一章节
	LinkedList pendingChapterIds = new LinkedList<>();
	private LinkedList fetchingChapterIds = new LinkedList<>();
	Hashtable pageCache = new Hashtable<>();
	private BookDownloader chapterRequester = null;
	private String productPrice = null;
	private String lastChapterId = null;
	private String lastChapterName = null;
	boolean pendingRefresh = false;
	boolean pendingReload = false;
	boolean firstLoad = true;
	String logTag = "BookReader";
	private final float baseScale;
	private int chapterNumber;
	String nextOrderId; //要跳转到的章节ID
	int targetPageIndex;
	int targetPageOffset;
	int chapterPosition; //记录当前所属章节，1表示下一章节，2表示上一章节
	ReaderState readState;
	private ContentProductInfo productInfo; //作品数据
	protected String bookId;
	boolean chapterListShown;
	boolean flipAnimationDone;
	List bookshelfIds;
	private boolean isFontReady;
	private boolean hasEndRecommendation;
	private boolean bookFinished;
	Handler fascicleHandler;
	Handler mainHandler2;
	Handler bookmarkHandler;

	private void updateFontSize(float fontSizeValue) {
		if (fontSizeValue != AppSettings.getFontSize()) {
			// Cached pages were laid out with the old font size, so they are dropped before the
			// new size is applied.
			pageCache.clear();
			contentView.setFontSize(fontSizeValue);
			AppSettings.setFontSize(fontSizeValue);
			AppSettings.save();
			refreshCurrentPage();
		}
	}

	private void applyDisplaySettings(float lineSpaceValue, float wordSpaceValue, float margin, float fontSizeValue) {
		// The cache is cleared unconditionally because any of these layout values may change page
		// breaks.
		pageCache.clear();
		if (lineSpaceValue != AppSettings.getLineSpace()) {
			contentView.setLineSpace(lineSpaceValue);
			AppSettings.setLineSpace(lineSpaceValue);
			AppSettings.save();
		}
		if (wordSpaceValue != AppSettings.getFontSize()) {
			contentView.setWordSpace(wordSpaceValue);
			AppSettings.setWordSpace(wordSpaceValue);
			AppSettings.save();
		}
		if (margin != AppSettings.getFontSize()) {
			contentView.setMargin(margin);
			AppSettings.setMargin(margin);
			AppSettings.save();
		}
		if (fontSizeValue != AppSettings.getFontSize()) {
			contentView.setFontSize(fontSizeValue);
			AppSettings.setFontSize(fontSizeValue);
			AppSettings.save();
		}
		refreshCurrentPage();
	}

	public void adjustFontSizeButtons() {
		// Font size is clamped to 12–35, and the matching button is disabled at each limit.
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

	private Bitmap getFlipPageBitmap(View view, PageFlipType pageType) {
		Bitmap cvsBitmap = null;
		if (PageFlipManager.getInstance() != null) {
			PageFlipPage flipPage = PageFlipManager.getInstance().getPage(pageType);
			Bitmap flipCvsBitmap = flipPage.getBitmap();
			// A recycled or missing bitmap yields null, and the caller must handle that.
			if (flipCvsBitmap != null && !flipCvsBitmap.isRecycled()) {
				// Only pages whose content differs from the current page are redrawn into the flip
				// bitmap.
				if (flipPage.getContent() != currentPage && contentView != null) {
					contentView.drawFlipPage(flipPage, currentPage, true);
				}
				if (LoginModel.hasValidSession()) {
					bookmarkView.setBookmarkShown(false);
				}
				cvsBitmap = flipCvsBitmap;
			}
		}
		return cvsBitmap;
	}

	final void flipForward() {
		// Image pages, such as the cover, are recycled before leaving them, and flipping is
		// disabled until a new page is set.
		if (currentPage != null && currentPage instanceof ImagePage) {
			currentPage.recycle();
			if (flipWidget != null) {
				flipWidget.setFlipEnabled(false);
			}
		}
		chapterPosition = 1;
		cacheNext = cacheLoader.nextCachedPage();
		if (cacheNext != null) {
			currentPage = cacheNext;
			updateDisplayedPage();
		} else {
			// The cache key is the chapter id and the page index, e.g. "c12_3", so entries from
			// different chapters do not collide.
			String pageKey = currentChapter.getChapterId() + "_" + currentChapter.currentPageIndex;
			//当前页可以放入缓存
			if (currentPage != null && currentPage.getPageData() != null) {
				pageCache.put(pageKey, currentPage.getPageData());
			}
			atBoundary = nextPage();
		}
	}

	final void flipBackward() {
		// An image page is the cover, so moving backward from it stops at the boundary.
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

	private boolean handleLongPress(MotionEvent event) {
		return currentPage != null && currentPage.getTouchHandler() != null
				&& currentPage.getTouchHandler().onLongPress(event);
	}

	/*
	 * 解析状态发生变化，0表示解析完毕，-1表示排版出错
	 */
	public void onParsingStatusChanged(int parsingStatus) {
		hideProgressDialog();
		// Setting this flag enables saveBookmark and saveReadingProgress; until the first parse
		// result arrives, both do nothing.
		isFontReady = true;
		if (parsingStatus == 0) {
			readState = ReaderState.EIdle;
			if (chapterInfo2 != null) {
				// The parsed chapter becomes current only after layout succeeds; on -1 the
				// previous current chapter and chapterInfo2 are left untouched.
				currentChapter = chapterInfo2;
				if (nextParsedChapter != null) {
					nextParsedChapter = null;
				}
				chargeMode = currentChapter.defaultChargeMode;
				chapterInfo2 = null;
				// -2 marks that no jump target is pending; nextPage and previousPage use -1 and
				// real indices for their own targets.
				targetPageIndex = -2;
				targetPageOffset = -2;
				// The bookmark and progress are saved before prefetching, so they record the newly
				// parsed chapter. saveBookmark runs with false, which means no delayed server
				// request when offline.
				saveBookmark(false);
				saveReadingProgress();
				prefetchAdjacentChapters();
				if (!chapterListShown) {
					requestContentBookMarks();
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
		if (currentChapter != null) {
			dismissLoadingDialog();
			if (preChapterInfo2 != null && preChapterInfo2.getChapterId() != null
					&& preChapterInfo2.getChapterId().equals(nextOrderId)) {
				if (nextChapterInfo2 != null) {
					nextChapterInfo2.release();
				}
				// Rotates the three-chapter window backwards. The old next chapter is released,
				// the current one becomes next, the cached previous one becomes the chapter to
				// parse, and the released reference lands in the previous slot until a new fetch
				// replaces it.
				ChapterInfo2Rsp rsp = nextChapterInfo2;
				nextChapterInfo2 = currentChapter;
				chapterInfo2 = preChapterInfo2;
				preChapterInfo2 = rsp;
				parseContent();
			} else if (nextChapterInfo2 != null && nextChapterInfo2.getChapterId() != null
					&& nextChapterInfo2.getChapterId().equals(nextOrderId)) {
				if (preChapterInfo2 != null) {
					preChapterInfo2.release();
				}
				// Mirror of the backward rotation. The old previous chapter is released, the
				// current one becomes previous, and the cached next chapter is parsed.
				ChapterInfo2Rsp rsp = preChapterInfo2;
				preChapterInfo2 = currentChapter;
				chapterInfo2 = nextChapterInfo2;
				nextChapterInfo2 = rsp;
				parseContent();
			} else {
				// Neither neighbour holds the target, so the id is queued as pending and the
				// reader waits for the download. gotoNextChapter checks this queue so it does not
				// request the same chapter twice.
				pendingChapterIds.add(nextOrderId);
				readState = ReaderState.EWaitingData;
				chapterRequester.requestChapter(nextOrderId, 100);
				// chapterNumber is passed to the chapter list as the current chapter number, so it
				// only advances when a chapter is actually requested here.
				chapterNumber++;
			}
		}
	}

	public void onMemoryCheck(boolean isOOM) {
		// Free-space threshold: 5 MB (5242880 bytes) with external storage, 20 MB (20971520 bytes)
		// without. The toast is posted through mainHandler2, so it shows on that handler's thread;
		// isOOM is not consulted.
		long minSpace = StorageUtil.hasExternalStorage() ? 5242880L : 20971520L;
		if (mainHandler2 != null && StorageUtil.getAvailableSpace() < minSpace) {
			mainHandler2.post(new BookReaderSpaceToast(this));
		}
	}

	//显示购买包月对话框
	private void showMonthTicketDialog() {
		PurchaseDialog monthTicketDialog = new PurchaseDialog(this);
		monthTicketDialog.setListener(new MonthTicketListener(this, monthTicketDialog));
		monthTicketDialog.setMessage(getString(com.norvovik.client.R.string.need_buy_month_ticket).replace("$", bookName2));
		monthTicketDialog.getWindow().setLayout(-1, -2);
		monthTicketDialog.show();
	}

	private void saveBookmark(boolean sendDelayed) {
		if (isFontReady && currentChapter != null && currentPage != null) {
			String pageText = currentPage.getPageText();
			String content = pageText == null ? "" : pageText.trim();
			// The stored position is getPageCount() of the current view, and the same value is
			// used for the server, the local bookmark and the activity result.
			int position = getPageCount();
			String curChapterId = currentChapter.getChapterId();
			String chapterName = currentChapter.getChapterName();
			if (curChapterId != null) {
				Bundle bundle = new Bundle();
				bundle.putString("contentID", contentId);
				bundle.putString("chapterID", curChapterId);
				bundle.putInt("position", position);
				bundle.putInt("isResponse", 0);
				AddSystemBookmarkPresenter presenter = new AddSystemBookmarkPresenter(this, bookmarkHandler);
				// The server request is sent right away when the network and a login session are
				// both available; otherwise it is queued only when sendDelayed is true.
				if (NetworkManager.getInstance().isNetworkAvailable() && LoginModel.hasValidSession()) {
					Logger.debug(logTag, "AddSystemBookmarkPresenter.sendRequest()");
					presenter.sendRequest(bundle);
				} else if (sendDelayed) {
					Logger.debug(logTag, "AddSystemBookmarkPresenter.sendDelayedRequest()");
					presenter.sendDelayedRequest(bundle);
				}
				BookmarkDao.getInstance().addBookmark(contentId, bookName2, 1, curChapterId, chapterName, smallLogo,
						bigLogo, position, content, authorName);
				// The launching intent is cloned so the chapter extras can be returned with result
				// -1 (RESULT_OK) without changing the original intent.
				Intent intent = (Intent) getIntent().clone();
				intent.putExtra("CHAPTER_ID_TAG", curChapterId);
				intent.putExtra("CHAPTER_NAME_TAG", chapterName);
				intent.putExtra("CHAPTER_NUM_TAG", position);
				setResult(-1, intent);
			}
		}
	}

	private void addToBookShelf(boolean needNotify) {
		Logger.info("xr", "[BookReader] addToBookShelf 1");
		if (currentChapter != null && currentPage != null) {
			String pageText = currentPage.getPageText();
			String content = pageText == null ? "" : pageText.trim();
			int position = getPageCount();
			String curChapterId = currentChapter.getChapterId();
			String chapterName = currentChapter.getChapterName();
			// Only online books are added to the shelf; the cloud copy is also skipped when
			// offline or when the user is not logged in.
			if (curChapterId != null && readSource == ReadSource.ONLINE) {
				if (NetworkManager.getInstance().isNetworkAvailable() && LoginModel.hasValidSession()) {
					new ShelfBookmarkManager(getApplicationContext()).addToCloudShelf(this, null, contentId, position,
							curChapterId, needNotify);
				}
				BookshelfDao bookshelfDao = BookshelfDao.getInstance();
				Logger.info("xr", "[BookReader] addToBookShelf 2");
				bookshelfDao.addBook(contentId, bookName2, 1, curChapterId, chapterName, smallLogo, bigLogo, position,
						content, authorName, Integer.valueOf(0), Integer.valueOf(0));
				toolsBar.addShelfButton.setAdded(true);
				if (bookshelfIds != null) {
					bookshelfIds.add(contentId);
				}
				hideProgressDialog();
			}
		}
	}

	final void saveReadingProgress() {
		if (isFontReady && currentChapter != null && currentPage != null) {
			String pageText = currentPage.getPageText();
			String content = pageText == null ? "" : pageText.trim();
			int position = getPageCount();
			String curChapterId = currentChapter.getChapterId();
			String chapterName = currentChapter.getChapterName();
			try {
				// Progress goes to the local shelf database for every non-online source, but for
				// an online book only once it has been downloaded.
				if (readSource != ReadSource.ONLINE || isBookDownloaded(contentId)) {
					BookshelfDbManager.getInstance(getApplicationContext()).updateReadProgress(1, contentId,
							curChapterId, chapterName, position, content);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private boolean isBookDownloaded(String bookID) {
		boolean downloaded = true;
		try {
			DownloadData downloadData = BookDatabase.getInstance().getDownloadData(bookID);
			if (downloadData != null) {
				// Downloaded means a non-empty download path, or a fascicle list with entries
				// while no fascicle id is set; && binds tighter than ||, so the null fascicleId
				// check applies only to the fascicle size test.
				if (!StringUtils.isEmpty(downloadData.downloadPath)
						|| downloadData.fascicles.size() > 0 && fascicleId == null) {
					return downloaded;
				}
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any exception while reading the download record, and a missing record, both count as not
		// downloaded.
		return false;
	}

	final void openChapterList() {
		if (directoryView != null && !directoryView.isOpened()) {
			Intent intent = new Intent();
			intent.putExtra("CONTENT_ID_TAG", contentId);
			intent.putExtra("BOOK_NAME_TAG", bookName2);
			intent.putExtra("CONTENT_TYPE_TAG", "1");
			intent.putExtra("DOWNLOAD_FLAG", downloadFlag);
			intent.putExtra("BIG_LOGO_TAG", bigLogo);
			intent.putExtra("COME_FROM_OFFLINE", comeFromOffline);
			intent.putExtra("CHARGE_MODE_TAG", chargeMode);
			intent.putExtra("CURRENT_CHAPTER_NUM_TAG", chapterNumber);
			intent.putExtra("CHAPTER_ID_TAG", chapterId);
			intent.putExtra("PAGE_ID_TAG", pageId);
			intent.putExtra("BLOCK_ID_TAG", blockId);
			intent.putExtra("AUTHOR_NAME_TAG", authorName);
			intent.putExtra("isonline", readSource == ReadSource.ONLINE);
			intent.putExtra("isFinished", bookFinished);
			// Offline sources also pass the charge mode under the "CHARGEMODE" key.
			if (readSource != ReadSource.ONLINE) {
				intent.putExtra("CHARGEMODE", chargeMode);
			}
			intent.putExtra("FASCICLE_ID_TAG", fascicleId);
			if (currentChapter != null) {
				intent.putExtra("ORDER_NUM", currentChapter.orderNum);
				int position = getPageCount();
				String curChapterId = currentChapter.getChapterId();
				String chapterName = currentChapter.getChapterName();
				// The temporary position extras are sent only when the network is available.
				if (NetworkManager.getInstance().isNetworkAvailable()) {
					intent.putExtra("tempChapterID", curChapterId);
					intent.putExtra("tempChaterName", chapterName);
					intent.putExtra("tempOffset", position);
				}
				intent.putExtra("CHAPTER_ID_TAG", curChapterId);
			}
			directoryView.open(intent);
		}
	}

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
			// This flag stops the product page from being opened twice, until it is cleared
			// elsewhere.
			if (!productInfoOpened) {
				productInfoOpened = true;
				hasSubscribeChapter = false;
				Intent intent = new Intent(this, ChapterProductRichInfo.class);
				intent.putExtra("CONTENT_ID_TAG", contentId);
				intent.putExtra("CHAPTER_ID_TAG", nextOrderId);
				intent.putExtra("CONTENT_TYPE_TAG", "1");
				intent.putExtra("REQUEST_TAG", 14);
				intent.putExtra("BOOKNAME_TAG", bookName2);
				intent.putExtra("CHAPTER_FETCHREMAINING_TAG", fetchRemainingFlag);
				intent.putExtra("PAGE_ID_TAG", pageId);
				intent.putExtra("BLOCK_ID_TAG", blockId);
				intent.putExtra("CONTENT_PRODUCT_INFO", productInfo);
				intent.putExtra("CHARGEMODE", chargeMode);
				intent.putExtra("BIG_LOGO_TAG", bigLogo);
				startActivityForResult(intent, 10);
				hideProgressDialog();
			}
		} else if (currentChapter == null) {
			finish();
		}
	}

	private void prefetchRemainingPages() {
		if (currentChapter != null) {
			int nextIndex = currentChapter.currentPageIndex + 1;
			String curChapterId = currentChapter.getChapterId();
			// Pages are fetched only when a following page exists and is not yet loaded. If the
			// chapter is already being fetched, the remaining pages continue from nextIndex
			// instead of starting a new load.
			if (nextIndex < currentChapter.getPageCount() && !currentChapter.isPageLoaded(nextIndex)) {
				if (!fetchingChapterIds.contains(currentChapter.getChapterId())) {
					Logger.debug(logTag,
							"BookReader.getNextPreparedPageInfo(), fetch remaining pages from " + nextIndex);
					loadChapterPages(curChapterId, nextIndex, -1, true);
				} else if (fetchingChapterIds.contains(currentChapter.getChapterId())) {
					fetchRemainingPages(curChapterId, nextIndex);
				}
			}
		}
	}

	private void prefetchNextChapterInfo() {
		if (currentChapter != null && currentChapter.getNextChapterId() != null) {
			// A prepared chapter that no longer matches the current chapter's next id is dropped,
			// so the wrong chapter is never shown on the next flip.
			if (preparedNextChapter != null && preparedNextChapter.getChapterId() != null
					&& !preparedNextChapter.getChapterId().equals(currentChapter.getNextChapterId())) {
				preparedNextChapter = null;
			}
			if (preparedNextChapter == null) {
				// Charge mode "0" chapters are fetched in full from page 0 without any purchase
				// check.
				if ("0".equalsIgnoreCase(currentChapter.getNextChargeMode())) {
					Logger.debug(logTag,
							"BookReader.getNextPreparedChapterInfo(), charge mode 0, fetching all chapter");
					loadChapterPages(currentChapter.getNextChapterId(), 0, -1, true);
				} else if (currentChapter.nextChapterNeedsFee && !needManualSubscribe(currentChapter.getNextChapterId())) {
					Logger.debug(logTag,
							"BookReader.getNextPreparedChapterInfo(), charge mode 2, reload page 0");
					requestAction(13, new Object[]{null, contentId, currentChapter.getNextChapterId()});
					pendingChapterIds.add(currentChapter.getNextChapterId());
				}
			}
		}
	}

	private boolean needManualSubscribe(String targetChapterId) {
		String curPrice = null;
		boolean needSubscribe;
		// Any chapter needs manual subscription until the user has subscribed once in this
		// session.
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
			// Even after a subscription, a charge mode "2" chapter asks again unless its price
			// equals the price that was subscribed. A null on either side also forces the prompt.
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

	final void showProgressDialog() {
		if (canShowDialog()) {
			// The dialog is created on first use; its last flag depends on whether the tools bar
			// is visible. Later calls only show it again.
			if (progressDialog == null) {
				if (toolsBar != null && !toolsBar.isToolsBarVisible()) {
					progressDialog = LoadingDialog.create(this, "",
							getString(com.norvovik.client.R.string.boutique_reserve_progress_info), true, true,
							false);
				} else {
					progressDialog = LoadingDialog.create(this, "",
							getString(com.norvovik.client.R.string.boutique_reserve_progress_info), true, true,
							true);
				}
			} else {
				progressDialog.show();
			}
		}
	}

	final void hideProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (loadingDialog != null && loadingDialog.isLoading()) {
			loadingDialog.close();
		}
	}

	final void hideFlipAnimation() {
		if (flipLayout != null && !flipAnimationDone) {
			flipLayout.stopAnimation(true);
			flipLayout.setVisibility(8);
			flipAnimationDone = true;
			openChapterList();
			// After the opening animation, the chapter list is opened, and the open-finished
			// handler runs only if the list is shown or the network is unavailable.
			if (chapterListShown || !NetworkManager.getInstance().isNetworkAvailable()) {
				onOpenAnimationFinished();
			}
		}
	}

	final void broadcastOrderNum() {
		if (currentChapter != null) {
			Intent intent = new Intent("BROADCAST_ORDER_NUM");
			intent.putExtra("ORDER_NUM", currentChapter.orderNum);
			sendBroadcast(intent);
		}
		closeReader();
	}

	private boolean nextPage() {
		boolean reachedEnd = false;
		if (currentChapter == null) {
			Logger.error(logTag, "BookReader.nextPage() error called");
		} else if (currentChapter.currentPageIndex >= currentChapter.getPageCount() - 1) {
			reachedEnd = gotoNextChapter();
		} else {
			nextOrderId = currentChapter.getChapterId();
			targetPageIndex = currentChapter.currentPageIndex + 1;
			// The target offset for a forward move is the stored offset of the next page.
			targetPageOffset = currentChapter.getPageOffset(targetPageIndex);
			chapterInfo2 = currentChapter;
			if (chapterInfo2.isPageLoaded(targetPageIndex)) {
				showPreparedPage();
			} else if (!isChapterRequested(nextOrderId)) {
				readState = ReaderState.EWaitingData;
				dismissLoadingDialog();
				loadChapterPages(nextOrderId, targetPageIndex, targetPageOffset, true);
			} else {
				dismissLoadingDialog();
				readState = ReaderState.EWaitingData;
			}
		}
		return reachedEnd;
	}

	private boolean previousPage() {
		boolean reachedStart = false;
		// A negative page index means no page is shown, so the call is logged and ignored.
		if (currentChapter != null && currentChapter.currentPageIndex >= 0) {
			if (currentChapter.currentPageIndex == 0) {
				// -1 target values tell the previous chapter to open at its last page.
				targetPageIndex = -1;
				targetPageOffset = -1;
				reachedStart = goPreviousPage();
			} else {
				nextOrderId = currentChapter.getChapterId();
				targetPageIndex = currentChapter.currentPageIndex - 1;
				// Backward moves pass offset -1, and the load runs with false as its last
				// argument, unlike forward moves.
				targetPageOffset = -1;
				chapterInfo2 = currentChapter;
				if (chapterInfo2.isPageLoaded(targetPageIndex)) {
					showPreparedPage();
				} else if (!isChapterRequested(nextOrderId)) {
					dismissLoadingDialog();
					readState = ReaderState.EWaitingData;
					loadChapterPages(nextOrderId, targetPageIndex, targetPageOffset, false);
				} else {
					dismissLoadingDialog();
					readState = ReaderState.EWaitingData;
				}
			}
		} else {
			Logger.error(logTag, "BookReader.previousPage() error called");
		}
		return reachedStart;
	}

	final boolean gotoNextChapter() {
		boolean result = true;
		if (currentChapter == null) {
			result = false;
		} else if (currentChapter.getNextChapterId() == null) {
			// With no next chapter, online reading either shows the end toast when offline or
			// hands over to handleLastChapterReached.
			if (readSource == ReadSource.ONLINE) {
				if (!NetworkManager.getInstance().isNetworkAvailable()) {
					hideProgressDialog();
					showToast(getString(com.norvovik.client.R.string.bookreader_reach_end));
				} else {
					handleLastChapterReached();
				}
			} else if (readSource != ReadSource.LOCAL_FASCICLE) {
				hideProgressDialog();
				if (hasEndRecommendation) {
					openEndRecommendation();
				} else if (!NetworkManager.getInstance().isNetworkAvailable()) {
					hideProgressDialog();
					showToast(getString(com.norvovik.client.R.string.bookreader_reach_end));
				} else {
					handleLastChapterReached();
				}
			} else if (!NetworkManager.getInstance().isNetworkAvailable()) {
				hideProgressDialog();
				showToast(getString(com.norvovik.client.R.string.bookreader_fascile_reach_end));
			} else {
				// Local fascicles ask the server for the next fascicle and report no boundary,
				// because reading may continue.
				if (currentChapter != null && currentChapter.getChapterId() != null) {
					dismissLoadingDialog();
					NextFasciclePresenter presenter = new NextFasciclePresenter(this, fascicleHandler);
					Bundle bundle = new Bundle();
					bundle.putString("contentId", contentId);
					bundle.putString("chapterId", currentChapter.getChapterId());
					presenter.currentChapter = currentChapter;
					presenter.sendRequest(bundle);
				}
				result = false;
			}
		} else {
			dismissLoadingDialog();
			nextOrderId = currentChapter.getNextChapterId();
			chapterPosition = 1;
			targetPageIndex = 0;
			targetPageOffset = 0;
			// The prepared chapter is only reused when its id matches the target, compared without
			// regard to case.
			if (preparedNextChapter != null && !nextOrderId.equalsIgnoreCase(preparedNextChapter.getChapterId())) {
				preparedNextChapter = null;
			}
			if (readSource != ReadSource.ONLINE) {
				// For offline sources the chapter is loaded through the neighbour cache; an id
				// already pending is skipped to avoid a duplicate request.
				if (!pendingChapterIds.contains(nextOrderId)) {
					loadTargetChapter();
				}
			} else if (preparedNextChapter != null && preparedNextChapter.getPage(targetPageIndex) != null) {
				chapterInfo2 = preparedNextChapter;
				preparedNextChapter = null;
				showPreparedPage();
			} else if (!isChapterRequested(nextOrderId)) {
				readState = ReaderState.EWaitingData;
				// When a prepared chapter exists but lacks page 0, false is passed to
				// loadChapterPages instead of true.
				if (preparedNextChapter != null) {
					result = false;
				}
				loadChapterPages(nextOrderId, targetPageIndex, targetPageOffset, result);
			} else {
				readState = ReaderState.EWaitingData;
			}
			// A regular next-chapter move always returns false, meaning the reader did not hit a
			// boundary.
			result = false;
		}
		return result;
	}
}
