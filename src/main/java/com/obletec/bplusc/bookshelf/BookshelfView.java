/*
 * Controls the local bookshelf screen. It inflates a list with a header built from the optional
 * advert, recently-read block and member entry, loads shelf items from the data source into a list
 * adapter, and routes taps and long presses to readers, folder screens, download requests, dialogs
 * or sign-in. Four pieces of state tie the methods together: `items`, which refreshData replaces
 * wholesale; `itemsByBookId`, an index of books whose status is 3; `pendingDownloads`, download
 * records waiting to have their status merged into shelf items; and the `editMode` flag. The
 * constructor runs init in the order initData, initView, loadAdapter, registerDownloadReceiver.
 * onDestroy releases what init acquired and unregisters the receiver. onDownloadUpdate patches
 * indexed items in place, and reloads the whole list once an update's status is 3.
 */
package com.obletec.bplusc.bookshelf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.folder.FolderDetailDialog;
import com.obletec.bplusc.bookshelf.folder.FolderDetailListActivity;
import com.obletec.bplusc.bookshelf.folder.FolderSelection;
import com.obletec.bplusc.bookshelf.folder.FolderCallback;
import com.obletec.bplusc.bookshelf.preset.PresetDownloadDialog;
import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.BookshelfDao;
import com.obletec.bplusc.database.model.BookmarkRecord;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.database.model.DownloadFascicle;
import com.obletec.bplusc.download.DownloadHelper;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.httpservice.constant.RequestType;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.reader.ChapterCache;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.recentlyread.RecentlyReadBlock;
import com.obletec.bplusc.util.AnalyticsTracker;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.view.LoadingDialog;
import com.obletec.bplusc.web.CommonWebPage;
import com.norvovik.client.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BookshelfView
{
    /**
     * Static, so every instance shares it. While it is true, onResume2 skips its reload, and
     * onPause sets it back to false, so it affects at most the next resume.
     */
    public static boolean suppressRefresh = false;
    /**
     * Two-element array handed to the operator through setShelfLocation each time a book is opened
     * from the shelf.
     */
    public int[] location = new int[2];
    public CMActivity activity;
    public LinearLayout headerLayout;

    /**
     * Read only in onResume2. When it is true on a resume that follows a pause, needsRefresh is
     * set.
     */
    public boolean inForeground;

    public boolean needsRefresh;
    private final String tag = "BookShelf";

    private LocalBookShelfBottomBar bottomBar;
    private DownloadHelper downloadHelper;

    /**
     * Package-private. It is passed to the adapter with every setItems call, and in onItemClick it
     * turns taps on enabled books into selection toggles.
     */
    boolean editMode;
    private boolean paused;

    /**
     * Raw list of ShelfItem objects. refreshData swaps in a new list, so the adapter only sees it
     * after setItems is called again.
     */
    private List items;
    /**
     * Maps a content id to a BookshelfItem, holding only items whose status is 3. refreshData adds
     * to it without clearing it, so keys from earlier loads remain until the same content id is
     * put again.
     */
    private Map     itemsByBookId;

    /**
     * Download records collected by onItemClick. mergePendingDownloads copies their status onto
     * matching shelf items and then empties the list.
     */
    private List pendingDownloads;

    private BookshelfDataSource dataSource;
    private LocalAdvertiseView advertiseView;
    RecentlyReadBlock recentlyReadBlock;
    private BookshelfHeaderMemberEntry memberEntry;
    private BookshelfActionListener itemListener;

    private LocalBookShelfUtil operator;
    BookDatabase database;
    private BookShelfListViewAdapter adapter;
    BookshelfSyncManager syncTask;

    BookDetailDialog optionsDialog;
    private ListView listView;
    LoadingDialog loadingDialog;
    private BookshelfDbManager bookshelfStore;

    /**
     * Identifies the book opened by the latest click so moveBookToTop can find it. onItemClick
     * resets it to null on every click.
     */
    private String currentBookId;
    /**
     * Used by moveBookToTop and updateBookFromDatabase when the opened book has no content id. It
     * is set only when a book goes to the local reader.
     */
    private int currentBookDbId;
    /**
     * When non-null, onDownloadFinished marks this record finished, saves it and feeds it to
     * onDownloadUpdate.
     */
    private DownloadData pendingDownloadBook;
    
    /**
     * Registered in init and unregistered in onDestroy, so the two calls must stay paired.
     */
    private BroadcastReceiver downloadReceiver = new DownloadReceiver(this);

    private FolderCallback bottomBarListener = new BottomBarListener(this);
    private View rootView;
    private AbsListView.OnScrollListener scrollListener = new ScrollListener(this);

    /**
     * Stores the collaborators and then builds everything through init, so the view exists and the
     * list is filled before the constructor returns. The advert, recently-read and member views
     * may each be null, and a null one is left out of the header.
     */
    public BookshelfView(CMActivity activity,BookshelfDataSource source,RecentlyReadBlock recentlyReadBlock,LocalAdvertiseView advertiseView,BookshelfHeaderMemberEntry memberEntry,BookshelfActionListener listener)
    {
        this.activity = activity;
        this.dataSource = source;
        this.recentlyReadBlock = recentlyReadBlock;
        this.advertiseView = advertiseView;
        this.memberEntry = memberEntry;
        this.itemListener = listener;
        AppSettings.init(this.activity);
        init();
    }


    // ////////////////////////////////////////////////////////////////////
    // LIFE CYCLE
    // ////////////////////////////////////////////////////////////////////
    public void init()
    {
        // Order matters here: initData creates the lists that initView hands to the adapter, and
        // loadAdapter needs the list view and adapter that initView creates.
        initData();
        initView();
        loadAdapter();
        registerDownloadReceiver();
    }

    /**
     * Reloads the list only on a resume that follows onPause, and only outside edit mode and when
     * suppressRefresh is false.
     */
    public void onResume2()
    {
        Long startTime = System.currentTimeMillis();
        if (paused)
        {
            // Reloading replaces the item list, which would discard what the user is editing.
            if (!editMode && !suppressRefresh)
            {
                refreshIfVisible();
            }

            if (inForeground)
            {
                needsRefresh = true;
            }
        }
        // Cleared after the check so that only the first resume after each pause can trigger a
        // reload.
        paused = false;
        
        Logger.debug("tracer_time", "<BookShelf> onResume() currentTimeMillis:"+ (System.currentTimeMillis() - startTime));
    }

    public void onPause()
    {
        paused = true;
        suppressRefresh = false;

        Logger.info(tag, "onPause");
    }

    /**
     * Clears the collections, releases the store, detaches the adapter, stops any sync and
     * unregisters the broadcast receiver. `items` is emptied but not set to null.
     */
    public void onDestroy()
    {
        if (items != null)
        {
            items.clear();
        }

        if (pendingDownloads != null)
        {
            pendingDownloads.clear();
            pendingDownloads = null;
        }
        if (bookshelfStore != null)
        {
            bookshelfStore.release();
            bookshelfStore = null;
        }

        if (itemsByBookId != null)
        {
            itemsByBookId.clear();
            itemsByBookId = null;
        }
        if (listView != null)
        {
            listView.setAdapter(null);
            listView = null;
        }

        recentlyReadBlock = null;
        bottomBar = null;
        adapter = null;
        listView = null;
        operator = null;
        bottomBar = null;
        adapter = null;
        optionsDialog = null;
        downloadHelper = null;

        if (syncTask != null)
        {
            syncTask.stop();
            syncTask = null;
        }
        database = null;
        if( activity!=null )
        {
            // Undoes the registerReceiver call made in init.
            activity.unregisterReceiver(downloadReceiver);
        }
        Logger.info(tag, "onDestroy");
    }

    // ////////////////////////////////////////////////////////////////////
    // INIT
    // ////////////////////////////////////////////////////////////////////
    private void initData()
    {
        AppSettings.init(activity);
        // The operator opens readers and receives the shelf location and screen mode in
        // onItemClick.
        operator = new LocalBookShelfUtil(activity);

        items = new ArrayList();
        itemsByBookId = new HashMap();
        pendingDownloads = new ArrayList();

        // Both are process-wide singletons shared with other screens. They are fetched here rather
        // than created.
        downloadHelper = DownloadHelper.getInstance();
        database = BookDatabase.getInstance();
    }

    private void initView()
    {
        LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent. attachTo must be called for the view to appear on screen.
        rootView = mInflater.inflate(R.layout.localbookshelf_main, null);

        bottomBar = (LocalBookShelfBottomBar) rootView.findViewById(R.id.local_bottom_bar_layout);
        bottomBar.setFolderListener(bottomBarListener);

        // The adapter starts with the empty list from initData. loadAdapter then hands it the
        // loaded items.
        this.adapter = new BookShelfListViewAdapter(activity, items, itemListener);

        this.listView = (ListView) rootView.findViewById(R.id.local_listview);
        listView.setFocusable(false);

        listView.setOnScrollListener(scrollListener);


        // This wrapper is the list's actual header view. Hiding headerLayout inside it collapses
        // the header while the header view stays registered with the list.
        LinearLayout mLayout = new LinearLayout(activity);

        headerLayout = new LinearLayout(activity);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        headerLayout.setBackgroundColor(ColorUtil.getColor(R.color.bookshelf_bg_color));
        if(advertiseView != null)
        {
            headerLayout.addView(advertiseView);
        }

        if(recentlyReadBlock != null)
        {
            headerLayout.addView(recentlyReadBlock);
        }

        // one-pixel divider below the header blocks
        ImageView view=new ImageView(activity);
        // Layout params are in pixels, so the divider is exactly one pixel high at every density.
        LinearLayout.LayoutParams mParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,1);
        view.setBackgroundColor(0xffdbdbdb);
        headerLayout.addView(view,mParams);

        if(memberEntry != null)
        {
            headerLayout.addView(memberEntry);
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mLayout.addView(headerLayout,layoutParams);

        // Added before loadAdapter calls setAdapter, which older ListView versions require. It
        // also makes the header occupy list position 0.
        listView.addHeaderView(mLayout);
    }

    /**
     * Attaches the inflated layout to the given parent.
     */
    public void attachTo(ViewGroup parent)
    {
        parent.addView(rootView);
    }

    // ////////////////////////////////////////////////////////////////////
    // DATA
    // ////////////////////////////////////////////////////////////////////
    public void refreshData()
    {
        // refresh local bookshelf
        Logger.debug(tag, "refreshData");

        // The new list is not seen by the adapter until notifyAdapter or loadAdapter passes it
        // through setItems.
        this.items = dataSource.loadItems();

        for (int i = 0, count = items.size(); i < count; ++i)
        {
            ShelfItem entry = (ShelfItem) items.get(i);
            // A book is an entry with type 0 that is a BookshelfItem. Only books with status 3 are
            // indexed, because onDownloadUpdate looks items up by content id.
            if (entry.type == 0 && entry instanceof BookshelfItem)
            {
                BookshelfItem item = (BookshelfItem) entry;
                if (item.status == 3)
                {
                    // HashMap accepts a null key, so a status-3 book without a content id is
                    // stored under null.
                    itemsByBookId.put(item.data.contentId, item);
                }
            }
        }

        // Runs after the index is rebuilt, so statuses held by pending records land on the freshly
        // loaded items rather than on old ones.
        mergePendingDownloads();

        // Outside edit mode the bottom bar is left as it is.
        updateBottomBar();
    }

    /**
     * Refreshes the data of the book opened by the last click and moves that book to index 0, for
     * example after returning from a reader. Nothing happens when the main activity instance is
     * null.
     */
    public void moveBookToTop()
    {
        LocalMainActivity mainActivity = LocalMainActivity.getInstance();
        if(mainActivity != null)
        {
            bottomBar.hide();
            if(recentlyReadBlock != null)
            {
                recentlyReadBlock.refresh();
            }

            BookshelfItem item;
            for (int i = 0, count = items.size(); i < count; ++i)
            {
                ShelfItem entry = (ShelfItem) items.get(i);
                if (entry.type == 0 && entry instanceof BookshelfItem)
                {
                    item = (BookshelfItem) entry;

                    // Matches by content id when the item has one, and otherwise by database id,
                    // because local files opened through the local reader may have no content id.
                    if ((item.data.contentId != null && item.data.contentId.equals(currentBookId))
                            || (item.data.contentId == null && item.data.dbId == currentBookDbId))
                    {
                        // Books in any status other than 3 are always moved. A status-3 book is
                        // moved only once its download has finished.
                        if (item.status != 3)
                        {
                            updateBookFromDatabase(item);
                            // Removing and then inserting shifts the items in between. For
                            // example, a match at index 4 becomes index 0 and the items formerly
                            // at 0 to 3 move to 1 to 4. The break is needed because the loop's
                            // cached count no longer holds after the list changes.
                            items.remove(i);
                            items.add(0, item);
                            break;
                        }
                        else
                        {
                            if (item.data.status == DownloadState.DOWNLOAD_FINISH.ordinal())
                            {
                                updateBookFromDatabase(item);
                                items.remove(i);
                                items.add(0, item);
                                break;
                            }
                        }

                    }
                }
            }
            // The adapter is notified even when no item matched.
            notifyAdapter();
        }
    }

    /**
     * Pulls fresh data for the opened book. Books with a content id use the bookmark table first
     * and the download table second; books without one are looked up by database id.
     */
    private void updateBookFromDatabase(BookshelfItem item)
    {
        if (currentBookId != null)
        {
            BookmarkRecord bookmarkRecord = BookshelfDao.getInstance().getBookmarkRecord(currentBookId);
            // When there is no usable bookmark, the stored download record replaces the item's
            // data object entirely. When there is a bookmark, only the reading-position fields are
            // copied and readFlag is reset to 0.
            if (bookmarkRecord == null || bookmarkRecord.bookmarkId == null)
            {
                DownloadData savedData = BookDatabase.getInstance().findDownloadData(currentBookId);
                if (savedData != null)
                {
                    item.data = savedData;
                }
            }
            else
            {
                item.data.chapterNum = bookmarkRecord.chapterNum;
                item.data.chapterContentId = bookmarkRecord.chapterContentId;
                item.data.cartoonProgress = bookmarkRecord.cartoonProgress;
                item.data.formattedProgress = bookmarkRecord.formattedProgress;
                item.data.readFlag = 0;
                item.data.textProgress = bookmarkRecord.textProgress;
            }
        }
        else
        {
            // Used for books opened through the local reader, whose currentBookDbId was set in
            // onItemClick.
            DownloadData savedData = BookDatabase.getInstance().findByDbId(currentBookDbId);
            if (savedData != null)
            {
                item.data = savedData;
            }
        }
    }

    /**
     * For each pending record, the first status-3 book with the same url receives the record's
     * status. The list is then cleared, so records that matched nothing are dropped. A record with
     * a null url never matches.
     */
    private void mergePendingDownloads()
    {
        if (pendingDownloads != null)
        {
            Iterator iterator = pendingDownloads.iterator();
            DownloadData pending, data;
            while (iterator.hasNext())
            {
                pending = (DownloadData) iterator.next();

                for (int i = 0; i < items.size(); ++i)
                {
                    ShelfItem entry = (ShelfItem) items.get(i);
                    if (entry.type == 0 && entry instanceof BookshelfItem)
                    {
                        BookshelfItem item = (BookshelfItem) entry;
                        if (item.status == 3)
                        {
                            data = item.data;
                            if (pending.url != null && pending.url.equals(data.url))
                            {
                                data.status = pending.status;
                                break;
                            }
                        }
                    }

                }
            }
            pendingDownloads.clear();
        }
    }

    /**
     * Reloads the items and pushes them to the adapter.
     */
    public void refreshAndUpdate()
    {
        refreshData();
        notifyAdapter();
    }

    public void loadAdapter()
    {
        refreshData();

        if (adapter != null)
        {
            adapter.setItems(items, editMode);
            // The adapter is attached only here, after initView has added the header view.
            this.listView.setAdapter(adapter);
        }
    }

    public void notifyAdapter()
    {
        if (this.adapter != null)
        {
            // setItems has to be called before notifying, because refreshData may have replaced
            // the list object the adapter holds.
            this.adapter.setItems(items, editMode);
            this.adapter.notifyDataSetChanged();
        }
    }

    public void notifyAdapterAndScrollTop()
    {
        if (this.adapter != null)
        {
            this.adapter.setItems(items, editMode);
            this.adapter.notifyDataSetChanged();
            // Position 0 is the header view, so this scrolls to the very top, header included.
            this.listView.setSelection(0);
        }
    }

    private void updateBottomBar()
    {
        if (editMode)
        {
            bottomBar.setItems(items);
        }
    }

    // ////////////////////////////////////////////////////////////////////
    // ACTIONS
    // ////////////////////////////////////////////////////////////////////
    public void onShow()
    {
        // exitEditMode always reloads the list, so every show refreshes the shelf even when edit
        // mode was already off. This call also assumes the main activity instance exists.
        exitEditMode();
        // Makes the header layout visible again (see showBottomBar).
        showBottomBar();
        LocalMainActivity.getInstance().showBottomBar();
        LocalMainActivity.getInstance().showBookShelfTitle();
        LocalMainActivity.getInstance().showEyeProtection();
        if(recentlyReadBlock != null)
        {
            recentlyReadBlock.refresh();
        }
    }

    public void enterEditMode()
    {
        editMode = true;
        // The bottom bar receives the current list so its select-all and delete actions work on
        // the same items the adapter shows.
        bottomBar.setItems(items);
        notifyAdapter();
    }

    public void exitEditMode()
    {
        // Hiding the bar and clearing selection happen only when actually leaving edit mode, but
        // the reload below runs in both cases.
        if (editMode)
        {
            editMode = false;
            bottomBar.hide();
            bottomBar.cancelSelectAll();
        }

        refreshAndUpdate();
    }

    public void refreshIfVisible()
    {
        // Does nothing while the main activity instance is null.
        LocalMainActivity mainActivity = LocalMainActivity.getInstance();
        if(mainActivity != null)
        {
            bottomBar.hide();
            if(recentlyReadBlock != null)
            {
                recentlyReadBlock.refresh();
            }
            refreshAndUpdate();
        }
    }

    public void showOptionsDialog(BookshelfItem item)
    {
        optionsDialog = null;
        // A new dialog is built on each call. It sits at the bottom of the screen, 95 percent
        // opaque, with the content behind it dimmed by 0.25.
        optionsDialog=new BookDetailDialog(activity,item,new OptionsDialogActionListener(this));
        Window window1=optionsDialog.getWindow();
        WindowManager.LayoutParams wlp1=optionsDialog.getWindow().getAttributes();
        wlp1.alpha=0.95f;
        wlp1.dimAmount=(float)0.25;
        window1.setGravity(Gravity.BOTTOM);
        window1.setWindowAnimations(R.style.mystyle);
        optionsDialog.getWindow().setAttributes(wlp1);
        optionsDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        optionsDialog.show();
        optionsDialog.setCanceledOnTouchOutside(true);
    }

    private void showFolderDialog(ShelfItem item)
    {
        // Callers pass only type-1 items, which are FolderSelection instances. Any other item
        // would fail this cast.
        FolderSelection folderItem = (FolderSelection) item;

        FolderDetailDialog folderDetailDialog = new FolderDetailDialog(activity, folderItem, null);
        WindowManager.LayoutParams lp = folderDetailDialog.getWindow().getAttributes();
        lp.dimAmount = 0.25f;
        lp.alpha = 0.95f;
        Window window = folderDetailDialog.getWindow();
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
        folderDetailDialog.show();
        folderDetailDialog.setCanceledOnTouchOutside(true);
    }

    private void logClick(String eventKey, String eventValue)
    {
        AnalyticsTracker.getInstance().trackEvent(activity, eventKey, eventValue);
    }

    /**
     * Dispatches on item type: 4 does nothing, 2 opens the member page, 3 hands type 6 to the
     * login manager, and 1 opens the folder list. Because the edit-mode branch is checked after
     * these, such items still act in edit mode. Enabled books either toggle selection in edit mode
     * or go down the opening path.
     */
    public void onItemClick(ShelfItem item, int position)
    {
        // Reset first so moveBookToTop only matches a book opened by this click.
        currentBookId = null;
        currentBookDbId = 0;

        if (item.type == 4)
        {
            return;
        }

        if (item.type == 2)
        {
            openMemberPage();
        }
        else if (item.type == 3)
        {
            logClick("bs_click_strollBooS", "");
            new Intent(activity, LocalMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            LoginManager.getInstance(activity).handleIntentWithType(null, 6);
        }
        else if (item.type == 1)
        {
            FolderSelection fd = (FolderSelection) item;

            Intent intent = new Intent(activity, FolderDetailListActivity.class);
            // The folder list screen receives the folder's id and name as extras.
            intent.putExtra("FolderID", fd.folderInfo.id);
            intent.putExtra("FolderName", fd.folderInfo.name);
            activity.startActivity(intent);
        }
        else if (item.enabled && editMode)
        {

            if (item.type == 0)
            {
                if (item.selected)
                {
                    item.selected = false;
                }
                else
                {
                    item.selected = true;
                }

                // The delete label is refreshed because the number of selected items has changed.
                bottomBar.refreshDeleteLabel();
                adapter.notifyDataSetChanged();
            }
        }
        else if(item.enabled && item.type == 0)
        {
            BookshelfItem b = (BookshelfItem)item;
            DownloadData downloadData = b.data;
            currentBookId = downloadData.contentId;
            this.operator.setShelfLocation(location);
            // Fascicles are loaded from the database before any branch below runs, because the
            // download and reader paths read them.
            downloadData.fascicles = database.findFascicles(downloadData.contentId);
            this.operator.setScreenMode(position);
            // content types 2, 5 and 6 cannot be opened while their download is unfinished
            if (downloadData.contentType.equals("2")
                || downloadData.contentType.equals("5")
                || downloadData.contentType.equals("6"))
            {
                // In this status those content types stop here, without opening anything or
                // queueing a download.
                if (b.status == 3)
                {
                    return;
                }
            }            
            
            // Files with a supported extension always go to the local reader, whatever their
            // status. currentBookDbId is set so moveBookToTop can match books that have no content
            // id.
            if (LocalFileUtil.isSupportedExtension(downloadData.contentType))
            {
                currentBookDbId = downloadData.dbId;
                this.operator.startLocalReader(downloadData);
            }
            else if (b.status == 1)
            {
                this.operator.openBook(downloadData);
            }
            else if (b.status == 2)
            {
                final NetworkManager networkManager = NetworkManager.getInstance();
                if (networkManager.isNetworkAvailable())
                {
                    this.operator.startOnlineReader(downloadData);
                }
                else if (ChapterCache.isChapterCached(downloadData.contentType, downloadData.contentId, downloadData.chapterNum))
                {
                    this.operator.startOnlineReader(downloadData);
                }
                else
                {
                    Toast.makeText(activity, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                // status stores an enum ordinal. A value outside the enum's range would throw
                // here.
                DownloadState state = DownloadState.values()[downloadData.status];
                if (state == DownloadState.DOWNLOAD_FINISH)
                {
                    // A zip is unpacked to the cache once, and the new path is saved through the
                    // store, so later opens read the unpacked path directly.
                    if (downloadData.filePath != null && downloadData.filePath.endsWith(".zip"))
                    {
                        downloadData.filePath = LocalBookShelfUtil.unzipToCache(downloadData.filePath);
                        BookshelfDbManager.getInstance(activity).updateBook(downloadData);
                    }

                    // A result of -1 shows the dialog offering to download the file again,
                    // starting at position 0.
                    if(this.operator.startDownloadReader(downloadData) == -1)
                    {
                        showDownloadDialog(downloadData,0);
                    }

                }
                else
                {
                    // Status 6 opens the preset download dialog instead of a direct request.
                    if (b.status == 6)
                    {
                        PresetDownloadDialog dialog = PresetDownloadDialog.newInstance(downloadData);
                        dialog.show(activity.getSupportFragmentManager(), "preset");
                    }
                    else if (b.data.filePath == null && b.data.url == null && b.data.resumePending)
                    {
                        b.data.resumePending = false;
                        ArrayList<DownloadData> downloadList = new ArrayList<DownloadData>();
                        downloadList.add(b.data);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("datas", downloadList);
                        bundle.putString("contentType", "1");
                        // DownloadType is chosen by the fascicle count taken before the check
                        // below, so a list emptied by that check still sends type 2.
                        if (b.data.fascicles.size() > 0)
                        {
                            DownloadFascicle fascicle = b.data.fascicles.get(0);
                            // When the first fascicle carries this exact id, the whole fascicle
                            // list is emptied before the download starts.
                            if (fascicle.fascicleId != null && fascicle.fascicleId.equals("99999"))
                            {
                                b.data.fascicles.clear();
                            }
                            bundle.putInt("DownloadType", 2);
                        }
                        else
                        {
                            bundle.putInt("DownloadType", 1);
                        }
                        DownloadContentController controller = DownloadContentController.getInstance(HttpUtils.getContext());
                        controller.startDownload(bundle);

                    }
                    else
                    {
                        AppSettings.init(activity);
                        NetworkManager networkManager = NetworkManager.getInstance();

                        if(!networkManager.isNetworkAvailable())
                        {
                            Toast.makeText(activity,R.string.network_error_hint,Toast.LENGTH_LONG).show();
                        }
                        else {
                            // Signed-in users toggle the download. A waiting or starting download
                            // is paused, and a failed or paused one is restarted. Other states
                            // send nothing.
                            if (LoginModel.isLoggedIn())
                            {
                                Bundle bundle = null;
                                DownloadContentPresenter model = null;
                                switch (state) {
                                case DOWNLOAD_WAIT:
                                case DOWNLOAD_STARTING:
                                    Logger.info("monitor_2", "onclick event for pause download");
                                    // The record is marked paused and its progress reset before
                                    // the request is sent, so the adapter redraws the new state at
                                    // once.
                                    downloadData.status = DownloadState.DOWNLOAD_PAUSE.ordinal();
                                    downloadData.progress="0.0";
                                    Logger.info("monitor_11", "at BookShelf data total is " + downloadData.totalSize);
                                    model = new DownloadContentPresenter(activity, null, RequestType.DOWNLOAD_PAUSE);
                                    bundle = new Bundle();
                                    bundle.putString("url", downloadData.url);
                                    bundle.putSerializable("downloadData", downloadData);
                                    model.sendRequestWithBundle(bundle);
                                    adapter.notifyDataSetChanged();
                                    break;

                                case DOWNLOAD_FAIL:
                                case DOWNLOAD_PAUSE:

                                    // Without network this shows an error toast, lets the
                                    // controller re-check its layout, and returns before the
                                    // record is queued as pending.
                                    if (!networkManager.isNetworkAvailable())
                                    {
                                        if (networkManager.showErrorIfNeeded(activity))
                                        {
                                            Toast.makeText(activity, activity.getResources().getString(R.string.network_error_hint), Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                        DownloadContentController controller = DownloadContentController.getInstance(activity);
                                        controller.checkLayout();
                                        return;
                                    }

                                    // The click is abandoned when the controller reports too
                                    // little storage space for the download.
                                    if (!DownloadContentController.getInstance(activity).hasEnoughSpace(downloadData)
                                            && downloadData.status != DownloadState.DOWNLOAD_FINISH.ordinal())
                                    {
                                        return;
                                    }

                                    // Unauthorized downloads require a valid session and are then
                                    // handed to the download helper at index 0. Returning here
                                    // also skips the pending-download step below.
                                    if (downloadData.authorized == false) {

                                        if (!LoginModel.hasValidSession())
                                        {
                                            Toast.makeText(activity, activity.getResources().getString(R.string.can_not_download),
                                                    Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        startDownloadQueue(downloadData,0);

                                        return;
                                    }
                                    else
                                    {
                                        downloadData.status = DownloadState.DOWNLOAD_STARTING.ordinal();
                                        downloadData.progress="0.0";
                                        bundle = new Bundle();
                                        // For content type 1 with fascicles saved in the database,
                                        // the saved record is restarted through the fascicle
                                        // request. Otherwise the clicked record starts a whole
                                        // download. Both paths set resumePending.
                                        if("1".equals(downloadData.contentType))
                                        {
                                            database = BookDatabase.getInstance();
                                            DownloadData dbData = database.findDownloadData(downloadData.contentId);
                                            if(dbData != null && dbData.fascicles.size() > 0 ){
                                                dbData.status = DownloadState.DOWNLOAD_STARTING.ordinal();
                                                dbData.progress = "0.0";
                                                dbData.resumePending = true;
                                                model = new DownloadContentPresenter(activity, null, RequestType.DOWNLOAD_START_FASCICLE);
                                                bundle.putSerializable("downloadData", dbData);
                                            }
                                            else
                                            {
                                                downloadData.resumePending = true;
                                                model = new DownloadContentPresenter(activity, null, RequestType.DOWNLOAD_START);
                                                bundle.putSerializable("downloadData", downloadData);
                                            }
                                        }
                                        else
                                        {
                                            model = new DownloadContentPresenter(activity, null, RequestType.DOWNLOAD_START);
                                            bundle.putSerializable("downloadData", downloadData);
                                        }
                                        bundle.putString("url", downloadData.url);
                                        model.sendRequestWithBundle(bundle);
                                        adapter.notifyDataSetChanged();
                                        break;
                                    }
                                default:
                                    break;
                                }
                            }
                            else {
                                // Users who are not signed in are sent to login, and the record is
                                // still queued as pending below.
                                LoginManager.getInstance(activity).startLogin(activity, null);
                            }
                        }
                        // Reached after the network toast, after a pause or restart, and after the
                        // login prompt. If a pending record with the same url exists, its status
                        // is updated; otherwise this record is appended.
                        if (!mergePendingDownload(downloadData))
                        {
                            pendingDownloads.add(downloadData);
                        }
                    }
                }
            }
        }
    }

    /**
     * Delegates to the shared download helper, passing index as the start position.
     */
    final void startDownloadQueue(DownloadData downloadData,int index)
    {
           downloadHelper.startDownload(activity, downloadData, null, index);
    }

    /**
     * Builds the reader-style confirmation dialog with its checkbox row hidden. The OK listener
     * receives the record and start position, so the download can begin from startPos.
     */
    public void showDownloadDialog(final DownloadData resultData,final int startPos)
    {
        LayoutInflater inflator = LayoutInflater.from(activity);
        View view = inflator.inflate(R.layout.bookstore_dialog, null);
        TextView title = (TextView) view.findViewById(R.id.TitleText);
        title.setText(R.string.book_reader_exit_remind);
        TextView msg = (TextView) view.findViewById(R.id.DialogText);
        msg.setTextColor(ColorUtil.getColor(R.color.content_text_color));
        RelativeLayout checkboxLayout = (RelativeLayout) view
                .findViewById(R.id.DialogLinearLayout_checkbox);
        msg.setText(activity.getResources().getString(
                R.string.download_complete_file_lost_alert_msg));
        checkboxLayout.setVisibility(View.GONE);
        ReaderDialog dialog = new ReaderDialog(activity, 0, 2);
        dialog.setCustomContent(view)
                .setOkButton(R.string.button_download, new DownloadClickListener(this,dialog,resultData,startPos))
                .setCancelButton(R.string.button_cancel, new CancelClickListener(this,dialog));
        dialog.show();
    }

    /**
     * True when the record has at least one fascicle. fascicles must not be null.
     */
    boolean hasChapters(DownloadData resultData)
    {
        return resultData.fascicles.size()>0;
    }

    /**
     * Updates the status of the first pending record whose url equals the given record's url, and
     * returns false when none matches, which tells the caller to append the record. A null url
     * never matches.
     */
    private boolean mergePendingDownload(DownloadData downloadData)
    {
        boolean merged = false;

        for (int i = 0; i < pendingDownloads.size(); ++i)
        {
            DownloadData data = (DownloadData) pendingDownloads.get(i);
            if (data.url != null && data.url.equals(downloadData.url))
            {
                merged = true;
                data.status = downloadData.status;
                break;
            }

        }
        return merged;
    }

    /**
     * Every path returns true, so the long press is always consumed. Nothing happens in edit mode
     * or for type 4. Folders get the folder dialog, and books whose status is not 1 get the
     * options dialog.
     */
    public boolean onItemLongClick(ShelfItem item)
    {
        logClick("bs_longPress_cover", "");
        if (editMode)
        {
            return true;
        }
        else
        {
            if (item.type == 4)
            {
                return true;
            }
            else if (item.type == 1)
            {
                showFolderDialog(item);
            }
            else if (item.type == 0)
            {
                BookshelfItem bookshelfItem = (BookshelfItem) item;
                if (bookshelfItem.status != 1)
                    showOptionsDialog(bookshelfItem);
            }
            return true;
        }
    }

    // ////////////////////////////////////////////////////////////////////
    // DOWNLOAD
    // ////////////////////////////////////////////////////////////////////
    private void registerDownloadReceiver()
    {
        // register download receiver
        IntentFilter filter = new IntentFilter("CLIENT_DOWNLOAD_BROADCASTcom.norvovik.client");
        activity.registerReceiver(downloadReceiver, filter);
    }

    // ////////////////////////////////////////////////////////////////////
    // VIEW UTILS
    // ////////////////////////////////////////////////////////////////////
    public void dismissLoading()
    {
        if (loadingDialog != null)
        {
            // An IllegalArgumentException from dismissing is ignored. In that case loadingDialog
            // keeps its old reference.
            try
            {
                loadingDialog.dismiss2();
                loadingDialog = null;
            }
            catch (IllegalArgumentException e)
            {

            }
        }

    }

    public void showLoading()
    {
        // Replaces any previous reference. The back key cannot cancel this dialog.
        loadingDialog = new LoadingDialog(activity, false);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    /**
     * Removes only the first pending record whose url matches. Records with a null url are never
     * removed.
     */
    final void removePendingDownload(DownloadData downloadData)
    {
        for (int i = 0; i < pendingDownloads.size(); ++i)
        {
            DownloadData data = (DownloadData) pendingDownloads.get(i);
            if (data.url != null && data.url.equals(downloadData.url))
            {
                pendingDownloads.remove(i);
                break;
            }
        }
    }

    // ////////////////////////////////////////////////////////////////////
    // DOWNLOAD
    // ////////////////////////////////////////////////////////////////////

    public void onDownloadUpdate(DownloadData downloadData)
    {
        // Updates are dropped for a null record, before the list exists, and while the delete
        // progress is showing.
        if (downloadData == null)
        {
            return;
        }

        if (items == null)
        {
            return;
        }
        if (BookshelfDeleteManager.isProgressShowing())
        {
            return;
        }

        // Only status-3 books are indexed, so updates for other books change nothing here and only
        // matter when their status is 3.
        BookshelfItem item = (BookshelfItem) itemsByBookId.get(downloadData.contentId);

        // A null chapterNum applies to any chapter. Otherwise the chapters must be equal; for
        // example, an update for chapter "12" is ignored when the item's chapterNum is "5".
        if (item != null && (downloadData.chapterNum == null || downloadData.chapterNum.equals(item.data.chapterNum)))
        {
            Logger.trace("watcher", "update download: " + item.data.downloadedSize);
            item.data.downloadedSize = downloadData.downloadedSize;
            item.data.totalSize = downloadData.totalSize;
            item.data.status = downloadData.status;
            item.data.url = downloadData.url;
            item.data.authorized = downloadData.authorized;
            item.data.fascicles = downloadData.fascicles;

            // Only the matching row is redrawn, rather than the whole list.
            adapter.refreshItem(item);
        }

        // An update whose status is 3 reloads the whole shelf, so the finished book leaves the
        // index and appears with its final state.
        if (downloadData.status == 3)
        {
            refreshData();
            notifyAdapter();
        }

    }

    private void showSyncDialog()
    {
        loadingDialog = new LoadingDialog(activity, false);
        // The callback listener receives this view so that cancelling the dialog can act on the
        // sync.
        loadingDialog.setCallback(new SyncCancelListener(this));
        loadingDialog.show();
    }



    private void openMemberPage()
    {
        Intent intent = new Intent(activity, CommonWebPage.class);
        intent.putExtra("URL", "http://wap.reader.example/rbc/p/huiyuan.jsp?vt=3");
        intent.putExtra("right_icon", CommonWebPage.TOP_TITLE_ID_BOOKSTORE);

        // With network, the member-page intent goes through the login manager with type 1. Without
        // network, login starts directly with the same intent.
        if(NetworkManager.getInstance().isNetworkAvailable())
        {
            LoginManager.getInstance(activity).handleIntentWithType(intent, 1);
        }
        else
        {
           LoginManager.getInstance(activity).startLogin(activity, intent);
        }
    }

    public boolean isEditMode()
    {
        return editMode;
    }

    // ////////////////////////////////////////////////////////////////////
    // SYNC TASK
    // ////////////////////////////////////////////////////////////////////
    public void startSync()
    {
        // Sync needs a valid session and an available network. Only the missing network produces a
        // toast.
        if (!LoginModel.hasValidSession())
            return;
        if (!NetworkManager.getInstance().isNetworkAvailable())
        {
            Toast.makeText(activity, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        showSyncDialog();
        // A new manager is created on each call and kept in syncTask so onDestroy can stop it.
        syncTask = new BookshelfSyncManager(activity);
        syncTask.startSync(2);
    }


    public void dismissSync()
    {
        // Only a showing dialog is dismissed. The sync reference is dropped without calling stop.
        if (loadingDialog != null && loadingDialog.isShowing())
        {
            loadingDialog.dismiss2();
            loadingDialog = null;
            syncTask = null;
        }
    }

    boolean isListAtTop(AbsListView view)
    {
        // True for an empty list, or when the first visible child's top edge is at 0.
        if (view.getChildCount() == 0 || view.getChildAt(0).getTop() == 0)
        {
            return true;
        }

        return false;
    }

    public void showBottomBar()
    {
        // Shows headerLayout (advert, recently-read block, divider and member entry), not the
        // bottom bar view.
        headerLayout.setVisibility(View.VISIBLE);
    }


    public void hideBottomBar()
    {
        // Collapses headerLayout, so the list header takes no space.
        headerLayout.setVisibility(View.GONE);
    }

    public void onDownloadFinished()
    {
        if (pendingDownloadBook != null)
        {
            // The finished status is saved through the store and then sent through
            // onDownloadUpdate, so the indexed item is patched as well.
            pendingDownloadBook.status = DownloadState.DOWNLOAD_FINISH.ordinal();
            BookshelfDbManager.getInstance(activity).updateBook(pendingDownloadBook);
            onDownloadUpdate(pendingDownloadBook);
        }
    }

    public void scrollTo(int position)
    {
        // Position 0 is the list header.
        listView.setSelection(position);
    }

    /**
     * Sums, in pixels, the title bar height, the advert's measured height when it is visible, the
     * recently-read block's margins and height plus 2 when it is visible, the member entry's
     * height and top margin when it is visible, the list divider height, and the configured title
     * offset.
     */
    public int getHeaderHeight()
    {
        int headerHeight = 0;
        int titleHeight = activity.getResources().getDimensionPixelSize(R.dimen.cm_title_bar_height);
        headerHeight += titleHeight;

        // The advert adds its measured height, which is 0 before the first layout pass.
        if (advertiseView != null && advertiseView.getVisibility() == View.VISIBLE)
        {
            headerHeight += advertiseView.getHeight();
        }

        if (recentlyReadBlock != null && recentlyReadBlock.getVisibility() == View.VISIBLE)
        {
            headerHeight += activity.getResources().getDimensionPixelSize(R.dimen.bookshelf_header_recently_read_block_margin_top);
            headerHeight += activity.getResources().getDimensionPixelSize(R.dimen.bookshelf_header_recently_read_block_height);
            headerHeight += activity.getResources().getDimensionPixelSize(R.dimen.bookshelf_header_recently_read_block_margin_bottom);
            headerHeight += 2;
        }

        if (memberEntry != null && memberEntry.getVisibility() == View.VISIBLE)
        {
            headerHeight += activity.getResources().getDimensionPixelSize(R.dimen.bookshelf_header_member_layout_height);
            headerHeight += activity.getResources().getDimensionPixelSize(R.dimen.bookshelf_header_member_layout_margin_top);
        }

        headerHeight += activity.getResources().getDimensionPixelSize(R.dimen.local_listview_dividerHeight);
        headerHeight += BookshelfConfig.getInstance().getTitleOffset();

        return headerHeight;
    }

    /**
     * Returns the on-screen y of the first visible list child plus the configured list offset.
     * With no child, or no list, the result is the offset alone.
     */
    public int getScrollOffset()
    {
        int y = 0;
        if (listView != null)
        {
            int[] firstChildPosition = new int[2];
            View child = listView.getChildAt(0);
            if (child != null)
            {
                child.getLocationOnScreen(firstChildPosition);
            }
            y = firstChildPosition[1];
        }

        y += BookshelfConfig.getInstance().getListOffset();
        return y;
    }
}
