/*
 * Shows one book's chapter list as pages of up to 100 chapters, fetched over the network by
 * presenters whose responses arrive in handleResult, dispatched by action code. Each page request
 * pushes a key of the form contentId_page onto the pendingRequests FIFO. handleResult polls that
 * key and binds a chapter list only when the key matches the page now wanted, so late or
 * superseded responses are dropped. The first good response swaps the loading hint view for the
 * real layout (initView); bindChapterList then fills it and updatePageNavigator sizes the page
 * bar. For content type "5" a select-all and download bar lets the user queue chapters that have
 * no download record yet. A static field holds the live instance, and creating a new one finishes
 * any other.
 */
package com.obletec.bplusc.reader;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.core.listener.ProgressListener;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.drm.ErrorToaster;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.layout.ErrorDialogManager;
import com.obletec.bplusc.login.LoginDialogs;
import com.obletec.bplusc.presenter.BookPresenter;
import com.obletec.bplusc.presenter.ChapterListPresenter;
import com.obletec.bplusc.presenter.ListPresenter;
import com.obletec.bplusc.presenter.SubscribePresenter;
import com.obletec.bplusc.presenter.TicketPresenter;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.model.ChapterListRsp;
import com.obletec.bplusc.presenter.model.ChapterListRsp_Bookmark;
import com.obletec.bplusc.presenter.model.ChapterListRsp_ChapterInfo;
import com.obletec.bplusc.presenter.model.ChapterListRsp_LastestChapter;
import com.obletec.bplusc.presenter.model.ChapterListRsp_VolumnInfo;
import com.obletec.bplusc.presenter.parser.ChapterListParser;
import com.obletec.bplusc.presenter.parser.MonthlyTicketParser;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.book.chapter.ChapterItem;
import com.obletec.bplusc.reader.book.chapter.ChapterListLayoutCommon;
import com.obletec.bplusc.reader.seekpanel.SeekControlPanel;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.reader.ui.ConsumeWarningDialog;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.reader.ui.catalog.CatalogResult;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshLayout;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshListener;
import com.obletec.bplusc.reader.widget.PageChangeListener;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.view.CenterMenuView;
import com.obletec.bplusc.view.LoadingDialog;
import com.obletec.bplusc.view.LogionLoadingHintView;
import com.obletec.bplusc.view.ScreenUtil;
import com.obletec.bplusc.view.ToolbarMenuConfig;
import com.norvovik.client.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class BookChapterList extends CMActivity
  implements ProgressListener, ChapterItem, PullRefreshListener, PageChangeListener
{
  String bigLogo;
  private int popupType;
  String chargeMode;
  String ticketTitle;
  String ticketSubtitle;
  /**
   * The one live activity. onCreate finishes any older instance, and onDestroy clears the field
   * only while it still points at this object.
   */
  static BookChapterList instance;
  MonthlyTicketInfo monthlyTicketResult;
  private CatalogResult chapterListResult;
  private ListPresenter listPresenter;
  private ChapterListPresenter chapterPresenter;
  private SubscribePresenter subscribePresenter;
  private BookPresenter bookPresenter;
  private TicketPresenter ticketPresenter;
  public ArrayList chapterVolumes;
  private LayoutInflater layoutInflater;
  private RelativeLayout pageContainer;
  private View chapterListPage;
  private PullRefreshLayout pullRefreshLayout;
  private View multiDownloadBar;
  private LinearLayout rootLayout;
  private LinearLayout contentLayout;
  TextView selectAllText;
  TextView downloadButton;
  private LinearLayout topDivider;
  ChapterDownloadSelector downloadSelector;
  String authorName;
  protected ChapterListLayoutCommon chapterListLayout;
  private LogionLoadingHintView loadingHintView;
  ChapterListRsp chapterListResponse;
  private LoadingDialog loadingDialog;
  private Dialog dialog;
  /**
   * True while a pull-to-refresh is running; reloadChapterList then skips the loading dialog,
   * because the pull layout shows its own progress.
   */
  boolean refreshing = false;
  private WindowManager windowManager;
  private WindowManager.LayoutParams popupLayoutParams;
  CenterMenuView popupMenu;
  private ToolbarMenuConfig popupConfig;
  String contentId;
  String bookName;
  private String fascicleId;
  SeekControlPanel pageNavigator;
  private final String logTag = "BookAbstract";
  /**
   * "5" turns on the multi-download bar and select-all logic. getIntentData overwrites this
   * default and maps "6" to "2".
   */
  String contentType = "1";
  private String originalContentType = null;
  /**
   * Chapters per page. Page p starts at chapter (p - 1) * 100 + 1, so page 3 asks for chapters 201
   * to 300.
   */
  final int pageSize = 100;
  /**
   * Stays at -1 until getIntentData derives the starting page from the ORDER_NUM extra.
   */
  int currentPage = -1;

  /**
   * Computed only on the first successful load, then kept for later page changes.
   */
  private int totalPages = 1;
  /**
   * Set on a BACK key-down and consumed on key-up, so onKeyUp finishes only after a press whose
   * down was seen here.
   */
  private boolean backPressed = false;
  private ChapterListRsp_LastestChapter latestChapter = null;
  private ChapterListRsp_Bookmark bookmark = null;
  private boolean downloadFlag = false;
  private ChapterListRsp_Bookmark tempBookmark = null;
  /**
   * 1 while created and 0 after onDestroy.
   */
  private int activityState = 0;
  private boolean fromDownloadCompleted = false;
  private String pageId;
  private String blockId;
  /**
   * True until the first chapter list is bound. It gates initView, the totalPages computation, the
   * MENU key and retry reloads.
   */
  boolean firstLoad = true;
  private boolean fromOffline = false;
  private DisplayMetrics displayMetrics;
  /**
   * When set, the next onResume requests the current page again and clears the flag.
   */
  boolean resumeReload = false;
  /**
   * False while onCreate checks the network. While false, handleResult only drops the oldest
   * pending key and ignores the response.
   */
  boolean needUpdate;
  /**
   * FIFO of request keys, one per request sent, polled once per response.
   */
  LinkedList pendingRequests = new LinkedList();
  /**
   * Number of chapters in the current response not yet marked downloaded; -1 until
   * updateSelectAllTextColor runs.
   */
  int remainingDownloadCount = -1;
  String fileSize;
  /**
   * Counters for startBatchDownload: emptyChapterCount and skippedEmptyCount count "0KB" chapters,
   * and queuedChapterCount counts chapters handed to the download controller.
   */
  int emptyChapterCount = 0; int queuedChapterCount = 0; int skippedEmptyCount = 0;
  /**
   * Page to fall back to when a page request fails or is cut short.
   */
  int lastPage;
  Handler handler = new ChapterListHandler(this);

  protected View.OnClickListener chapterClickListener = new MenuItemClickListener(this);

  private BroadcastReceiver downloadReceiver = new OrderNumReceiver(this);
  ChapterListCallback downloadStateListener = new ChapterDownloadListener(this);

  private BroadcastReceiver clientDownloadReceiver = new ClientDownloadReceiver(this);
  /**
   * 1-based start chapter of the last request; the page navigator uses it to show the range.
   */
  int startIndex;

  public void setFromDownloadCompleted(boolean isFromDownloadCompleted)
  {
    this.fromDownloadCompleted = isFromDownloadCompleted;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Called before any content view is set, because window features must be requested before
    // setContentView.
    requestWindowFeature(1);
    // Finishes any open reader activities, so they do not stay stacked behind this list.
    releaseLocalReaders();
    this.activityState = 1;
    // Keeps a single chapter list alive: an older instance is finished before this one takes the
    // static field.
    if ((instance != null) && (instance != this)) {
      instance.finish();
    }
    instance = this;
    // The loading hint view is the content until initView replaces it with the real layout.
    this.loadingHintView = ((LogionLoadingHintView)LayoutInflater.from(instance).inflate(R.layout.logion_loading_data_hint, null));

    // Both receivers are registered before any early return below, and onDestroy unregisters them
    // without checking whether they were registered.
    IntentFilter downLoadOrderNumIntentFilter = new IntentFilter("BROADCAST_ORDER_NUM");
    registerReceiver(this.downloadReceiver, downLoadOrderNumIntentFilter);

    registerDownloadReceiver();

    // Responses that arrive before the network check passes are ignored by handleResult.
    this.needUpdate = false;
    this.lastPage = 1;
    // Drops a leftover key, if any, so the queue starts fresh for this activity.
    removePendingRequest();
    if (!getIntentData()) {
      new ErrorDialogManager(this).showRetryPrompt(false);
      finish();
      return;
    }

    this.loadingDialog = new LoadingDialog(this, false);
    this.loadingDialog.setCallback(new LoadingDialogCallback(this));
    this.loadingDialog.onShow();
    this.loadingHintView.setBackgroundColor(ColorUtil.getColor(R.color.background_color_oct));
    setContentView(this.loadingHintView);

    // With no network the screen closes right away, showing the server message for "-2", the code
    // handleResult also treats as a network failure.
    if (!NetworkManager.getInstance().isNetworkAvailable())
    {
      Toast.makeText(this, AppConfig.getServerResponseMessage("-2"), Toast.LENGTH_SHORT).show();
      if ((this.loadingDialog != null) && (this.loadingDialog.isShowing())) {
        this.loadingDialog.dismiss2();
      }
      finish();
      return;
    }
    // needUpdate turns true only once the network is known to be up, so from now on handleResult
    // processes responses.
    instance = this;
    this.needUpdate = true;
    // All four presenters share one handler, so their results come back through the same path with
    // different action codes.
    this.chapterPresenter = new ChapterListPresenter(instance, this.handler);
    this.subscribePresenter = new SubscribePresenter(instance, this.handler);
    this.bookPresenter = new BookPresenter(instance, this.handler);
    this.ticketPresenter = new TicketPresenter(instance, this.handler);

    // The first page comes from ORDER_NUM: an order number of 250 gives currentPage 3, so this
    // asks for start 201 and count 100.
    requestChapterList(this.contentId, (this.currentPage - 1) * this.pageSize + 1, this.pageSize);
    // The key must be pushed in the same format that handleResult compares against, contentId +
    // "_" + page, or the response is treated as stale and dropped.
    this.pendingRequests.add(this.contentId + "_" + this.currentPage);

    try {
      // The flag is looked up by reflection so the code runs where the field does not exist;
      // either exception leaves the window flags unchanged.
      Field hardwareButtonLockField = WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY");
      getWindow().addFlags(hardwareButtonLockField.getInt(null));
    }
    catch (NoSuchFieldException e) {
      // the flag is not available on this platform
    }
    catch (IllegalAccessException ignored) {
    }
  }

  /**
   * Asks the chapter presenter for count chapters from start and records start in startIndex. The
   * bundle reads this.contentId rather than the parameter; every shown caller passes
   * this.contentId anyway.
   */
  public void requestChapterList(String contentId, int start, int count)
  {
    Bundle bundle = new Bundle();
    bundle.putString("contentId", this.contentId);
    bundle.putInt("start", start);
    bundle.putInt("count", count);
    // Before onCreate creates the presenter nothing is sent, but startIndex is still updated.
    if (this.chapterPresenter != null) this.chapterPresenter.sendRequest(bundle);
    this.startIndex = start;
    Logger.info("BookAbstract", "sendGetChapterlistRequest");
  }

  @Override
  public void onDestroy()
  {
    this.activityState = 0;
    // The popup is dismantled here and again further down; the second block only runs if the field
    // is still set.
    if (this.popupMenu != null) {
      this.popupMenu.resetItem(0);
      this.popupMenu.clearMenu();
      this.popupMenu = null;
    }
    removePendingRequest();
    unregisterReceiver(this.downloadReceiver);
    this.downloadReceiver = null;

    if (this.clientDownloadReceiver != null)
      unregisterReceiver(this.clientDownloadReceiver);
    this.clientDownloadReceiver = null;

    // Must run before contentType is set to null below and before downloadStateListener is
    // cleared, because resetSelectAllState reads both.
    resetSelectAllState();
    if (this.loadingHintView != null) {
      this.loadingHintView.release();
      this.loadingHintView = null;
    }
    this.originalContentType = null;
    this.contentType = null;
    if (this.chapterVolumes != null) {
      this.chapterVolumes.clear();
      this.chapterVolumes = null;
    }
    this.chapterListResponse = null;
    if (this.loadingDialog != null) {
      this.loadingDialog.release();
      this.loadingDialog = null;
    }
    if (this.dialog != null) {
      this.dialog.dismiss();
      this.dialog = null;
    }
    // Clears the static field only if no newer instance has already replaced it.
    if (instance == this) {
      instance = null;
    }
    this.contentId = null;
    this.bookName = null;
    if (this.pageNavigator != null) {
      this.pageNavigator.release();
      this.pageNavigator = null;
    }
    this.latestChapter = null;
    this.bookmark = null;
    this.tempBookmark = null;
    if (this.popupMenu != null) {
      this.popupMenu.clearMenu();
      this.popupMenu = null;
    }
    this.windowManager = null;
    this.popupLayoutParams = null;
    this.popupConfig = null;

    this.bigLogo = null;
    this.pageId = null;
    this.blockId = null;
    if (this.pendingRequests != null) {
      this.pendingRequests.clear();
      this.pendingRequests = null;
    }
    this.displayMetrics = null;
    this.chargeMode = null;

    this.ticketTitle = null;
    this.ticketSubtitle = null;

    if (this.monthlyTicketResult != null) {
      this.monthlyTicketResult.release();
      this.monthlyTicketResult = null;
    }
    this.chapterListResult = null;
    // Each presenter is destroyed before its field is dropped.
    if (this.listPresenter != null) {
      this.listPresenter.destroy();
      this.listPresenter = null;
    }
    if (this.chapterPresenter != null) {
      this.chapterPresenter.destroy();
      this.chapterPresenter = null;
    }
    if (this.subscribePresenter != null) {
      this.subscribePresenter.destroy();
      this.subscribePresenter = null;
    }
    if (this.bookPresenter != null) {
      this.bookPresenter.destroy();
      this.bookPresenter = null;
    }
    if (this.ticketPresenter != null) {
      this.ticketPresenter.destroy();
      this.ticketPresenter = null;
    }

    this.layoutInflater = null;
    if (this.pageContainer != null) {
      this.pageContainer.removeAllViews();
      this.pageContainer.setBackgroundDrawable(null);
      this.pageContainer = null;
    }
    if (this.chapterListPage != null) {
      this.chapterListPage.setBackgroundDrawable(null);
      this.chapterListPage = null;
    }
    if (this.pullRefreshLayout != null) {
      this.pullRefreshLayout.release();
      this.pullRefreshLayout = null;
    }
    if (this.multiDownloadBar != null) {
      this.multiDownloadBar.setBackgroundDrawable(null);
      this.multiDownloadBar = null;
    }
    if (this.rootLayout != null) {
      this.rootLayout.removeAllViews();
      this.rootLayout.setBackgroundDrawable(null);
      this.rootLayout = null;
    }
    if (this.contentLayout != null) {
      this.contentLayout.removeAllViews();
      this.contentLayout.setBackgroundDrawable(null);
      this.contentLayout = null;
    }
    this.selectAllText = null;
    this.downloadButton = null;
    if (this.topDivider != null) {
      this.topDivider.setBackgroundDrawable(null);
      this.topDivider = null;
    }
    this.downloadSelector = null;
    this.authorName = null;
    if (this.chapterListLayout != null) {
      this.chapterListLayout.release();
      this.chapterListLayout = null;
    }

    this.downloadStateListener = null;

    this.chapterClickListener = null;
    // Nulling the handler and listeners here comes just before the base class clear and onDestroy.
    this.handler = null;
    super.clear();
    super.onDestroy();
  }

  /**
   * Builds the real screen on the first successful load: the download bar sits above a container
   * holding the pull-to-refresh list and a page navigator pinned to the bottom.
   */
  private void initView()
  {
    Logger.info("BookAbstract", "BookChapterList.initView() entered");
    this.layoutInflater = ((LayoutInflater)getSystemService("layout_inflater"));
    this.rootLayout = ((LinearLayout)this.layoutInflater.inflate(R.layout.book_chapter_list_layout, null));
    this.contentLayout = ((LinearLayout)this.rootLayout.findViewById(R.id.content_layout));
    // Replaces the loading hint view as the activity content.
    setContentView(this.rootLayout);

    this.layoutInflater = ((LayoutInflater)getSystemService("layout_inflater"));
    this.chapterListPage = this.layoutInflater.inflate(R.layout.chapterlist_main_page, null);
    this.multiDownloadBar = this.layoutInflater.inflate(R.layout.chapter_list_multidownload_select_all, null);

    // Needs multiDownloadBar inflated first, since it returns early when the bar is null.
    initDownloadBar();

    this.displayMetrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);

    // The list layout reports item events back to this activity as its ChapterItem listener.
    this.chapterListLayout = ((ChapterListLayoutCommon)this.chapterListPage.findViewById(R.id.chapterlist_layout));
    this.chapterListLayout.setItemListener(this);
    this.chapterListLayout.setBottomVisible(false);
    setTitleBarText(getString(R.string.abstract_contentlist));

    // The navigator is created with this activity as both context and page-change listener, which
    // is how gotoNextChapter, gotoPrevChapter and gotoPage get called.
    this.pageNavigator = new SeekControlPanel(this, this);
    // Orientation at build time picks which navigator buttons appear.
    if (getResources().getConfiguration().orientation == 2) {
      this.pageNavigator.showButtons(2);
    }
    else {
      this.pageNavigator.showButtons(1);
    }

    // Kept hidden until updatePageNavigator knows whether there is more than one page.
    this.pageNavigator.setVisibility(View.INVISIBLE);
    this.pageNavigator.setPanelWidth(this.displayMetrics.widthPixels, this.displayMetrics.density);
    // Copies the navigator's own layout params and adds a parent rule so it is positioned inside
    // the RelativeLayout container.
    RelativeLayout.LayoutParams pageNavigatorlayout = new RelativeLayout.LayoutParams(this.pageNavigator.getLayoutParams());
    pageNavigatorlayout.addRule(12);

    this.pullRefreshLayout = new PullRefreshLayout(this, this.chapterListPage, this.chapterListLayout, this);
    this.pageContainer = new RelativeLayout(this);
    this.pageContainer.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
    this.pageContainer.addView(this.pullRefreshLayout);
    this.pageContainer.addView(this.pageNavigator, pageNavigatorlayout);
    this.contentLayout.addView(this.multiDownloadBar);
    this.contentLayout.addView(this.pageContainer);
  }

  /**
   * Only acts for content type "5": it resets the select-all label and tells the download listener
   * that the selection is empty.
   */
  private void resetSelectAllState()
  {
    if (!this.contentType.equals("5")) return;
    if (this.selectAllText != null) {
      this.selectAllText.setText(R.string.chapterlist_download_select_all);
    }
    this.downloadStateListener.onSelectionCleared();
  }

  /**
   * Wires the select-all and download bar for content type "5" and hides it for any other type.
   * downloadSelector is created only here, so code that reads it relies on type "5".
   */
  private void initDownloadBar()
  {
    if (this.multiDownloadBar == null) return;

    if (!"5".equals(this.contentType)) {
      this.multiDownloadBar.setVisibility(View.GONE);
      return;
    }

    this.multiDownloadBar.setBackgroundColor(ColorUtil.getColor(R.color.titlebar_bg_color));
    this.selectAllText = ((TextView)this.multiDownloadBar.findViewById(R.id.text));
    this.topDivider = ((LinearLayout)this.multiDownloadBar.findViewById(R.id.interal_line_top));
    this.topDivider.setVisibility(View.GONE);
    this.selectAllText.setOnClickListener(new SelectAllClickListener(this));
    this.downloadButton = ((TextView)this.multiDownloadBar.findViewById(R.id.buttondownload));
    this.downloadButton.setOnClickListener(new DownloadAllClickListener(this));

    this.multiDownloadBar.setVisibility(View.VISIBLE);
    this.downloadSelector = new ChapterDownloadSelector();
  }

  /**
   * Counts how many chapters in the response are not yet marked downloaded and dims the select-all
   * label when that count is zero. With volumes of 60 and 40 chapters and 30 downloaded,
   * remainingDownloadCount ends at 70.
   */
  final void updateSelectAllTextColor()
  {
    if ((!this.contentType.equals("5")) || (this.chapterListResponse == null)) { return;
    }

    ArrayList chapterVolumeList = this.chapterListResponse.getVolumeList();
    if (chapterVolumeList == null) return;
    this.remainingDownloadCount = 0;
    int volumeCount = chapterVolumeList.size();
    for (int volumeIndex = 0; volumeIndex < volumeCount; volumeIndex++)
    {
      // chapterVolumes is left pointing at the last volume's chapter list after the loop.
      this.chapterVolumes = ((ChapterListRsp_VolumnInfo)chapterVolumeList.get(volumeIndex)).getChapterList();
      this.remainingDownloadCount += this.chapterVolumes.size();

      for (ChapterListRsp_ChapterInfo chapterInfo : (ArrayList<ChapterListRsp_ChapterInfo>) this.chapterVolumes) {
        if (chapterInfo.isDownloaded()) {
          this.remainingDownloadCount -= 1;
        }
      }
    }

    if (this.selectAllText != null)
    {
      // A fixed color literal when nothing is left to download; otherwise the themed click color.
      if (this.remainingDownloadCount == 0)
        this.selectAllText.setTextColor(-7829368);
      else
        this.selectAllText.setTextColor(ColorUtil.getColor(R.color.booklist_title_click_color));
    }
  }

  /**
   * Marks chapters in place as downloaded when a download record for this book has the same
   * chapterId and its file still exists on disk. It returns the same list, unchanged if there are
   * no records.
   */
  ArrayList markDownloadedChapters(ArrayList chapters)
  {
    List records = queryDownloadRecords();

    if ((records == null) || (records.size() == 0)) { return chapters;
    }

    for (int i = 0; i < records.size(); i++) {
      DownloadData downLoadData = (DownloadData)records.get(i);
      // Records for another book, or with no chapterId, are skipped.
      if (!downLoadData.contentId.equals(this.contentId) || downLoadData.chapterId == null) continue;
      for (int j = 0; j < chapters.size(); j++) {
        if (!downLoadData.chapterId.equals(((ChapterListRsp_ChapterInfo)chapters.get(j)).getChapterId())) continue;
        try {
          // A record only counts if its file is present. The inner loop stops at the first chapter
          // marked this way, so each record marks at most one chapter.
          if ((downLoadData.filePath != null) && (new File(downLoadData.filePath).exists())) {
            ((ChapterListRsp_ChapterInfo)chapters.get(j)).setDownloaded(true);
            break;
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

    }

    return chapters;
  }

  /**
   * For each download record of the given content id whose chapter is in the current selection,
   * marks that chapter checked in the list layout. It always returns null, and it requires
   * downloadSelector to exist (content type "5").
   */
  DownloadData refreshDownloadState(String id) {
    List records = queryDownloadRecords();
    Vector chaptersToDownload = this.downloadSelector.getSelectedChapters();
    if ((records == null) || (chaptersToDownload == null)) return null;

    for (int i = 0; i < records.size(); i++) {
      DownloadData downLoadData = (DownloadData)records.get(i);
      if (!downLoadData.contentId.equals(id) || downLoadData.chapterId == null) continue;

      for (int j = 0; j < chaptersToDownload.size(); j++) {
        if (!downLoadData.chapterId.equals(((ChapterDownloadInfo)chaptersToDownload.get(j)).chapterId)) continue;
        setChapterChecked(downLoadData.chapterId, true);
      }

    }

    return null;
  }

  /**
   * Loads this book's download records of type "3", the same value that startBatchDownload passes
   * as DownloadType. It returns null rather than an empty list, so callers only need a null check.
   */
  private List queryDownloadRecords() {
    BookDatabase db = BookDatabase.getInstance();
    List records = db.query("download.content_id = ? AND download.type = ?", new String[] { this.contentId, "3" }, null, false);

    if ((records == null) || (records.size() == 0)) { return null;
    }

    return records;
  }

  private void setChapterChecked(String chapterId, boolean checked) {
    if (this.chapterListLayout != null)
      this.chapterListLayout.updateDownloadStatus(chapterId, checked);
  }

  /**
   * Queues the selected chapters for download. Chapters that already have a download record are
   * removed first, "0KB" chapters are counted but not queued, and the rest become download items
   * passed to the download controller in one bundle.
   */
  final void startBatchDownload()
  {
    if (!NetworkManager.getInstance().isNetworkAvailable())
    {
      Toast.makeText(instance, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
      return;
    }

    Vector selectedChapters = this.downloadSelector.getSelectedChapters();

    // A selection that is empty once recorded chapters are removed stops here with a toast.
    Vector chaptersToDownload = excludeDownloadedChapters(selectedChapters);
    if ((chaptersToDownload == null) || (chaptersToDownload.size() == 0)) {
      Toast.makeText(instance, R.string.chapterlist_download_no_selected, Toast.LENGTH_SHORT).show();
      return;
    }

    ArrayList downloadList = new ArrayList();
    for (int i = 0; i < chaptersToDownload.size(); i++) {
      // The size text is compared without regard to case, so "0kb" is skipped too.
      if (((ChapterDownloadInfo)chaptersToDownload.get(i)).fileSize.equalsIgnoreCase("0KB")) {
        this.emptyChapterCount += 1;
        this.skippedEmptyCount += 1;
      } else {
        this.queuedChapterCount += 1;

        HashMap downloadParamsMap = new HashMap();
        downloadParamsMap.put("contentID", this.contentId);
        downloadParamsMap.put("authorName", this.authorName);
        downloadParamsMap.put("catalogId", "");
        downloadParamsMap.put("contentName", ((ChapterDownloadInfo)chaptersToDownload.get(i)).getContentName());
        downloadParamsMap.put("bigLogo", ((ChapterDownloadInfo)chaptersToDownload.get(i)).getBigLogo());
        downloadParamsMap.put("chargeMode", ((ChapterDownloadInfo)chaptersToDownload.get(i)).getChargeMode());
        downloadParamsMap.put("contentType", this.contentType);
        downloadParamsMap.put("chapterID", ((ChapterDownloadInfo)chaptersToDownload.get(i)).getChapterId());
        downloadParamsMap.put("chapterName", ((ChapterDownloadInfo)chaptersToDownload.get(i)).getChapterName());

        Object downloadItem = DownloadContentController.createContent(downloadParamsMap, 1);
        downloadList.add(downloadItem);
      }
      // With the counters starting at zero, empty plus queued equals the selection size only on
      // the last pass, so the toast fires once at the end and only if a chapter was skipped. For
      // three chapters with the first "0KB": after the last pass empty is 1 and 3 - 2 is 1, so the
      // toast shows 1.
      if (this.emptyChapterCount != chaptersToDownload.size() - this.queuedChapterCount)
        continue;
      if (this.skippedEmptyCount <= 0) {
        continue;
      }
      Toast.makeText(instance, instance.getString(R.string.add_book) + this.skippedEmptyCount + instance.getString(R.string.book_downloading_list), Toast.LENGTH_SHORT).show();
    }

    Bundle bundle = new Bundle();
    bundle.putSerializable("datas", downloadList);
    // The cover for the whole batch comes from the first remaining chapter, which exists because
    // empty selections returned above.
    bundle.putString("imageUrl", ((ChapterDownloadInfo)chaptersToDownload.get(0)).getBigLogo());
    bundle.putInt("DownloadType", 3);
    DownloadContentController.getInstance(this).startDownload(bundle);
  }

  /**
   * Removes in place, from the given Vector, every chapter that has any download record for this
   * book, without checking that its file exists, unlike markDownloadedChapters. It returns the
   * same Vector object.
   */
  private Vector excludeDownloadedChapters(Vector selectedChapters)
  {
    List downloadedChaptersList = queryDownloadRecords();

    if ((downloadedChaptersList == null) || (selectedChapters == null) || (selectedChapters.size() == 0)) { return selectedChapters;
    }

    for (int i = 0; i < downloadedChaptersList.size(); i++) {
      DownloadData downLoadData = (DownloadData)downloadedChaptersList.get(i);
      if (!downLoadData.contentId.equals(this.contentId) || downLoadData.chapterId == null) continue;
      Iterator selectedChapterIterator = selectedChapters.iterator();

      while (selectedChapterIterator.hasNext()) {
        ChapterDownloadInfo selectedChapter = (ChapterDownloadInfo)selectedChapterIterator.next();
        if (downLoadData.chapterId.equals(selectedChapter.getChapterId())) {
          selectedChapterIterator.remove();
        }
      }
    }

    return selectedChapters;
  }

  final void setEditMode(boolean selected)
  {
    this.chapterListLayout.selectAll(selected);
  }

  /**
   * Fills the list layout from chapterListResponse and then refreshes the page buttons and
   * select-all color.
   */
  private void bindChapterList() {
    resetSelectAllState();

    DisplayMetrics localDisplayMetrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);

    if (this.chapterListResponse != null) {
      // The bookmark is taken only from the first response and kept across page changes; the
      // latest chapter is refreshed on every bind.
      if (this.bookmark == null) {
        this.bookmark = this.chapterListResponse.getBookmark();
      }
      this.latestChapter = this.chapterListResponse.getLatestChapter();

      ArrayList catalogInfo = this.chapterListResponse.getVolumeList();
      String latestChapterId = null;
      if (catalogInfo != null) {
        String volumeName = null;
        int size = catalogInfo.size();
        // setChapterList receives the whole response once per volume; only the call for the last
        // volume passes latestChapterId.
        for (int i = 0; i < size; i++) {
          if (((ChapterListRsp_VolumnInfo)catalogInfo.get(i)).getVolumeName() == null) {
            volumeName = getString(R.string.abstract_contentlist);
          }
          if ((i == size - 1) && (this.latestChapter != null)) {
            latestChapterId = this.latestChapter.chapterId;
          }
          // Type "5" lists show download marks, start with nothing selected and report selection
          // changes to downloadStateListener; other types get the fascicle id instead.
          if (this.contentType.equals("5")) {
            markDownloadedChapters(((ChapterListRsp_VolumnInfo)catalogInfo.get(i)).getChapterList());
            String chapterListTitle = getIntent().getStringExtra("CONTENTNAME");
            if (chapterListTitle == null) chapterListTitle = this.bookName;

            this.chapterListLayout.setChapterList(this.chapterListResponse, this.bookName, this.contentId, this.downloadFlag, this.contentType, this.bigLogo, this.fromOffline, this.pageId, this.blockId, latestChapterId, true, this.authorName, this.chargeMode);
            this.chapterListLayout.selectAll(false);
            this.chapterListLayout.setCallback(this.downloadStateListener);
          } else {
            this.chapterListLayout.setChapterList(this.chapterListResponse, this.bookName, this.contentId, this.downloadFlag, this.contentType, this.bigLogo, this.fromOffline, this.pageId, this.blockId, latestChapterId, false, this.authorName, this.chargeMode);
            this.chapterListLayout.setFascicleId(this.fascicleId);
          }
        }
      }
    }

    updatePageButtons();
    updateSelectAllTextColor();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
  }

  /**
   * Sets the navigator's page count and position and shows it only for more than one page.
   */
  private void updatePageNavigator() {
    if (this.firstLoad) {
      // Ceiling division done once on first load: 250 chapters gives 250 / 100 = 2, plus 1 for the
      // remainder, so 3 pages.
      this.totalPages = (this.chapterListResponse.getTotalCount() / this.pageSize);
      if (this.chapterListResponse.getTotalCount() % this.pageSize != 0)
        this.totalPages += 1;
    }
    this.pageNavigator.setTotalPages(this.totalPages);
    this.pageNavigator.updatePage(this.startIndex, this.pageSize, this.currentPage);

    if (this.totalPages > 1) {
      this.pageNavigator.setVisibility(View.VISIBLE);
      this.chapterListLayout.setBottomVisible(true);
    } else {
      this.pageNavigator.setVisibility(View.GONE);
      this.chapterListLayout.setBottomVisible(false);
    }
    // Runs after totalPages is set, so the last-page check in updatePageButtons uses the new
    // count.
    updatePageButtons();
  }

  /**
   * Copies the intent extras into fields and derives the start page. It always returns true.
   */
  private boolean getIntentData()
  {
    Logger.debug("BookAbstract", "BookChapterList.getIntentData() entered");
    Intent intent = getIntent();
    setFromDownloadCompleted(intent.getBooleanExtra("COME_FROM_DOWNLOADCOMPLETED", false));

    String tempBookmarkId = intent.getStringExtra("tempChapterID");
    String tempBookmarkName = intent.getStringExtra("tempChaterName");
    int tempBookmarkOffset = intent.getIntExtra("tempOffset", 0);
    this.fromOffline = intent.getBooleanExtra("COME_FROM_OFFLINE", false);
    // A temporary bookmark is built only when a non-empty tempChapterID extra is present.
    if ((tempBookmarkId != null) && (!"".equals(tempBookmarkId)))
    {
      this.tempBookmark = new ChapterListRsp_Bookmark();
      this.tempBookmark.setChapterId(tempBookmarkId);
      this.tempBookmark.setChapterName(tempBookmarkName);
      this.tempBookmark.setOffset(tempBookmarkOffset);
    }

    this.fascicleId = intent.getStringExtra("FASCICLE_ID_TAG");

    this.contentId = intent.getStringExtra("CONTENT_ID_TAG");
    this.bookName = intent.getStringExtra("BOOK_NAME_TAG");
    this.downloadFlag = intent.getBooleanExtra("DOWNLOAD_FLAG", false);

    this.contentType = intent.getStringExtra("CONTENT_TYPE_TAG");
    // Type "6" is treated as "2" both for the working type and the kept original.
    if ("6".equals(this.contentType)) this.contentType = "2";

    this.originalContentType = intent.getStringExtra("CONTENT_TYPE_TAG");
    if ("6".equals(this.originalContentType)) this.originalContentType = "2";

    this.chargeMode = intent.getStringExtra("CHARGE_MODE_TAG");
    this.bigLogo = intent.getStringExtra("BIG_LOGO_TAG");
    this.authorName = intent.getStringExtra("authorName");

    int chapterOrderNumber = intent.getIntExtra("ORDER_NUM", 1);

    this.pageId = intent.getStringExtra("PAGE_ID_TAG");
    // A missing or empty page id falls back to "-99", and a missing or empty block id to "-1";
    // both are passed on to the list layout.
    if ((this.pageId == null) || (this.pageId.equals("")))
    {
      this.pageId = "-99";
    }
    this.blockId = intent.getStringExtra("BLOCK_ID_TAG");
    if ((this.blockId == null) || (this.blockId.equals("")))
    {
      this.blockId = "-1";
    }

    // Integer division keeps 100 chapters per page: order 1 and order 100 both give page 1, and
    // order 101 gives page 2.
    this.currentPage = ((chapterOrderNumber - 1) / this.pageSize + 1);
    return true;
  }

  /**
   * Two-button dialog shown when the server reports too few monthly tickets; its listeners get the
   * dialog so they can close it.
   */
  private void showMonthlyTicketDialog()
  {
    ReaderDialog buttonDialog = new ReaderDialog(this, 0, 2);
    buttonDialog.setTitleText(R.string.monthly_ticket_notenough).setOkButton(R.string.setting_alert_ok, new TicketDialogConfirmListener(this, buttonDialog)).setCancelButton(R.string.setting_alert_cancel, new TicketDialogCancelListener(this, buttonDialog));
    buttonDialog.show();
  }

  public void showLoading()
  {
    if (this.loadingDialog != null) this.loadingDialog.show();
  }

  /**
   * Dispatches presenter results. The first matching branch wins: stale results while needUpdate
   * is false, session errors "-1" or "7071", network error "-2", login warning "7187", then
   * chapter list (67), catalog (76) and the smaller actions 7, 15, 6 and 8.
   */
  protected void handleResult(String errorCode, int action, Object o)
  {
    Logger.debug("BookAbstract", "BookChapterList.handleResult(request=" + action + ") entered, mNeedUpdate=" + this.needUpdate + ", status=" + errorCode);
    if (!this.needUpdate) {
      // Only the oldest key is removed, keeping the queue in step with the requests sent.
      this.pendingRequests.poll();
    } else if ((errorCode != null) && ((errorCode.equalsIgnoreCase("-1")) || (errorCode.equalsIgnoreCase("7071"))))
    {
      this.pendingRequests.poll();

      if (this.loadingDialog != null) this.loadingDialog.dismiss2();

      finishRefresh(false);

      // After the first load a failure restores the previous page number in the navigator and
      // buttons.
      if (!this.firstLoad) {
        this.currentPage = this.lastPage;
        this.pageNavigator.updatePage(this.startIndex, this.pageSize, this.currentPage);
        updatePageButtons();
      }

      // The error dialog is shown only when dismissDialogsIfNeeded returns false; the retry
      // callback is given the action code.
      if (!ErrorDialogManager.dismissDialogsIfNeeded(this)) {
        new ErrorDialogManager(this).handleSessionError(true, errorCode, new RetryRequestCallback(this, action));
      }
    }
    else if ((errorCode != null) && (errorCode.equals("-2")))
    {
      this.pendingRequests.poll();
      if (this.loadingDialog != null) this.loadingDialog.dismiss2();
      finishRefresh(false);
      Toast.makeText(this, AppConfig.getServerResponseMessage(errorCode), Toast.LENGTH_SHORT).show();
      finish();
    } else if ("7187".equals(errorCode))
    {
      if (this.loadingDialog != null) this.loadingDialog.dismiss2();
      LoginDialogs.showDefaultWarning(this);
    } else if (action == 67)
    {
      if (!errorCode.equalsIgnoreCase("0")) {
        // On first load there is no screen to fall back to, so any error closes the activity, and
        // no key is polled here.
        if (this.firstLoad)
        {
          Toast.makeText(this, AppConfig.getServerResponseMessage(errorCode), Toast.LENGTH_SHORT).show();
          finish();
          return;
        }

        this.pendingRequests.poll();
        if ((this.loadingDialog != null) && (this.loadingDialog.isShowing())) this.loadingDialog.dismiss2();
        finishRefresh(false);
        // The page the user tried to open is abandoned: navigator and currentPage go back to
        // lastPage.
        this.pageNavigator.updatePage(this.startIndex, this.pageSize, this.lastPage);
        this.currentPage = this.lastPage;
        updatePageButtons();
        return;
      }

      String id = (String)this.pendingRequests.poll();

      // Keys are polled in request order. If page 3 is requested and then page 4, currentPage is
      // 4; the page-3 response polls "id_3", which does not match "id_4", and is dropped; the
      // page-4 response then polls "id_4" and is shown.
      if ((id == null) || (!id.equalsIgnoreCase(this.contentId + "_" + this.currentPage))) {
        if ((this.loadingDialog != null) && (this.loadingDialog.isShowing())) this.loadingDialog.dismiss2();
        finishRefresh(false);
        return;
      }

      // The real layout is built only once, on the first response that gets this far.
      if (this.firstLoad) {
        initView();
      }
      updatePageButtons();

      this.chapterListResponse = ((ChapterListRsp)o);
      if (this.chapterListResponse == null) {
        this.loadingDialog.dismiss2();
        finishRefresh(false);
        new ErrorDialogManager(this).showRetryPrompt(false);

        finish();
        return;
      }

      if (this.bigLogo == null) {
        this.bigLogo = this.chapterListResponse.getBigLogo();
      }
      // Runs before firstLoad is cleared below, so totalPages is computed from this first
      // response.
      updatePageNavigator();
      // Only a successfully bound page becomes the fallback for later failures.
      this.lastPage = this.currentPage;
      bindChapterList();

      if (this.loadingDialog.isShowing()) this.loadingDialog.dismiss2();

      finishRefresh(true);
      this.firstLoad = false;
    } else if (action == 76)
    {
      // Catalog response: the pending key is compared with contentId alone, with no page suffix,
      // and a mismatch only closes the loading UI.
      ResponseData rsp = (ResponseData)o;
      if (!NetworkManager.getInstance().isNetworkAvailable()) {
        removePendingRequest();
        Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
        finish();
      }
      else {
        String id = (String)this.pendingRequests.poll();
        Logger.info("BookAbstract", "BookAbstract.java handleResult() !mContentID.equalsIgnoreCase(id) = " + !this.contentId.equalsIgnoreCase(id));

        if (!this.contentId.equalsIgnoreCase(id)) {
          this.loadingDialog.dismiss2();
          finishRefresh(false);
        }
        else if ((errorCode == null) || (errorCode.equalsIgnoreCase("0"))) {
          if (rsp == null) {
            Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_LONG).show();
            this.loadingDialog.dismiss2();

            finishRefresh(false);
            finish();
            return;
          }

          // The response object is released once parsed.
          this.chapterListResult = ChapterListParser.getInstance().parse(rsp);
          if (rsp != null) rsp.release();
          if (this.chapterListResult == null) {
            this.loadingDialog.dismiss2();
            finishRefresh(false);
            new ErrorDialogManager(this).showRetryPrompt(false);

            finish();
            return;
          }

          if (this.firstLoad) {
            initView();
          }
          // Here binding comes before updatePageNavigator, the reverse of the order in the
          // chapter-list branch.
          bindChapterList();
          updatePageNavigator();
          this.firstLoad = false;

          this.loadingDialog.dismiss2();
          finishRefresh(true);
        } else {
          this.loadingDialog.dismiss2();
          finishRefresh(false);

          if ((errorCode != null) && (errorCode.length() > 0)) {
            Toast.makeText(this, AppConfig.getServerResponseMessage(errorCode), Toast.LENGTH_SHORT).show();
          } else {
            Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
          }
          finish();
        }
      }
    } else {
      // The remaining actions use the progress dialog held in dialog, not the loading dialog or
      // the pending keys.
      if (action == 7) {
        dismissProgressDialog();
        if ((errorCode != null) && (!errorCode.equalsIgnoreCase("0"))) {
          Toast.makeText(this, AppConfig.getServerResponseMessage(errorCode), Toast.LENGTH_SHORT).show();
        } else {
          Toast.makeText(this, getString(R.string.uilit_send_flower) + getString(R.string.success), Toast.LENGTH_SHORT).show();
        }
      }
      else if (action == 15) {
        dismissProgressDialog();
        ResponseData rsp = (ResponseData)o;

        // A null code enters this block but matches neither inner case, so nothing is shown.
        if ((errorCode == null) || ((errorCode.equalsIgnoreCase("0")) || (errorCode.equalsIgnoreCase("7107"))))
        {
          if ((errorCode != null) && (errorCode.equalsIgnoreCase("0")))
          {
            if (rsp == null) {
              Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_LONG).show();
              return;
            }
            // On success the ticket result is parsed and kept in monthlyTicketResult; a missing
            // response or failed parse shows the network error instead.
            this.monthlyTicketResult = MonthlyTicketParser.getInstance().parseSubmitResult(rsp);
            if (rsp != null) rsp.release();
            if (this.monthlyTicketResult == null) {
              Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_LONG).show();
              return;
            }
            Toast.makeText(this, R.string.submit_minthly_ticket_successed, Toast.LENGTH_LONG).show();
          }
          else if ("7107".equalsIgnoreCase(errorCode)) {
            try
            {
              if (rsp == null) {
                Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_LONG).show();
                return;
              }
              // Code "7107" means a shortage: its title and subtitle are kept and the confirm
              // dialog is shown.
              this.monthlyTicketResult = MonthlyTicketParser.getInstance().parseShortageResult(rsp);
              if (rsp != null) rsp.release();

              if (this.monthlyTicketResult == null) {
                Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_LONG).show();
                return;
              }
              if (this.monthlyTicketResult != null) {
                this.ticketTitle = this.monthlyTicketResult.getTicketTitle();
                this.ticketSubtitle = this.monthlyTicketResult.getTicketSubtitle();
                showMonthlyTicketDialog();
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }
        else Toast.makeText(this, AppConfig.getServerResponseMessage(errorCode), Toast.LENGTH_LONG).show();

      }
      else if (action == 6) {
        dismissProgressDialog();
        // Code "7018" gets a one-button dialog instead of a toast.
        if ((errorCode != null) && (errorCode.equalsIgnoreCase("7018"))) {
          ReaderDialog readerDialog = new ReaderDialog(this, 0, 1);
          readerDialog.setTitleText(R.string.abstract_favoriate_full).setOkButton(R.string.button_confirm, new FavoriteFullConfirmListener(this, readerDialog)).show();
        }
        else if ((errorCode != null) && (!errorCode.equalsIgnoreCase("0"))) {
          Toast.makeText(this, AppConfig.getServerResponseMessage(errorCode), Toast.LENGTH_SHORT).show();
        } else {
          Toast.makeText(this, getString(R.string.abstract_favoriate_toast) + getString(R.string.success) + getString(R.string.abstract_favoriate2), Toast.LENGTH_SHORT).show();
        }

      }

      // A separate if rather than else-if, but action 8 cannot match the branches above, so at
      // most one of them runs. This branch does not dismiss the progress dialog.
      if (action == 8)
        if ((errorCode != null) && (errorCode.equalsIgnoreCase("0")))
        {
          Toast.makeText(this, getString(R.string.boutique_reserve_success), Toast.LENGTH_SHORT).show();
        }
        else if ((errorCode != null) && (errorCode.equalsIgnoreCase("2049")))
          ConsumeWarningDialog.showConsumeWarning(this, getString(R.string.consume_warning_title), getString(R.string.server_response_2049));
        else
          Toast.makeText(this, getString(R.string.boutique_reserve_failed), Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    // Refreshes list rows on return, for example when download states changed while this screen
    // was hidden.
    if (this.chapterListLayout != null) this.chapterListLayout.notifyAdapter();
    updatePageButtons();
    Logger.trace("BookChapterList", "onResume123");
    if (this.resumeReload) {
      requestChapterList(this.contentId, (this.currentPage - 1) * this.pageSize + 1, this.pageSize);
      this.pendingRequests.add(this.contentId + "_" + this.currentPage);
      showLoading();
      this.resumeReload = false;
    }
  }

  /**
   * Dismisses and drops the progress dialog held in dialog, if any.
   */
  private void dismissProgressDialog()
  {
    if (this.dialog != null) {
      this.dialog.dismiss();
      this.dialog = null;
    }
  }

  /**
   * May return null once onDestroy has run.
   */
  public static BookChapterList getInstance()
  {
    return instance;
  }

  @Override
  public void gotoNextChapter()
  {
    // Lifts an unset page to 1 before it is saved as the fallback.
    if (this.currentPage < 1) {
      this.currentPage = 1;
    }
    this.lastPage = this.currentPage;

    this.needUpdate = true;
    this.currentPage += 1;
    // On the last page the step is undone and nothing is requested: with 3 pages, 3 becomes 4 and
    // clamps back to 3.
    if (this.currentPage > this.totalPages) {
      this.currentPage = this.totalPages;
    } else {
      this.pageNavigator.updatePage(this.startIndex, this.pageSize, this.currentPage);
      if (!NetworkManager.getInstance().isNetworkAvailable()) {
        Toast.makeText(this, AppConfig.getServerResponseMessage("-2"), Toast.LENGTH_SHORT).show();
        if ((this.loadingDialog != null) && (this.loadingDialog.isShowing())) {
          this.loadingDialog.dismiss2();
        }
        // Without a network the navigator is put back to the previous page. currentPage itself
        // stays advanced here, unlike in handleResult.
        this.pageNavigator.updatePage(this.startIndex, this.pageSize, this.lastPage);
      }
      else {
        requestChapterList(this.contentId, (this.currentPage - 1) * this.pageSize + 1, this.pageSize);

        this.pendingRequests.add(this.contentId + "_" + this.currentPage);

        showLoading();
      }
    }
  }

  @Override
  public void gotoPrevChapter() {
    // Unlike gotoNextChapter, lastPage is saved without first lifting a value below 1.
    this.lastPage = this.currentPage;

    this.needUpdate = true;
    this.currentPage -= 1;
    // On page 1 the step to 0 clamps back to 1 and nothing is requested.
    if (this.currentPage < 1) {
      this.currentPage = 1;
    } else {
      this.pageNavigator.updatePage(this.startIndex, this.pageSize, this.currentPage);
      // Offline, only the navigator goes back to lastPage; currentPage keeps the new value.
      if (!NetworkManager.getInstance().isNetworkAvailable()) {
        Toast.makeText(this, AppConfig.getServerResponseMessage("-2"), Toast.LENGTH_SHORT).show();
        if ((this.loadingDialog != null) && (this.loadingDialog.isShowing())) {
          this.loadingDialog.dismiss2();
        }

        this.pageNavigator.updatePage(this.startIndex, this.pageSize, this.lastPage);
      } else {
        requestChapterList(this.contentId, (this.currentPage - 1) * this.pageSize + 1, this.pageSize);

        this.pendingRequests.add(this.contentId + "_" + this.currentPage);

        showLoading();
      }
    }
  }

  @Override
  public void gotoPage(int pageNum, int type)
  {
    // Choosing the page already shown does nothing.
    if (this.currentPage == pageNum) return;
    // Called before currentPage changes, so the buttons reflect the page being left.
    updatePageButtons();
    this.lastPage = this.currentPage;
    this.needUpdate = true;
    this.currentPage = pageNum;
    if (!NetworkManager.getInstance().isNetworkAvailable()) {
      Toast.makeText(this, AppConfig.getServerResponseMessage("-2"), Toast.LENGTH_SHORT).show();
      if ((this.loadingDialog != null) && (this.loadingDialog.isShowing())) {
        this.loadingDialog.dismiss2();
      }
      this.pageNavigator.updatePage(this.startIndex, this.pageSize, this.lastPage);
    }
    else {
      requestChapterList(this.contentId, (pageNum - 1) * this.pageSize + 1, this.pageSize);

      // The key uses pageNum, which equals currentPage now, so handleResult will accept the
      // response.
      this.pendingRequests.add(this.contentId + "_" + pageNum);

      Logger.debug("BookAbstract", "BookChapterList.seekToPage(pageNum=" + pageNum + ", lastNum=" + type + "), send getchapterlist request by contentid=" + this.contentId + ", start=" + ((pageNum - 1) * this.pageSize + 1) + ", count=" + this.pageSize);

      showLoading();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event)
  {
    // BACK closes the activity only on key-up after a matching key-down, and both halves are
    // consumed.
    switch (event.getKeyCode()) {
    case KeyEvent.KEYCODE_BACK:
      if ((event.getAction() == KeyEvent.ACTION_UP) && (this.backPressed)) {
        this.backPressed = false;
        finish();
      }
      return true;
    default:
      return super.onKeyUp(keyCode, event);
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    switch (event.getKeyCode()) {
    case KeyEvent.KEYCODE_BACK:
      if (event.getAction() == KeyEvent.ACTION_DOWN) {
        this.backPressed = true;
        return true;
      }
      return super.onKeyDown(keyCode, event);
    default:
      return super.onKeyDown(keyCode, event);
    }
  }

  /**
   * Reloads the current page, or the first page when currentPage is below 2. Offline it only ends
   * the refresh.
   */
  final void reloadChapterList()
  {
    if (!NetworkManager.getInstance().isNetworkAvailable()) {
      Toast.makeText(this, AppConfig.getServerResponseMessage("-2"), Toast.LENGTH_SHORT).show();
      if ((this.loadingDialog != null) && (this.loadingDialog.isShowing())) {
        this.loadingDialog.dismiss2();
      }
      finishRefresh(false);
    } else {
      // The loading dialog shows only for reloads not started by pull-to-refresh; the pull layout
      // has its own indicator.
      if ((this.loadingDialog != null) && (!this.refreshing)) {
        this.refreshing = false;
        showLoading();
      }
      this.needUpdate = true;
      if (this.currentPage < 2) {
        // For the first page the request is sent with start -1, yet the key is still tagged with
        // page 1.
        requestChapterList(this.contentId, -1, this.pageSize);

        this.pendingRequests.add(this.contentId + "_" + 1);
      } else {
        requestChapterList(this.contentId, (this.currentPage - 1) * this.pageSize + 1, this.pageSize);

        this.pendingRequests.add(this.contentId + "_" + this.currentPage);
      }
    }
  }

  /**
   * Always rebuilds the popup menu from scratch, choosing the menu by content type or the
   * alternate menu setting.
   */
  private void showPopupMenu()
  {
    if (this.popupMenu != null) {
      this.popupMenu.dismiss();
      this.popupMenu = null;
    }
    if (this.popupMenu == null) {
      this.popupConfig = new ToolbarMenuConfig();
      // Types other than "1" and "5" keep the previous popupType, which starts at 0.
      if (this.contentType.equals("1")) {
        this.popupType = 63;
      }
      else if (this.contentType.equals("5"))
      {
        this.popupType = 64;
      }

      if (!AppSettings.useAlternateMenu())
        this.popupConfig.loadMenu(this.popupType);
      else {
        this.popupConfig.loadMenu(92);
      }
      this.popupMenu = new CenterMenuView(instance, this.popupConfig.getIconIds(), this.popupConfig.getTitleIds(), this.popupConfig.getActionIds());

      this.popupMenu.setVisibility(View.VISIBLE);
      this.popupMenu.resetItem(0);
      this.windowManager = getWindowManager();
      this.popupMenu.show(this.windowManager);

      // These params are what dispatchKeyEvent uses when it adds the popup to the window manager.
      this.popupLayoutParams = new WindowManager.LayoutParams(ScreenUtil.getScreenWidth(instance), -2, 0, 0, 1000, 135168, -2);

      this.popupLayoutParams.gravity = 81;

      this.popupMenu.setItemClickListener(this.chapterClickListener);
    }
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event)
  {
    // MENU is swallowed until the first load is done, because the popup needs the built screen.
    if ((event.getKeyCode() == KeyEvent.KEYCODE_MENU) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
      if (this.firstLoad) {
        return true;
      }
      showPopupMenu();
      // The view is added only when it has no parent, so an already attached popup is not added
      // twice.
      if (this.popupMenu.getParent() == null) {
        this.windowManager.addView(this.popupMenu, this.popupLayoutParams);
      }

      return true;
    }if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN) && (this.loadingDialog != null) && (this.loadingDialog.isShowing()))
    {
      this.loadingDialog.dismiss2();
    }
    return super.dispatchKeyEvent(event);
  }

  /**
   * Sets the two navigator buttons from the page position: the first argument is false on page 1
   * or below, and the second is false on the last page. A one-page book hits the first branch, but
   * there the navigator is hidden.
   */
  final void updatePageButtons()
  {
    if (this.pageNavigator == null) return;

    if (this.currentPage <= 1)
      this.pageNavigator.setButtonsEnabled(false, true);
    else if (this.currentPage == this.totalPages)
      this.pageNavigator.setButtonsEnabled(true, false);
    else
      this.pageNavigator.setButtonsEnabled(true, true);
  }

  /**
   * Retries the current page only after the first load; before that, or while offline, it shows an
   * error for the code instead.
   */
  @Override
  public void onNetworkRetry(int code, int extra, String message)
  {
    if (NetworkManager.getInstance().isNetworkAvailable()) {
      if (!this.firstLoad) {
        requestChapterList(this.contentId, (this.currentPage - 1) * this.pageSize + 1, this.pageSize);

        this.pendingRequests.add(this.contentId + "_" + this.currentPage);
      }
    }
    else ErrorToaster.getInstance(instance).showError(code);
  }

  @Override
  public void onDataCallback(Object opt, int what)
  {
  }

  /**
   * Drops only the oldest pending key, not the whole queue.
   */
  public void removePendingRequest()
  {
    if ((this.pendingRequests != null) && (this.pendingRequests.size() > 0))
      this.pendingRequests.poll();
  }

  /**
   * Marks the refresh as user-started and saves the current page as the fallback before reloading.
   */
  @Override
  public void pullRefreshStart()
  {
    this.refreshing = true;
    this.lastPage = this.currentPage;
    reloadChapterList();
  }

  /**
   * Safe to call before initView: the pull layout is null then, and only the flag is reset.
   */
  public void finishRefresh(boolean success)
  {
    if (this.pullRefreshLayout != null)
      this.pullRefreshLayout.finishRefresh(success);
    this.refreshing = false;
  }

  /**
   * Finishes the local and online reader activities if either instance exists.
   */
  private void releaseLocalReaders()
  {
    if (LocalBookReader.getInstance() != null) {
      LocalBookReader.getInstance().finish();
    }
    if (BookReader.getInstance() != null)
      BookReader.getInstance().finish();
  }

  /**
   * Passes the id and flag to the list layout's markDownloaded.
   */
  final void setChapterSelectedState(String chapterId, boolean selected)
  {
    this.chapterListLayout.markDownloaded(chapterId, selected);
  }

  /**
   * Listens for the client download broadcast, whose action is a fixed prefix joined to the app's
   * package string. onDestroy unregisters it.
   */
  public void registerDownloadReceiver() {
    IntentFilter clientDownloadFilter = new IntentFilter("CLIENT_DOWNLOAD_BROADCAST" + "com.norvovik.client");
    registerReceiver(this.clientDownloadReceiver, clientDownloadFilter);
  }

  @Override
  public void finish()
  {
    super.finish();
  }
}
