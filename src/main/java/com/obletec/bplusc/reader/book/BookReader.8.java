package com.obletec.bplusc.reader.book;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.download.BookDownloader;
import com.obletec.bplusc.download.listener.ProgressListener;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.layout.ErrorDialogManager;
import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.AddBookmarkPresenter;
import com.obletec.bplusc.presenter.DeleteBookmarkPresenter;
import com.obletec.bplusc.presenter.model.AddUserBookMarkRsp;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.presenter.model.ContentProductInfo;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.reader.BookMarkManager;
import com.obletec.bplusc.reader.ChapterListViewBook;
import com.obletec.bplusc.reader.MoreView;
import com.obletec.bplusc.reader.OnlineRequest;
import com.obletec.bplusc.reader.ReaderAction;
import com.obletec.bplusc.reader.ReaderButtonListener;
import com.obletec.bplusc.reader.ReaderCallback;
import com.obletec.bplusc.reader.ReaderListener;
import com.obletec.bplusc.reader.ReaderThemeHelper;
import com.obletec.bplusc.reader.ScrollLayout;
import com.obletec.bplusc.reader.TTSMoreView;
import com.obletec.bplusc.reader.TtsActionListener;
import com.obletec.bplusc.reader.TtsStateListener;
import com.obletec.bplusc.reader.book.booknote.BookNote;
import com.obletec.bplusc.reader.book.booknote.BookNoteManager;
import com.obletec.bplusc.reader.listeningbook.ListeningBookListener;
import com.obletec.bplusc.reader.listeningbook.SleepTimer;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.reader.page.ImagePage;
import com.obletec.bplusc.reader.page.ReaderPage;
import com.obletec.bplusc.reader.recentlyread.GetContentBookMarkRequest;
import com.obletec.bplusc.reader.settings.ReaderSettings;
import com.obletec.bplusc.reader.ui.ConsumeWarningDialog;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.reader.widget.BookFlipAnimationLayout;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtils;
import com.obletec.bplusc.view.LoadingDialog;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.neusoft.html.layout.nodes.MebPageEntry;
import com.neusoft.reader.render.PageRenderer;
import com.neusoft.reader.ui.pageflip.OnFlipListener;
import com.neusoft.reader.ui.pageflip.PageFlipAnimation;
import com.neusoft.reader.ui.pageflip.PageFlipManager;
import com.neusoft.reader.ui.pageflip.PageFlipType;
import com.neusoft.reader.ui.pageflip.PageFlipWidget;
import com.norvovik.client.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BookReader extends CMActivity implements View.OnClickListener,
		ReaderCallback
{
	/**
	 * These statics are shared by every BookReader instance, and clear() resets contentId,
	 * chapterId and bookName2 to null. Any code that reads them after the reader closes must
	 * handle null.
	 */
	public static boolean autoFinish = true;
	public static BookReader instance = null;
	public static String contentId = null;
	public static String chapterId = null;
	public static String bookName2 = null;
	
	/* 内存中最多重存贮5个书签 */
	private static int maxBookMarkCount = 5;
	
	private ChapterInfo2Rsp chapterInfo;
	ChapterInfo2Rsp currentChapter;
	ChapterInfo2Rsp cachedChapter;
	ChapterInfo2Rsp chapterBufferA;
	ChapterInfo2Rsp cachedRsp;
	String bookTitle;
	String bookAuthor;
	
	ReaderPage currentPage;
	private ReaderPage backupPageLoader;
	
	BookLoader cacheLoader;
	int pageIndex;
	
	private Toast toast;
	
	float flipProgress;
	boolean isLoadingFlag;
	ShareDialog bookmarkManager;
	
	ReaderDisplaySettingView displaySettingView;
	
	UserDefinedFormatView displayController;
	
	MoreView moreView;
	TTSMoreView ttsMoreView;
	
	boolean hasPendingLoad;
	int pageCount;
	
	private String pageId;
	private String blockId;
	
	DisplayMetrics displayMetrics;
	
	PageFlipWidget pageFlipWidget;
	ContentDisplayView contentDisplayView;
	
	/* 下拉添加标签项的view */
	PullAddBookMarkView bookmarkView;
	
	Rect displayRect;
	private BookMarkManager bookMarkManager;
	String chapterIdToDisplay;
	private Map currentBookMark;
	Context context;
	
	SpeechSynthesizer speechSynthesizer;
	private ReaderFinishDialog speechHelper;
	ReaderBookmarkHelper readerPageHelper;
	private DownloadData bookDbHelper;
	private String bookInfoStr;
	
	ReaderDialog floatingView;
	int chapterIndex2;
	int endOffset;
	float brightnessLevel;
	private int fontSize;
	private int systemBrightness;
	
	private AddUserBookMarkRsp bookmarkRsp;
	
	ScrollLayout readerBottomBar;
	
	ChapterListViewBook chapterListView;
	
	BookInfoLoader bookInfoLoader;
	boolean finished;
	
	private GetContentBookMarkRequest recentReadManager;
	
	private ArrayList bookIdList;
	private ArrayList bookMarkList;
	private ArrayList chapterList;
	private SleepTimer listeningBookHelper;
	
	/* 阅读进度 */
	ReaderProgressView progressView;
	
	ReaderDialog firstChapterDialog;
	private ReaderPopupMenu noteManager;
	private BookNoteManager bookNoteManager;
	List bookNotes;
	PageRenderer pageRenderer;
	BookNote bookNote;
	private boolean nightMode;
	
	public ReaderToolsBar toolsBar;
	public LoadingDialog floatingView2;
	
	ContentSource readerMode;
	
	private boolean chapterLoading = false;
	
	private boolean downloadFlag = false;
	
	/* 是否订购过 */
	private boolean hasSubscribeChapter = false;
	
	private String subscribePrice = null;
	
	public boolean autoPlay = false;
	
	private Dialog progressDialog = null;
	LoadingDialog loadingDialog = null;
	BookFlipAnimationLayout flipLayout = null;
	
	protected Thread loadThread = null;
	
	String bigLogoUrl = null;
	private String bookName = null;
	String fascicleId = null;
	String chargeMode = null;
	private String productId = null;
	private String fetchRemainingFlag = "1";
	String chapterOffsetIndex = "0";
	String authorName = null;
	private String cachedCoverPath = null;
	
	private LinkedList pageHistory = new LinkedList<>();
	private LinkedList pendingLoads = new LinkedList<>();
	
	private ChapterInfo2Rsp pendingChapterInfo = null;
	private ChapterInfo2Rsp lastChapter = null;
	private LinkedList chapterCache = new LinkedList<>();
	
	LinkedList pendingChapterIds = new LinkedList<>();
	
	private LinkedList bookmarkCache = new LinkedList<>();
	Hashtable pageCache = new Hashtable<>();
	
	private BookDownloader chapterRequester = null;
	
	private String lastBookmarkId = null;
	
	private String catalogId = null;
	private String bookOrigin = null;
	boolean hasSubscribed = false;
	String logTag = "BookReader";
	private int chapterNumber;
	String displayChapterId;
	
	int chapterOffset;
	int charOffset;
	
	int chapterPosition;
	
	private GestureDetector gestureDetector;
	
	/* 书籍阅读状态 */
	ReaderState readState;
	
	private ContentProductInfo productInfo;
	
	protected String bookId;
	
	ReaderAction primaryAction;
	ReaderAction secondaryAction;
	boolean chapterListShown;
	List bookshelfBooks;
	private String bookInfoCache;
	Handler mainHandler;
	
	private Boolean boolFlagA;
	private Boolean autoPageFlag;
	private Boolean bookmarkFlag;
	boolean hasPendingIntent;
	Intent launchIntent;
	
	boolean chapterListReady;
	
	PageFlipType flipDirection2;
	List layoutList;
	
	private SynthesizerListener speechListener;
	
	private ProgressListener shareHelper;
	
	Handler chapterHandler2;
	
	private PlayControl audioHelper;
	
	private ReaderThemeHelper brightnessHelper;
	
	ReaderButtonListener pageFlipListener;
	
	ReaderProgressListener pageChangeListener;
	
	private ReaderListener menuListener;
	ReaderSettingsListener bookmarkListener;
	private OnFlipListener flipListener;
	
	/* 手势监控类 */
	GestureDetector.OnGestureListener gestureListener;
	Handler mainHandler2;
	LoginCallback2 authCallback;
	LoginCallback2 loadCallback;
	LoginCallback2 loginCallbackC;
	LoginCallback2 loginCallbackD;
	LoginCallback2 loginCallbackE;
	private LoginCallback2 loginCallbackF;
	LoginCallback2 exitCallback;
	Handler bookmarkHandler;
	
	private ReaderMenuListener pageTouchListener;
	
	private Handler chapterHandler;
	
	TtsActionListener chapterLoader;
	
	private Handler delayHandler;
	
	LoginCallback2 loginCallbackH;
	TtsStateListener chapterCallback;
	
	private FontHelper fontHelper;
	
	private ListeningBookListener listenController;
	
	Handler bookHandler;
	InitListener initListener;
	
	@Override
	public void onReaderRefresh()
	{
		readerBottomBar.snapToStart();
	}
	
	@Override
	public void clear()
	{
		finished = true;
		readerMode = null;
		subscribePrice = null;
		// saveTtsVoiceState() and stopSpeaking2() run only when a synthesizer exists, so no TTS
		// state is saved for a reader that never created one.
		if(speechSynthesizer != null) {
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
		
		if(listeningBookHelper != null) {
			listeningBookHelper.stop();
			listeningBookHelper.release();
			listeningBookHelper = null;
		}
		
		cachedCoverPath = null;
		loadThread = null;
		bigLogoUrl = null;
		bookName = null;
		contentId = null;
		chapterId = null;
		fascicleId = null;
		bookName2 = null;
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
		
		if(chapterBufferA != null) {
			chapterBufferA.release();
			chapterBufferA = null;
		}
		
		if(cachedRsp != null) {
			cachedRsp.release();
			cachedRsp = null;
		}
		
		if(pendingChapterInfo != null) {
			pendingChapterInfo.release();
			pendingChapterInfo = null;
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
		
		if (backupPageLoader != null){
			backupPageLoader.release();
			backupPageLoader = null;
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

		primaryAction = null;
		secondaryAction = null;
		bookInfoLoader = null;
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
		if (speechHelper != null){
			speechHelper.release();
			speechHelper = null;
		}
		if (readerPageHelper != null){
			readerPageHelper.release();
			readerPageHelper = null;
		}
		
		bookDbHelper = null;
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

		flipDirection2 = null;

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

		unbindReader();
		unregisterFocusReceiver();
		if (delayHandler != null)
		{
			delayHandler.removeMessages(3);
		}
		delayHandler = null;

		// Clears the static instance only if it still points at this reader, so a newer reader
		// that has already replaced it stays reachable.
		if (instance == this)
		{
			instance = null;
		}
		context = null;

		fontHelper = null;
		
		listenController =null;

		chapterLoader=null;
		chapterCallback=null;
		loginCallbackH=null;
		bookHandler = null;
		chapterHandler = null;
		loadCallback = null;
		authCallback = null;
		mainHandler2 = null;
		gestureListener = null;
		flipListener = null;
		bookmarkListener = null;
		menuListener = null;
		pageChangeListener = null;
		pageFlipListener = null;
		brightnessHelper = null;
		bookmarkListener = null;
		chapterHandler2 = null;
		shareHelper = null;
		speechListener = null;
		bookmarkHandler = null;
		exitCallback = null;
		loginCallbackF = null;
		loginCallbackE = null;
		loginCallbackD = null;
		loginCallbackC = null;
		audioHelper = null;
		pageTouchListener = null;
		initListener = null;
		// The window background is dropped after all views are released and just before
		// super.clear().
		stopHeadsetListener();
		getWindow().getDecorView().setBackgroundDrawable(null);
		super.clear();
	}
	
	// 退出阅读器
	private void finishLocalReader()
	{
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
	private void setFlipAnimation(int animation)
	{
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
	
	private boolean setNightMode2(boolean checked)
	{// 设置阅读器模式night，day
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
			contentDisplayView.setTheme(endOffset);
			chapterListView.setTheme2(endOffset);
		}
		ReaderResource.getInstance(this).setNightMode(checked);
		chapterListView.setNightMode(checked);
		refreshViews();
		
		if (null != ttsMoreView)
		{
			int isOpen;
			// A play state of "3" or "4" sets isOpen to 1. Without a synthesizer isOpen is also 1.
			// The play controls are enabled only when isOpen is 0, a load is pending and the book
			// is not subscribed.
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
		hasPendingIntent = true;
		launchIntent = intent;
	}
	
	private void updateChapterListLayout()
	{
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
		// The second setAttributes call overrides the first, so the window ends at
		// systemBrightness / 255. For example, 255 gives 1.0.
		attribs.screenBrightness = systemBrightness / 255.0f;
		getWindow().setAttributes(attribs);
	}
	
	final void startOnlineRequest()
	{
		// The request is sent only when the network is available and the user is logged in.
		// Otherwise nothing happens, and no callback fires.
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
			requestOnlineData();
		}
	}
	
	final void sendGetContentBookMarkRequest()
	{
		// chapterListReady acts as an in-flight guard. It is set here and reset at the end of
		// processGetContentBookMark2, so a second call before the response sends no duplicate
		// request.
		if (NetworkManager.getInstance().isNetworkAvailable()
				&& LoginModel.isLoggedIn() && !chapterListReady)
		{
			Logger.d(logTag, "zxc sendGetContentBookMarkRequest()");
			chapterListReady = true;
			recentReadManager = new GetContentBookMarkRequest(this,
					contentId, bookmarkHandler);
		}
	}
	
	/**
	 * Handles the bookmark list response. Status "0" merges the server bookmarks; "7071" opens the
	 * session error dialog unless existing dialogs were just dismissed. Any other status only
	 * resets the in-flight guard and refreshes the list.
	 */
	private void processGetContentBookMark2(String status, int arg1,
			ResponseData data)
	{
		boolean hasData = false;
		if ((null != status) && (status.equals("0")))
		{
			// If the request object is already gone, the method returns here. That return skips
			// the chapterListReady reset at the bottom, so no further bookmark requests are sent.
			if (null == recentReadManager)
			{
				return;
			}
			bookIdList = recentReadManager.parseBookMarks(data);
			// hasData is computed from bookMarkList before the server results are merged in.
			// Trimming therefore runs only when local bookmarks already existed.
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
				// The server bookmarks are merged only on the first response. Once
				// chapterListShown is true, later responses leave bookMarkList unchanged.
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
			if (null != mainHandler2)
			{
				mainHandler2.sendEmptyMessage(0);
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
			chapterListView.refreshBookMarks();
		}

		Logger.d(logTag,
				"zxc processGetContentBookMark() status = " + status);
	}
	
	/**
	 * 将超出maxBookMarkCount数目的书签移入chapterList
	 */
	private void trimBookMarks()
	{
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
	 * New bookmarks go in at index 0, so the list stays newest-first and the tail holds the
	 * oldest. At capacity, the oldest entry is moved to chapterList first. The list may still
	 * briefly hold cap+1 entries if a restored entry is added afterwards.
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
			// Every entry in chapterList must hold non-null "contentId", "chapterID" and
			// "location" values, or these equals calls throw.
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
			// chapterName is taken from currentPage, so currentPage must be non-null when a new
			// bookmark is created.
			bookmarkData.put("chapterName", currentPage.getChapterName());
			bookMarkList.add(0, bookmarkData);
		}
	}
	
	/**
	 * The range is half-open, [beginOffset, endOffset). With a page spanning 100..250, bookmarks
	 * at 100 and 249 are removed, and one at 250 is kept. Each "location" must be a decimal
	 * string, or parseInt throws NumberFormatException.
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
				// After a removal, the later entries shift left by one. Decrementing both the
				// index and the count re-checks the entry that moved into this slot and keeps the
				// loop in bounds.
				bookmarkCount--;
				bookMarkList.remove(bookmarkData);
				// Removed bookmarks are parked in chapterList rather than dropped, so
				// syncBookMarks() can delete them on the server if they carry a bookmarkID.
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
		// The page range starts at getPageCount() and ends at the page end offset. The same start
		// value is used by addCurrentBookMark, so an added bookmark falls inside the range that
		// delete removes.
		int startOffset = getPageCount();
		int endIndex = currentPage.getPageEndOffset();
		String currentChapterId = currentChapter.getChapterId();
		// 删除选择标签
		removeBookMarksInRange(contentId, currentChapterId, startOffset,
				endIndex);
		
		bookmarkView.setBookMarkState(false);
		bookmarkView.setBookMarkIcon(false);
		toolsBar.titleBar.setBookMarkState(false);
	}
	
	/**
	 * 添加书签
	 */
	final void addCurrentBookMark()
	{
		int startOffset = getPageCount();
		
		String currentChapterId = currentChapter.getChapterId();
		
		// The offset is stored as a decimal string. The removal and update code parse it back with
		// Integer.parseInt.
		addBookMark2(contentId, currentChapterId, startOffset + "");
		
		bookmarkView.setBookMarkState(true);
		bookmarkView.setBookMarkIcon(true);
		toolsBar.titleBar.setBookMarkState(true);
		Logger.d(logTag, "addBookMark() chapterID = "
				+ currentChapterId + ", offset = " + startOffset);
	}
	
	/**
	 * 将没有同步到server的书签进行同步
	 */
	private void syncBookMarks()
	{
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
						Integer.parseInt((String) bookmarkData.get("location")));
			}
		}
	}
	
	/**
	 * 根据当前页的范围更新书签标记
	 */
	final void updateBookMarkState()
	{
		// Nothing happens after clear() has set finished, or before a chapter, a page and the
		// bookmark list all exist.
		if (!finished && bookMarkList != null && currentChapter != null
				&& currentPage != null)
		{
			currentBookMark = null;
			int startOffset = currentPage.getStartOffset();
			int pageEndOffset = currentPage.getEndOffset();
			String currentChapterId = currentChapter.getChapterId();
			// Image pages never show a bookmark. For text pages, a bookmark matches when its
			// location falls within the half-open range [start, end) of the current page.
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
	
	private void addBookMarkRemote(String pageID, int offset)
	{
		AbsPresenter addBookmarkPresenter = new AddBookmarkPresenter(
				this, chapterHandler);
		Bundle bundle = new Bundle();
		bundle.putString("contentID", contentId);
		bundle.putString("chapterID", pageID);
		bundle.putInt("position", offset);
		addBookmarkPresenter.sendRequestWithBundle(bundle);
	}
	
	private void deleteBookMarkRemote(String bookmarkID)
	{
		DeleteBookmarkPresenter bookmarkPresenter = new DeleteBookmarkPresenter(
				this, chapterHandler);
		Bundle bundle = new Bundle();
		bundle.putString("bookmarkId", bookmarkID);
		bookmarkPresenter.sendRequestWithBundle(bundle);
	}
	
	/**
	 * Takes the chapter that this subscribe result belongs to from the front of chapterCache,
	 * falling back to displayChapterId when the queue is empty. Statuses 0 and 2022 both count as
	 * success.
	 */
	private void processSubscribeContentResult(int index, String status)
	{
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
				// On success, bookmarkCache is emptied and the displayed chapter is fetched again
				// at its saved offsets.
				bookmarkCache.clear();
				Toast.makeText(context,
						getString(R.string.boutique_reserve_success),
						Toast.LENGTH_SHORT).show();
				fetchChapterData(displayChapterId, chapterOffset, charOffset,
						true);
				// A trigger index of 82 also sets chapterOffsetIndex to "1" and starts a download
				// of the current content.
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
				// autoFinish is cleared before finish() on every failure path that closes the
				// reader.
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
				// Status 2053 opens the product info only when the result is for the chapter on
				// display. Results for other queued chapters are ignored.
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
		// Each guard returns without filling the next page. Image pages never get a following text
		// page built here.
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
		
		// When the cached loader has no next page, the next block is fetched instead. If that also
		// yields null, fillPage still runs with a null page.
		if (null == pageToLoad)
		{
			pageToLoad = fetchNextBlock();
		}
		if (null != pageToLoad)
		{
			MebPageEntry mebPageEntry = pageToLoad.getPageEntry();
			// Book notes are attached to a page entry only once. The first time they are attached,
			// arg is forced to true so the page is filled with the new notes.
			if (mebPageEntry != null && !mebPageEntry.hasFillExtraAnt())
			{
				addBookNotes(mebPageEntry, bookNotes);
				arg = true;
			}
		}
		contentDisplayView.fillPage(PageFlipManager.getInstance().getPage(
				PageFlipType.NEXT_PAGE), pageToLoad, arg);
	}
	
	private boolean isContentDownloaded(String pageId)
	{
		// A null pageId counts as not downloaded.
		return null != pageId ? FontManager.getInstance().contains(pageId)
				: false;
	}

}
