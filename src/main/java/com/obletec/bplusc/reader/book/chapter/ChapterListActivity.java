/*
 * Hosts a book's contents screen. It closes any open book readers and finishes a previous instance
 * of itself. It shows a loading hint, reads book details from the launching intent, and asks a
 * loader for the first page of chapters. onResponse handles a loader result. On the first success
 * it replaces the hint with the real layout, and it pushes the data into the chapter list view. It
 * optionally retries a pending chapter search. An error before the first success closes the
 * screen. The menu key opens a centre menu only after content has loaded, and clear releases
 * views, the loader and dialogs when the activity is destroyed.
 */
package com.obletec.bplusc.reader.book.chapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.presenter.model.ChapterListRsp;
import com.obletec.bplusc.reader.ChapterLoadCallback;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.reader.seekpanel.SeekControlPanel;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshLayout;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshListener;
import com.obletec.bplusc.reader.widget.PageChangeListener;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.view.CancelableTask;
import com.obletec.bplusc.view.CenterMenuView;
import com.obletec.bplusc.view.LoadingDialog;
import com.obletec.bplusc.view.LogionLoadingHintView;
import com.obletec.bplusc.view.ScreenUtil;
import com.obletec.bplusc.view.ToolbarMenuConfig;
import com.norvovik.client.R;

public class ChapterListActivity extends CMActivity {
	/**
	 * Static handle to the live screen. onCreate finishes any older instance, and clear resets
	 * this only when it still points to this activity.
	 */
	private static ChapterListActivity instance;
	Context context;
	ChapterListView chapterListView;
	CenterMenuView menuView;
	private WindowManager windowManager;
	private WindowManager.LayoutParams windowParams;
	private ToolbarMenuConfig menuConfig;
	private String contentType = "1";
	private boolean comeFromOffline = false;
	private String fascicleId;
	private String contentId;
	private String bookName;
	private boolean downloadFlag = false;
	/**
	 * Stays true until the first successful response. It gates the menu key, the one-time layout
	 * swap in refreshView and the finish-on-error in onResponse.
	 */
	private boolean firstLoad = true;
	private LogionLoadingHintView loadingHint;
	private ChapterListRsp response;
	private String bigLogoUrl;
	private String authorName;

	LoadingDialog loadingDialog;
	SeekControlPanel seekPanel;
	private DisplayMetrics displayMetrics;
	private LayoutInflater inflater;
	private LinearLayout rootLayout;
	private LinearLayout contentLayout;
	private RelativeLayout mainLayout;
	private PullRefreshLayout pullRefreshLayout;
	private String pageId;
	private String blockId;
	private String chargeMode;
	ChapterListLoader loader;
	boolean hasNext = true;
	private String pendingChapterTitle;
	/**
	 * The page size passed to the loader with pageIndex for every chapter-list request.
	 */
	final int pageSize = 100;
	int pageIndex = 0;
	/**
	 * Reset to 1 on every successful response. updateFooter compares page numbers against it.
	 */
	int currentPage = 1;
	boolean canLoadMore = true;
	int errorCount = 0;
	private PageChangeListener seekListener = new ChapterSeekListener(this);
	protected View.OnClickListener menuClickListener = new ChapterMenuClickListener(this);

	ChapterCallback chapterCallback = new ChapterResponseHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		closeOtherReaders();

		{
			if (instance != null && instance != this) {
				instance.finish();
			}
			instance = this;
			context = this;
			loadingHint = (LogionLoadingHintView) LayoutInflater.from(context)
					.inflate(R.layout.logion_loading_data_hint, null);
			loadingHint.setBackgroundColor(ColorUtil
					.getColor(R.color.background_color_oct));
			// The loading hint fills the screen until refreshView swaps in the real layout.
			setContentView(loadingHint);
			// parseIntent must run first, because loadChapters reads contentType and contentId,
			// which parseIntent sets.
			parseIntent();
			loadChapters(contentType);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (chapterListView != null)
			chapterListView.notifyDataChanged();
	}

	private boolean parseIntent() {
		Intent intent = getIntent();
		comeFromOffline = intent.getBooleanExtra("COME_FROM_OFFLINE", false);
		fascicleId = intent.getStringExtra("FASCICLE_ID_TAG");
		contentId = intent.getStringExtra("CONTENT_ID_TAG");
		bookName = intent.getStringExtra("BOOK_NAME_TAG");
		downloadFlag = intent.getBooleanExtra("DOWNLOAD_FLAG", false);
		contentType = intent.getStringExtra("CONTENT_TYPE_TAG");
		// A type of "6" is stored as "2". Since loadChapters accepts only "1", both values close
		// the screen.
		if ("6".equals(contentType)) {
			contentType = "2";
		}
		chargeMode = intent.getStringExtra("CHARGEMODE");
		bigLogoUrl = intent.getStringExtra("BIG_LOGO_TAG");
		authorName = intent.getStringExtra("authorName");
		pageId = intent.getStringExtra("PAGE_ID_TAG");
		// A missing or empty page id becomes "-99", and a missing or empty block id becomes "-1".
		if (pageId == null || pageId.equals("")) {
			pageId = "-99";
		}
		blockId = intent.getStringExtra("BLOCK_ID_TAG");
		if (blockId == null || blockId.equals("")) {
			blockId = "-1";
		}
		pageIndex = 0;
		return true;
	}

	private void loadChapters(String cType) {
		// A missing content type extra leaves this null, and the screen closes.
		if (cType == null) {
			finish();
		} else {
			// Only type "1" creates a view and loader. Any other non-null type closes the screen.
			if ("1".equalsIgnoreCase(cType)) {
				chapterListView = new BookChapterListPage(context);
				chapterListView.setLoadCallback(chapterLoadCallback);
				loader = new BookChapterLoader(context, contentId, chapterCallback);
			} else {
				finish();
				return;
			}
			// The request uses the view's load-more flag, page index 0 and page size 100.
			canLoadMore = chapterListView.canLoadMore();
			loader.loadChapterList(canLoadMore, pageIndex, pageSize);
		}
	}

	private void closeOtherReaders() {
		if (LocalBookReader.getInstance() != null) {
			LocalBookReader.getInstance().finish();
		}
		if (BookReader.getInstance() != null) {
			BookReader.getInstance().finish();
		}
	}

	private void showPopup() {
		// Any open menu is dismissed first, so the block below runs and builds a new menu on every
		// call.
		if (menuView != null) {
			menuView.dismiss();
			menuView = null;
		}

		if (menuView == null) {
			menuConfig = new ToolbarMenuConfig();
			// Type "1" loads menu set 63 and type "5" loads 64, with 63 as the default. Night mode
			// always loads 92 instead.
			int config = 63;

			if (contentType.equals("1")) {
				config = 63;
			} else if (contentType.equals("5")) {
				config = 64;
			}

			if (!AppSettings.isNightMode()) {
				menuConfig.loadMenu(config);
			} else {
				menuConfig.loadMenu(92);
			}

			menuView = new CenterMenuView(instance, menuConfig.getIconIds(),
					menuConfig.getTitleIds(), menuConfig.getActionIds());
			menuView.setVisibility(View.VISIBLE);
			menuView.resetItem(0);
			this.windowManager = this.getWindowManager();
			menuView.show(windowManager);
			// These parameters are used by dispatchKeyEvent when it adds the menu view to the
			// window manager.
			windowParams = new WindowManager.LayoutParams(
					ScreenUtil.getScreenWidth(instance), ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0,
					WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
					WindowManager.LayoutParams.FLAG_DITHER
							| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
					PixelFormat.TRANSPARENT);
			windowParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			menuView.setItemClickListener(menuClickListener);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = false;

		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// The menu key is consumed even before loading finishes, but it shows nothing until
			// then.
			if (!firstLoad) {
				showPopup();
				if (menuView.getParent() == null) {
					windowManager.addView(menuView, windowParams);
				}
			}
			ret = true;
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Back dismisses the loading dialog but is not consumed, so the default back handling
			// still runs.
			if (loadingDialog != null && loadingDialog.isShowing())
				loadingDialog.dismiss2();
		}
		if (!ret) {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}

	final void cancelRequest() {
		if (chapterListView != null) {
			// Passing 4 finishes the list footer's loading state without a hint.
			chapterListView.updateFooter(4);
		}
		if (loader != null) {
			loader.cancel();
		}
	}

	final void onResponse(String resCode, int pageIndex, Object data,
			boolean isLoadMore, boolean isSearchPending) {
		// A null result code counts as a failed request. A toast appears only when a chapter
		// search is pending, and the screen closes if nothing has loaded yet.
		if (resCode == null) {
			dismissMenu();
			if (isSearchPending)
				Toast.makeText(
						context,
						getResources().getString(
								R.string.network_error_hint),
						Toast.LENGTH_LONG).show();
			updateFooter(this.pageIndex);
			if (firstLoad) {
				finish();
			}
		} else if (!resCode.equalsIgnoreCase("0")) {
			dismissMenu();
			if (isSearchPending)
				Toast.makeText(context, AppConfig.getServerResponseMessage(resCode),
						Toast.LENGTH_SHORT).show();
			updateFooter(this.pageIndex);
			if (firstLoad) {
				finish();
			}
		} else if (data != null && data instanceof ChapterListRsp) {
			response = (ChapterListRsp) data;
			// The logo passed in the intent takes priority. The response's logo is used only when
			// the intent had none.
			if (bigLogoUrl == null)
				bigLogoUrl = response.getBigLogo();
			currentPage = 1;
			refreshView();
			// After a load-more response, the pending chapter title is searched again in the
			// longer list.
			if (isLoadMore) {
				onSearchKeyword(pendingChapterTitle);
			}
			dismissMenu();
		} else {
			dismissMenu();
		}
	}

	/**
	 * Builds the content layout: the chapter list view inside a pull-refresh layout, with the seek
	 * panel aligned to the bottom. chapterListView must already exist, since loadChapters creates
	 * it before any response arrives.
	 */
	private void initContent() {
		inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootLayout = (LinearLayout) inflater.inflate(
				R.layout.book_chapter_list_layout, null);
		contentLayout = (LinearLayout) rootLayout
				.findViewById(R.id.content_layout);
		setContentView(rootLayout);
		inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		setTitleBarText(getString(R.string.abstract_contentlist));
		seekPanel = new SeekControlPanel(context, seekListener);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			seekPanel.showButtons(Configuration.ORIENTATION_LANDSCAPE);
		} else {
			seekPanel.showButtons(Configuration.ORIENTATION_PORTRAIT);
		}
		// The seek panel starts invisible, sized to the screen width and density.
		seekPanel.setVisibility(View.INVISIBLE);
		seekPanel.setPanelWidth(displayMetrics.widthPixels, displayMetrics.density);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				seekPanel.getLayoutParams());
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		pullRefreshLayout = new PullRefreshLayout(context,
				(View) chapterListView, pullRefreshListener);
		mainLayout = new RelativeLayout(context);
		mainLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mainLayout.addView(pullRefreshLayout);
		mainLayout.addView(seekPanel, lp);
		contentLayout.addView(mainLayout);
	}

	public void setLoadingVisible(boolean visible) {
		if (pullRefreshLayout != null)
			pullRefreshLayout.finishRefresh(visible);
	}

	public static ChapterListActivity getInstance() {
		return instance;
	}

	protected void dismissMenu() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			// If one of these calls throws IllegalArgumentException, the trace is printed and
			// loadingDialog keeps its value.
			try {
				loadingDialog.dismiss2();
				loadingDialog.setCallback((CancelableTask) null);
				loadingDialog.release();
				loadingDialog = null;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	}

	protected void showMenu() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(context, false, false);
			// The dialog is created once and reused, with a cancel handler built with this
			// activity.
			loadingDialog.setCallback(new LoadingCancelHandler(this));
		}
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	private void refreshView() {
		if (firstLoad) {
			firstLoad = false;
			// The first response builds the layout, releases the loading hint and only then sets
			// the real content view.
			initContent();
			loadingHint.release();
			loadingHint = null;
			this.setContentView(rootLayout);
		}
		if (response != null) {
			chapterListView.setBookInfo(contentType, contentId, bigLogoUrl,
					authorName, bookName);
			// The list is told there is no previous page and that the book is not complete.
			chapterListView.setData(response, hasNext, false, false);
		}
		updateFooter(pageIndex);
	}

	private void updateFooter(int pageNo) {
		// Runs only when loading more is off. With BookChapterListPage, canLoadMore is true, so
		// nothing changes. Otherwise, page 0 or 1 enables only the second seek button, a page
		// equal to currentPage enables only the first, and any other page enables both.
		if (!canLoadMore) {
			if (seekPanel != null) {
				if (pageNo <= 1) {
					seekPanel.setButtonsEnabled(false, true);
				} else if (pageNo == currentPage) {
					seekPanel.setButtonsEnabled(true, false);
				} else {
					seekPanel.setButtonsEnabled(true, true);
				}
			}
		}
	}

	public void onSearchKeyword(String chapterTitle) {
		// The title is kept so that onResponse can retry the search after more chapters load.
		pendingChapterTitle = chapterTitle;
		if (chapterListView != null
				&& !chapterListView.scrollToChapter(chapterTitle)) {
			if (hasNext) {
				// When the title is not found, the loading dialog shows only if the loader reports
				// more pages and no load in progress.
				if (loader != null && loader.hasMore() && !loader.isLoading()) {
					showMenu();
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		clear();
	}

	@Override
	protected void clear() {
		if (chapterListView != null) {
			// The list view and loader are released before their references are dropped, so their
			// own cleanup can still run.
			chapterListView.release();
			chapterListView = null;
		}
		if (loader != null) {
			loader.release();
			loader = null;
		}

		chapterLoadCallback = null;
		context = null;
		response = null;
		if (loadingHint != null) {
			loadingHint.release();
			loadingHint = null;
		}
		if (instance == this) {
			instance = null;
		}
		menuView = null;
		windowManager = null;
		windowParams = null;
		menuConfig = null;
		if (loadingDialog != null) {
			loadingDialog.release();
			loadingDialog = null;
		}
		if (seekPanel != null) {
			seekPanel.release();
			seekPanel = null;
		}
		displayMetrics = null;
		inflater = null;
		if (rootLayout != null) {
			rootLayout.removeAllViews();
			rootLayout = null;
		}
		if (contentLayout != null) {
			contentLayout.removeAllViews();
			contentLayout = null;
		}
		if (mainLayout != null) {
			mainLayout.removeAllViews();
			mainLayout = null;
		}
		if (pullRefreshLayout != null) {
			pullRefreshLayout.release();
			pullRefreshLayout = null;
		}
	}

	/**
	 * Field initialisers run at construction, before onCreate, so loadChapters already sees this
	 * callback.
	 */
	ChapterLoadCallback chapterLoadCallback = new ChapterLoadMoreHandler(this);
	private PullRefreshListener pullRefreshListener = new ChapterPullRefreshHandler(this);
}
