/*
 * Controls the local bookshelf screen. It builds the shelf view with its advertisement,
 * recently-read and member header views, and registers a receiver for shelf refresh broadcasts.
 * Its menu and back keys drive a popup menu, whose items are enabled from book states read back
 * from the database. Menu clicks dispatch imports, cloud sync, manage mode, refresh, update
 * checks, settings, batch download or pause-all, and night mode. Helper handlers and listeners
 * each receive this instance and read or write its package-private fields, such as position,
 * failCount, fascicleCount, shelfItems and updateUrl. onDestroy unregisters the receiver, releases
 * the child components and drops pending handler messages.
 */
package com.obletec.bplusc.bookshelf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.download.DownloadHelper;
import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.httpservice.constant.RequestType;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.presenter.AboutPresenter;
import com.obletec.bplusc.reader.recentlyread.DownloadNotificationType;
import com.obletec.bplusc.reader.recentlyread.DownloadNotifier;
import com.obletec.bplusc.reader.settings.ReaderSettings;
import com.obletec.bplusc.reader.ui.mainscreen.BaseMainScreenView;
import com.obletec.bplusc.reader.ui.mainscreen.SuperAbstractActivity;
import com.obletec.bplusc.recentlyread.RecentlyReadBlock;
import com.obletec.bplusc.settings.SettingCustomer;
import com.obletec.bplusc.upgrade.UpgradeDialog;
import com.obletec.bplusc.util.AnalyticsTracker;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.view.CenterMenuView;
import com.obletec.bplusc.view.LoadingDialog;
import com.obletec.bplusc.view.ScreenUtil;
import com.obletec.bplusc.view.ToolbarMenuConfig;
import com.norvovik.client.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalBookshelfView extends BaseMainScreenView
{
    private static final String LOG_TAG = "LocalBookShelf";

    /**
     * Static, so it is shared by all shelf instances. startBatchDownload sets it at the start and
     * clears it at the end, and menu item 86 spawns no new batch thread while it is set. It is
     * volatile so that a write from the batch thread is seen by the click check.
     */
    private static volatile boolean downloadingAll = false;

    /**
     * Set by ShelfBroadcastReceiver from the member zone image broadcast and cleared in onDestroy.
     */
    public static String memberZoneImageUrl = null;

    private ToolbarMenuConfig popupMenuLayout;

    private CenterMenuView popupMenu;

    private WindowManager.LayoutParams popupLayoutParams;

    /**
     * buildPopupMenu sets this from book states, and menu item 86 flips it. If it is true after
     * the flip, a batch start is requested; if false, all downloads are paused.
     */
    private boolean downloadToggled;

    /**
     * loadShelfItems sets this only for paused books and never resets it. buildPopupMenu
     * recomputes it from paused or failed books.
     */
    private boolean hasPausedDownloads;

    /**
     * Number of finished books, excluding content type "7", counted by the last buildPopupMenu.
     */
    private int finishedCount;

    public Context context;

    private BookDatabase database;

    BookshelfSync cloudSyncHelper;

    /**
     * The dialog showing when polling the server.
     */
    LoadingDialog progressDialog;

    private ShelfFloatingWindow floatingWindow;

    /**
     * The current book list view.
     */
    BookshelfView shelfView;

    /**
     * Check to see if there are any books to display.
     */
    BookCounter bookCounter;

    /**
     * The view that displays local advertisements.
     */
    private LocalAdvertiseView advertiseView;

    /**
     * The view that displays latest read book brief info.
     */
    RecentlyReadBlock recentlyReadBlock;

    /**
     * The view that displays membership info.
     */
    BookshelfHeaderMemberEntry headerMemberEntry;

    /**
     * After loadShelfItems this holds only unfinished books. buildPopupMenu replaces it with every
     * row whose type is not 3, and BatchDownloadHandler reads its size.
     */
    List shelfItems;

    private List bookList;

    CMActivity activity;

    private final String logTag = "LocalBookShelf";

    /**
     * The click listener for the options menu.
     */
    protected View.OnClickListener menuClickListener = new MenuClickListener(this);

    /**
     * Number of batch download results received.
     */
    int position;

    /**
     * The URL string of the updated version.
     */
    String updateUrl;

    /**
     * The handler for checking update.
     */
    private Handler updateHandler = new UpdateCheckHandler(this);

    /**
     * The handler for batch download.
     */
    private Handler downloadHandler = new BatchDownloadHandler(this);

    /**
     * Total number of failure when batch download.
     */
    int failCount;

    /**
     * Passed to LoginHelper.checkLogin when the cloud sync menu item (82) is clicked.
     */
    private LoginCallback cloudLoginCallback = new CloudLoginCallback(this);

    /**
     * Total number of fascicles when batch download.
     */
    int fascicleCount;

    BookshelfListener downloadCallback = new DownloadStartCallback(this);

    BookshelfListener downloadStatusCallback = new DownloadStatusCallback(this);

    /**
     * The presenter for checking update.
     */
    AboutPresenter updatePresenter;

    /**
     * The handler for retrieving member zone images.
     */
    Handler imageHandler = new ImageDownloadHandler(this);

    Handler dataHandler = new ShelfDataHandler(this);

    /**
     * Callback passed to the bookshelf synchronizer.
     */
    public SyncListener syncListener = new ShelfSyncListener(this);

    /**
     * A broadcast listener to receive actions.
     */
    private BroadcastReceiver shelfReceiver = new ShelfBroadcastReceiver(this);

    public BookshelfActionListener shelfActionListener = new ShelfActionListener(this);

    @Override
    public void onStop()
    {
    }

    /**
     * Null until the first buildPopupMenu call, which fetches it from the activity. showPopupMenu
     * then uses it to add the menu view.
     */
    private WindowManager windowManager;

    public LocalBookshelfView(Context context, SuperAbstractActivity superActivity)
    {
        // superActivity must be a CMActivity, because it is cast below. initViews also casts it to
        // LocalMainActivity, and a different activity type throws ClassCastException.
        super(superActivity, superActivity);
        this.context = context;
        this.activity = (CMActivity) superActivity;
        AppSettings.init(this.context);
        init();
        try
        {
            // The window flag is looked up by reflection. If the platform lacks the field or
            // denies access, the exception is ignored and no flag is added.
            int layoutFlags = WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY")
                    .getInt(null);
            activity.getWindow().addFlags(layoutFlags);
        }
        catch (NoSuchFieldException e)
        {
            // Ignore
        }
        catch (IllegalAccessException e)
        {
            // Ignore
        }
    }

    public void init()
    {
        // Registered before the rows are read, so a refresh sent while they load (the preset
        // books' import ends) reaches the shelf; it is delivered once init has run.
        registerShelfReceiver();
        // initComponents must run first because it sets database, which loadShelfItems queries.
        initComponents();
        initViews();
        // The flag is static, so this clears a value a previous shelf instance may have left set.
        downloadingAll = false;
    }

    // /////////////////////////////////// Life Cycle Methods
    // ////////////////////////////////

    @Override
    public void onResume()
    {
        // Each resume logs an analytics event and resumes the shelf view. The advertisement
        // advances only while BookshelfView.suppressRefresh is false.
        Logger.info(LOG_TAG, "onResume");
        logAction("bs_enter", "");
        shelfView.onResume2();
        
        if (advertiseView != null && !BookshelfView.suppressRefresh)
        {
            Logger.debug("xr", "[LocalBookShelf] onResume()");
            advertiseView.switchToNext();
        }
    }

    public void switchLocalAdvertiseView()
    {
        if (advertiseView != null)
        {
            Logger.debug("xr", "[LocalBookShelf] switchLocalAdvertiseView()");
            advertiseView.switchToNext();
        }
    }

    @Override
    public void onPause()
    {
        shelfView.onPause();
        Logger.info(LOG_TAG, "onPause");
    }

    /**
     * Teardown order: unregister the receiver (only when context is set), then release and null
     * the child components. Last, remove every pending message from all four handlers so that none
     * runs against the released fields.
     */
    @Override
    public void onDestroy()
    {
        if (context !=null)
        {
            context.unregisterReceiver(shelfReceiver);
        }
        database = null;
        floatingWindow = null;
        if (this.cloudSyncHelper != null)
        {
            cloudSyncHelper.release();
            this.cloudSyncHelper = null;
        }
        this.syncListener = null;
        memberZoneImageUrl = null;
        floatingWindow = null;
        progressDialog = null;
        if (this.bookCounter != null)
        {
            this.bookCounter.release();
        }
        if (this.shelfItems != null)
        {
            shelfItems.clear();
            shelfItems = null;
        }
        if (this.advertiseView != null)
        {
            this.advertiseView.release();
            this.advertiseView = null;
        }
        if (this.headerMemberEntry != null)
        {
            this.headerMemberEntry.release();
            this.headerMemberEntry = null;
        }
        if (this.shelfView != null)
        {
            this.shelfView.onDestroy();
        }
        if(updatePresenter != null){
        	updatePresenter.release();
        	updatePresenter = null;
        }
        // Passing null as the token removes every queued callback and message on the handler.
        this.updateHandler.removeCallbacksAndMessages(null);
        this.downloadHandler.removeCallbacksAndMessages(null);
        this.imageHandler.removeCallbacksAndMessages(null);
        this.dataHandler.removeCallbacksAndMessages(null);
        Logger.info(LOG_TAG, "onDestroy");
    }

    /**
     * Only ACTION_DOWN events for the menu and back keys are consumed. They return true even when
     * nothing else happens, and all other keys return false so default handling continues.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent key)
    {
        boolean handled = false;
        if ((key.getKeyCode() == KeyEvent.KEYCODE_MENU)
                && (key.getAction() == KeyEvent.ACTION_DOWN))
        {
            logAction("bs_click_menu", "");

            handled = true;
            // In edit mode the menu key is consumed but opens nothing.
            if (!shelfView.isEditMode())
            {
                showPopupMenu(false);
            }
        }
        else if ((key.getKeyCode() == KeyEvent.KEYCODE_BACK)
                && (key.getAction() == KeyEvent.ACTION_DOWN))
        {
            handled = true;
            // Back is resolved in priority order: leave edit mode and restore the bars, then close
            // the popup, then hide the floating window, and only then pass the press to the main
            // activity.
            if (shelfView.isEditMode())
            {
                shelfView.exitEditMode();
                shelfView.showBottomBar();
                LocalMainActivity.getInstance().showBottomBar();
                LocalMainActivity.getInstance().showBookShelfTitle();
                LocalMainActivity.getInstance().showEyeProtection();
            }
            else if (popupMenu != null && popupMenu.showing)
            {
                popupMenu.dismiss();
                popupMenu = null;
            }
            else if (floatingWindow != null && floatingWindow.isShowing())
            {
                hideFloatingWindow();
            }
            else
            {
                if (null != LocalMainActivity.getInstance())
                {
                    LocalMainActivity.getInstance().handleBackPress();
                }
            }
        }
        return handled;
    }
    
    /**
     * database is assigned before loadShelfItems, which queries it. The sync helper gets
     * syncListener right after it is created.
     */
    private void initComponents()
    {
        database = BookDatabase.getInstance();
        AppSettings.init(context);
        bookCounter = new BookCounter(context);
        floatingWindow = new ShelfFloatingWindow();
        loadShelfItems();
        cloudSyncHelper = new BookshelfSync(context);
        cloudSyncHelper.setListener(syncListener);
    }

    private void initViews()
    {
        // Each child view is inflated without a parent and handed to BookshelfView, which attaches
        // them to the main activity's localContentView.
        advertiseView = (LocalAdvertiseView) LayoutInflater.from(context)
                .inflate(R.layout.local_advertise_view, null);
        recentlyReadBlock = (RecentlyReadBlock) LayoutInflater.from(context)
                .inflate(R.layout.recently_read_block, null);
        headerMemberEntry = (BookshelfHeaderMemberEntry) LayoutInflater.from(context)
                .inflate(R.layout.bookshelf_header_member_entry, null);
        shelfView = new BookshelfView(activity, new ShelfViewCallback(this), recentlyReadBlock, advertiseView, headerMemberEntry, shelfActionListener);
        shelfView.attachTo(((LocalMainActivity) activity).localContentView);
    }

    public void attachTo(ViewGroup parent)
    {
        shelfView.attachTo(parent);
    }

    public BookshelfView getShelfView()
    {
        return shelfView;
    }

    // ////////////////////////////////// Common Methods ///////////////////////////////
    
    private List queryAllBooks()
    {
        // Returns every row whose type is not 3, using "chapter_id" as the ordering argument.
        // startBatchDownload uses this.
        return database.query("type <> 3 ", null, "chapter_id");
    }

    private List queryBooksOrdered()
    {
        // Same filter and ordering argument as queryAllBooks, with an extra false argument passed
        // to the database query.
        return database.query("type <> 3 ", null, "chapter_id", false);
    }

    /**
     * Adds to any existing list rather than replacing it. Finished books are skipped, so only
     * unfinished rows land in shelfItems.
     */
    private void loadShelfItems()
    {
        if (shelfItems == null)
        {
            shelfItems = new ArrayList();
        }
        bookList = queryBooksOrdered();
        for (int i = 0; i < bookList.size(); i++)
        {
            DownloadData downloaddata = (DownloadData) bookList.get(i);
            if (downloaddata.status != DownloadState.DOWNLOAD_FINISH.ordinal())
            {
                shelfItems.add(downloaddata);
            }
            if (downloaddata.status == DownloadState.DOWNLOAD_PAUSE.ordinal())
            {
                hasPausedDownloads = true;
            }
        }
    }

    private void logAction(String key, String value)
    {
        AnalyticsTracker.getInstance().trackEvent(context, key, value);
    }

    public void hideFloatingWindow()
    {
        // Checks for null first, so calling this before init or after onDestroy does nothing.
        if (floatingWindow != null && isFloatingWindowShowing())
        {
            floatingWindow.hide();
        }
    }

    public boolean isFloatingWindowShowing()
    {
        return (floatingWindow != null && floatingWindow.isShowing());
    }

    // ////////////////////////////////////// Option Menu
    // //////////////////////////////////////

    public void showPopupMenu(boolean isKept)
    {
        // Toggles the menu: if it is absent or hidden it is rebuilt and added to the window,
        // otherwise it is dismissed and dropped. Nothing happens in edit mode. The getParent check
        // avoids adding a view the window already holds.
        if (!shelfView.isEditMode())
        {
            if (popupMenu == null || !popupMenu.showing)
            {
                buildPopupMenu(isKept);
                if (popupMenu.getParent() == null)
                {
                    windowManager.addView(popupMenu, popupLayoutParams);
                }
            }
            else
            {
                popupMenu.dismiss();
                popupMenu = null;
            }
        }
    }

    public void buildPopupMenu(boolean isKept)
    {
        // Book states are re-read from the database on every build, so the menu reflects downloads
        // that changed since loadShelfItems.
        shelfItems = queryBooksOrdered();
        this.hasPausedDownloads = false;
        finishedCount = 0;
        int iPresenteeCount = 0;
        if (shelfItems != null && shelfItems.size() > 0)
        {
            for (int i = 0; i < shelfItems.size(); i++)
            {
                DownloadData book = (DownloadData) shelfItems.get(i);
                // Books with content type "7" are only counted here. They never count as finished
                // or paused.
                if (!"7".equalsIgnoreCase(book.contentType))
                {
                    if (book.status == DownloadState.DOWNLOAD_FINISH.ordinal())
                    {
                        finishedCount++;
                    }
                    if (book.status == DownloadState.DOWNLOAD_PAUSE.ordinal()
                            || book.status == DownloadState.DOWNLOAD_FAIL.ordinal())
                    {
                        this.hasPausedDownloads = true;
                    }
                }
                else
                {
                    iPresenteeCount++;
                }
            }
         }

        // A paused or failed book selects the start mode (downloadToggled false, so the next click
        // starts a batch). Otherwise, if some non-"7" book is unfinished, the pause mode is
        // chosen. For example, 5 books with 2 finished and 1 of type "7" give 5-2=3, which differs
        // from 1, so pause mode. ToolbarMenuConfig reads downloadListMode as a static flag.
        if (this.hasPausedDownloads)
        {
            ToolbarMenuConfig.downloadListMode = true;
            downloadToggled = false;
        }
        else if ( finishedCount != shelfItems.size() && (shelfItems.size() - finishedCount != iPresenteeCount))
        {
            ToolbarMenuConfig.downloadListMode = false;
            downloadToggled = true;
        }
        else 
        {
            ToolbarMenuConfig.downloadListMode = true;
            downloadToggled = false;
        }

        // Any previous menu is dropped, so the block below always builds a fresh one.
        if (popupMenu != null)
        {
            popupMenu = null;
        }
        if (popupMenu == null)
        {
            popupMenuLayout = new ToolbarMenuConfig();
            // One menu set is loaded for day mode and another for night mode.
            if (!AppSettings.isNightMode())
            {
                popupMenuLayout.loadMenu(31);
            }
            else
            {
                popupMenuLayout.loadMenu(48);
            }
            popupMenu = new CenterMenuView(context, popupMenuLayout.getIconIds(),
                    popupMenuLayout.getTitleIds(), popupMenuLayout.getActionIds());
            popupMenuLayout = null;
            // When the menu is re-shown with isKept, items 2 and 0 keep the default state of the
            // fresh menu, and no session or book-count check runs.
            if (!isKept)
            {
                if (LoginModel.hasValidSession())
                {
                    popupMenu.resetItem(2);
                }
                else
                {
                    popupMenu.disableItem(2);
                }
                if (bookCounter != null && bookCounter.getCount() > 0)
                {
                    popupMenu.resetItem(0);
                }
                else
                {
                    popupMenu.disableItem(0);
                }
            }
            // Item 1 is disabled when there are no books, all books are finished, or every
            // unfinished book has type "7". For example, 3 books with 1 finished and 2 of type "7"
            // give 3-1=2, so it is disabled.
            if ((shelfItems.size() < 1) || (finishedCount == shelfItems.size()) || (shelfItems.size() - finishedCount == iPresenteeCount))
            {
                popupMenu.disableItem(1);
            }
            popupMenu.setVisibility(View.VISIBLE);
            // show runs before the layout params exist. showPopupMenu later adds the view using
            // these params and this windowManager.
            windowManager = activity.getWindowManager();
            popupMenu.show(windowManager);
            popupLayoutParams = new WindowManager.LayoutParams(ScreenUtil.getScreenWidth(context),
                    ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0,
                    WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                            | WindowManager.LayoutParams.FLAG_DITHER,
                    PixelFormat.TRANSPARENT);
            popupLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            popupMenu.setItemClickListener(menuClickListener);
        }
    }
    
    void onMenuItemClicked(View view)
    {
        // isKept stays false except for item 84, so the final step drops popupMenu and the next
        // showPopupMenu builds a new one.
        boolean isKept = false;
        if (context == null)
        {
            context = activity;
        }

        Map wo_params = new HashMap();
        // The clicked view's tag must be a numeric string, or parseInt throws
        // NumberFormatException.
        int wT_iter_id = Integer.parseInt(view.getTag().toString());

        switch (wT_iter_id)
        {
            case 39:
            {
                logAction("bs_menu_localImport", "");
                popupMenu.dismiss();
                Intent intent = new Intent(context, LocalFileActivity.class);
                context.startActivity(intent);

                wo_params.put("topMenu", "import");
                break;
            }

            case 82:
            {
                logAction("bs_menu_cloudSync", "");
                if (popupMenu != null)
                    popupMenu.dismiss();
                LoginHelper.checkLogin(activity, cloudLoginCallback);

                wo_params.put("topMenu", "cloud");
                break;
            }

            case 83:
            {
                logAction("bs_menu_clearShelf", "");
                if (popupMenu != null)
                    popupMenu.dismiss();
                // Manage mode is entered only when the counter reports at least one book.
                if (bookCounter.getCount() > 0)
                {
                    shelfView.hideBottomBar();
                    shelfView.enterEditMode();
                    LocalMainActivity.getInstance().showManageTitle();
                    LocalMainActivity.getInstance().hideBottomBar();
                    LocalMainActivity.getInstance().hideEyeProtection();
                }

                wo_params.put("topMenu", "bookShelf");
                break;
            }

            case 84:
            {
                // Rebuilds the menu with isKept true, which skips the session and book-count item
                // checks, and keeps the new menu referenced after this method.
                popupMenu.dismiss();
                popupMenu = null;
                showPopupMenu(true);
                isKept = true;

                break;
            }

            case 0:
            {
                logAction("bs_menu_refresh", "");
                popupMenu.dismiss();
                shelfView.startSync();
                if (advertiseView != null)
                {
                    Logger.debug("xr", "[LocalBookShelf] mPopupShelfMenuClickListener() MENU_REFRESH");
                    advertiseView.switchToNext();
                }

                wo_params.put("topMenu", "refresh");
                break;
            }
            
            case 85:
            {
                logAction("bs_menu_check_refresh", "");
                popupMenu.dismiss();
                // 检测网络状态，没有网络时出现提示信息
                if (!NetworkManager.getInstance().isNetworkAvailable())
                {
                    Toast.makeText(context,
                            context.getString(R.string.network_error_hint), Toast.LENGTH_LONG)
                            .show();
                    return;
                }
                showProgressDialog();
                // Any earlier presenter is released before a new one is made, so only one update
                // request reports to updateHandler at a time.
                if (updatePresenter != null)
                {
                    updatePresenter.release();
                    updatePresenter = null;
                }
                updatePresenter = new AboutPresenter(context, updateHandler);
                updatePresenter.sendRequest((Bundle) null);

                wo_params.put("topMenu", "update");
                break;
            }

            case 4:
            {
                logAction("bs_menu_quit", "");
                Intent intent = new Intent(context, SettingCustomer.class);
                context.startActivity(intent);
                if (popupMenu != null)
                    popupMenu.dismiss();

                wo_params.put("topMenu", "setting");
                break;
            }
            
            case 86:
            {
                logAction("bs_menu_download", "");
                popupMenu.dismiss();
                // The flip uses the mode buildPopupMenu chose. A batch thread starts only when the
                // network is available and no batch is running, and the false branch pauses all
                // downloads.
                downloadToggled = !downloadToggled;
                if (downloadToggled)
                {
                    if (NetworkManager.getInstance().isNetworkAvailable())
                    {
                        if (!downloadingAll)
                        {
                            Thread thread = new Thread(new BatchDownloadRunnable(this));
                            thread.setName("LOCALBOOKSHELF_BATCH_DOWNLOAD_ALL_START");
                            thread.start();
                        }
                    }
                    else
                    {
                        Toast.makeText(context,
                                context.getResources()
                                        .getString(R.string.network_error_hint),
                                Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    pauseAllDownloads();
                }

                wo_params.put("topMenu", "download");
                break;
            }
            
            case 6:
            {
                logAction("bs_menu_quit", "");
                popupMenu.dismiss();
                break;
            }

            case 46:
            {
                popupMenu.dismiss();
                // Flips between night and day. The reader mode is applied first, then the matching
                // setting is stored.
                if (!AppSettings.isNightMode())
                {// 夜间
                    ReaderSettings.getInstance().applyNightMode();
                    AppSettings.setNightMode(true);
                    logAction("bs_menu_night", "");

                    wo_params.put("topMenu", "night");
                }
                else
                {// 日间
                    ReaderSettings.getInstance().applyDayMode();
                    AppSettings.setNightMode(false);
                    logAction("bs_menu_day", "");

                    wo_params.put("topMenu", "day");
                }
                break;
            }

            default:
                break;
        }

        if (isKept == false)
        {
            popupMenu = null;
        }
    }

    // //////////////////////////////////////////// Message Handling
    // /////////////////////////

    void showUpgradeDialog(int wo_dialog_type)
    {
        // Passes the current updateUrl, which UpdateCheckHandler sets before calling this.
        Intent intent = new Intent(activity, UpgradeDialog.class);
        intent.putExtra(UpgradeDialog.EXTRA_DIALOG_TYPE, wo_dialog_type);
        intent.putExtra("update_url", updateUrl);
        activity.startActivity(intent);
    }

    final void hideProgress()
    {
        // Safe to call when no dialog was ever shown; it dismisses only a showing dialog.
        if (progressDialog != null && progressDialog.isDialogShowing())
        {
            progressDialog.dismissDialog();
        }
    }

    final void startBatchDownload()
    {
        // Runs on the thread started from menu item 86. The static flag blocks a second batch
        // until it is cleared at the end.
        downloadingAll = true;
        logAction("bs_menu_dlAllStart", "");
        List books = queryAllBooks();
        int toStartCount = 0;
        fascicleCount = 0;
        DownloadData lastStarted = new DownloadData();
        Logger.debug("tag", "allstart");
        if (books != null && books.size() != 0)
        {
            // The first pass counts the books the second pass will start: paused or failed, with
            // content type other than "7". The last one can then be flagged.
            for (DownloadData data : (List<DownloadData>) books)
            {
                if (!data.contentType.equalsIgnoreCase("7")
                        && (data.status == DownloadState.DOWNLOAD_PAUSE
                                .ordinal() || data.status == DownloadState.DOWNLOAD_FAIL
                                .ordinal()))
                {
                    toStartCount++;
                }
            }
            int count = 0;
            for (int i = 0; i < books.size(); i++)
            {
                DownloadData book = (DownloadData) books.get(i);
                // Every fascicle row is counted, started or not. BatchDownloadHandler subtracts
                // this count from shelfItems size to detect the end of the batch.
                if (book.isFascicle)
                {
                    fascicleCount++;
                }
                if (!book.contentType.equalsIgnoreCase("7")
                        && (book.status == DownloadState.DOWNLOAD_PAUSE.ordinal() || book.status == DownloadState.DOWNLOAD_FAIL
                                .ordinal()))
                {
                    count++;
                    book.showNotification = false;
                    book.batchDownload = true;

                    // A refresh is requested on every tenth started book and on the last. For
                    // example, with toStartCount 23, books 10, 20 and 23 get notifyRefresh.
                    if (count % 10 == 0)
                    {
                        book.notifyRefresh = true;
                    }
                    else if (count == toStartCount)
                    {
                        book.notifyRefresh = true;
                    }
                    else
                    {
                        book.notifyRefresh = false;
                    }
                    if (!book.isFascicle)
                    {
                        // Non-fascicle books use mode 2 when they have fascicles and mode 1
                        // otherwise. Both report back to downloadHandler.
                        if (book.fascicles != null && book.fascicles.size() > 0)
                        {
                            DownloadHelper.getInstance().startDownload(context, book,
                                    downloadHandler, 2);
                        }
                        else
                        {
                            DownloadHelper.getInstance().startDownload(context, book,
                                    downloadHandler, 1);
                        }
                    }
                    else
                    {
                        // Fascicle rows go through startPresenterDownload, which is not given
                        // downloadHandler.
                        List list = book.fascicles;
                        
                        if (list != null && list.size() > 0)
                        {
                            DownloadHelper.getInstance().startPresenterDownload(
                                    context, book,
                                    RequestType.DOWNLOAD_START_FASCICLE);
                        }
                        else
                        {
                            // Reached only when list is null or empty, so this test never
                            // passes.
                            if (book != null && book.fascicles != null && book.fascicles.size() > 0)
                            {
                                book.status = DownloadState.DOWNLOAD_STARTING
                                        .ordinal();
                                book.progress = "0.0";

                                DownloadHelper
                                        .getInstance()
                                        .startPresenterDownload(
                                                context,
                                                book,
                                                RequestType.DOWNLOAD_START_FASCICLE);
                            }
                            else
                            {
                                DownloadHelper.getInstance().startPresenterDownload(
                                        context, book,
                                        RequestType.DOWNLOAD_START);
                            }
                        }
                    }
                    // Keeps the last started book as a template for the summary notification.
                    lastStarted = book;
                }
            }
            if (count > 0)
            {
                // If cloning fails, the summary is built from an empty DownloadData instead.
                DownloadData download = new DownloadData();
                try
                {
                    download = lastStarted.clone();
                }
                catch (CloneNotSupportedException e)
                {
                    e.printStackTrace();
                }
                if (download != null)
                {
                    // A single summary notification carries the started count. Per-book
                    // notifications were turned off above.
                    download.isBatchSummary = true;
                    download.displayCount = String.valueOf(count);
                    download.isFascicle = false;
                    download.showNotification = true;
                    download.status = DownloadState.DOWNLOAD_STARTING
                            .ordinal();

                    DownloadNotifier.showDownloadStatus(
                            context.getApplicationContext(), download,
                            download.status,
                            DownloadNotificationType.NOTIFICATION_DOWNLOAD);
                }
            }
        }
        // Cleared only when the method finishes normally.
        downloadingAll = false;
    }

    private void pauseAllDownloads()
    {
        // Shows the shelf loading state and sends one pause-all request with no book data.
        logAction("bs_menu_dlAllPause", "");
        shelfView.showLoading();
        DownloadHelper.getInstance().startPresenterDownload(context, null,
                RequestType.DOWNLOAD_ALL_PAUSE);
    }

    /**
     * Display Progress Dialogue.
     */
    final void showProgressDialog()
    {
        // Creates a new dialog on each call. hideProgress, UpdateCheckHandler and
        // BatchDownloadHandler dismiss it.
        progressDialog = new LoadingDialog(activity, false);
        progressDialog.setCallback(new ProgressDialogCallback(this));
        progressDialog.showDialog();
    }

    public LocalAdvertiseView getAdvertiseView()
    {
        return advertiseView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request 37 refreshes the recently-read block. Request 15 with result code 1 or 3 tells
        // the shelf that a download finished.
        if (requestCode == 37)
        {
            recentlyReadBlock.refresh();
        }
        if ((requestCode == 15)
                && (resultCode == 1 || resultCode == 3))
        {
            shelfView.onDownloadFinished();
        }
    }

    private void registerShelfReceiver()
    {
        // These four actions are the ones ShelfBroadcastReceiver dispatches on.
        IntentFilter filter = new IntentFilter();
        filter.addAction("refresh_bookshelf_broadcast");
        filter.addAction("action_localbookmark_update_datacom.norvovik.client");
        filter.addAction("action_localbookshelf_update_imagecom.norvovik.client");
        filter.addAction("action_memberZoneImage_updatecom.norvovik.client");
    
        // On Android 13 and later, a runtime receiver must declare whether it is exported.
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            context.registerReceiver(shelfReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            context.registerReceiver(shelfReceiver, filter);
        }
    }
}
