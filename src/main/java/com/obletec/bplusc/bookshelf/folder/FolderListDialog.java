/*
 * Lets the user pick a folder for one bookshelf item or for a batch of them, and writes the choice
 * to the bookshelf database. Both constructors load every folder from BookshelfDbManager and
 * record the selected items; the single-item one also notes the item's current folder. onCreate
 * builds the window, sizes the list to its rows, wires the listeners, then posts a
 * ScrollViewAdjustTask. Tapping a folder row dismisses the dialog, shows a loading dialog and
 * starts a MoveFolderTask thread. applyFolder and sendRefreshBroadcast are package-visible helpers
 * that persist a move and broadcast a bookshelf refresh.
 */
package com.obletec.bplusc.bookshelf.folder;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obletec.bplusc.bookshelf.BookshelfDbManager;
import com.obletec.bplusc.bookshelf.BookshelfItem;
import com.obletec.bplusc.bookshelf.LocalImportDialog;
import com.obletec.bplusc.database.model.FolderInfo;
import com.obletec.bplusc.util.StringUtils;
import com.norvovik.client.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Folder list dialog
 *
 */
public class FolderListDialog extends Dialog implements AdapterView.OnItemClickListener
{
    // context
    Context                   context;
    /** loading progress dialog */
    LocalImportDialog         loadingDialog;
    // batch mode
    boolean                   batchMode;

    // folder list
    List folderItems = new ArrayList();

    // current folder id
    String                    currentFolderId;
    
    /**
     * Assigned in initLayout together with scrollView and handed that scroll view. Its height is
     * set by adjustListHeight from the sum of its rows.
     */
    private MyListView                   folderListView;

    /**
     * Selected items.
     */
    private List           selectedItems    = new ArrayList();

    /**
     * In folder view.
     */
    private boolean           inFolder;

    // holder
    FolderItemHolder          selectedHolder;
    
    /**
     * Folder content text
     */
    TextView                   contentText;

    // callback
    FolderCallback            callback;

    // handler
    Handler                   handler;

    /**
     * Scroll view
     */
    ScrollView               scrollView;
    
    /**
     * Constructor
     * 
     * @param context
     *            current context
     * @param item
     *            selected item
     * @param callback
     *            folder callback
     */
    public FolderListDialog(Context context, BookshelfItem item, FolderCallback callback)
    {
        super(context);
        this.context = context;
        this.batchMode = false;
        // In single mode the item goes into the field's own new list, so selectedItems holds
        // exactly one BookshelfItem, which removeFromFolder reads at index 0.
        this.selectedItems.add(item);
        // Folders are read from the database at construction, and onItemClick indexes this list by
        // row position.
        folderItems = BookshelfDbManager.getInstance(context).getFolders();
        currentFolderId = item.data.folderId;
        // An empty folderId counts as not being in a folder, which leaves inFolder false.
        inFolder = !StringUtils.isEmpty(currentFolderId);
        this.callback = callback;
    }

    /**
     * Constructor
     * 
     * @param context
     *            current context
     * @param items
     *            selected items
     * @param callback
     *            folder callback
     */
    public FolderListDialog(Context context, List items, FolderCallback callback)
    {
        super(context);
        this.context = context;
        this.batchMode = true;
        // The caller's list is kept as is, not copied, so later changes the caller makes to it
        // also change which items applyFolder moves.
        this.selectedItems = items;
        folderItems = BookshelfDbManager.getInstance(context).getFolders();
        // currentFolderId stays null in batch mode. onItemClick tests batchMode first, so it never
        // compares a folder id against that null.
        this.inFolder = false;
        this.callback = callback;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Dialog#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        init();

        // Posting defers the task until the view is attached and laid out. scrollView is only
        // assigned inside init, so this call must come after it.
        scrollView.post(new ScrollViewAdjustTask(this));
    }

    /**
     * Init
     */
    private void init()
    {
        setCanceledOnTouchOutside(true);
        initKeyListener();
        initLayout();
    }

    /**
     * Init key listener
     */
    private void initKeyListener()
    {
        setOnKeyListener(new ListKeyListener(this));
    }

    /**
     * Init layout
     */
    private void initLayout()
    {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        LinearLayout.LayoutParams paramsTop = new LinearLayout.LayoutParams(dm.widthPixels, LinearLayout.LayoutParams.WRAP_CONTENT);
        Window window = getWindow();
        // The window width is the exact screen width in pixels, the same width given to the
        // content params.
        window.setLayout(dm.widthPixels, LinearLayout.LayoutParams.WRAP_CONTENT);
        // background layout
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.folder_list_dialog, null);
        // Must precede setContentView on the following lines, or Android throws.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // 设置窗口背景透明
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        setContentView(layout, paramsTop);
        /** Set clickable */
        ( layout.findViewById(R.id.folder_content_text_layout)).setOnClickListener(folderClickListener);
        
        // 文件夹

        /** Layout title */
        TextView tvFileNum = (TextView) layout.findViewById(R.id.title);
        String folderString = context.getResources().getString(R.string.button_classify);
        tvFileNum.setText(folderString);

        contentText = (TextView) layout.findViewById(R.id.folder_content_text);
        // 设置图标
        Drawable folderSelectedDrawable = context.getResources().getDrawable(R.drawable.local_bookshelf_folder_selected);
        // Width buckets: half size up to 320 pixels, two thirds below 720, intrinsic size from 720
        // to 800, and one and a half times above 800.
        if (dm.widthPixels <= 320)
        {
            folderSelectedDrawable.setBounds(0, 0,
                    folderSelectedDrawable.getIntrinsicWidth() / 2,
                    folderSelectedDrawable.getIntrinsicHeight() / 2);
        }
        else if (dm.widthPixels < 720)
        {

            folderSelectedDrawable.setBounds(0, 0,
                    folderSelectedDrawable.getIntrinsicWidth() * 2 / 3,
                    folderSelectedDrawable.getIntrinsicHeight() * 2 / 3);
        }
        else if (dm.widthPixels > 800)
        {
            folderSelectedDrawable.setBounds(
                    0,
                    0,
                    folderSelectedDrawable.getIntrinsicWidth() * 3 / 2,
                    folderSelectedDrawable.getIntrinsicHeight() * 3 / 2);
        }
        else
        {
            folderSelectedDrawable.setBounds(0, 0, folderSelectedDrawable.getIntrinsicWidth(),
                    folderSelectedDrawable.getIntrinsicHeight());
        }
        // Checked after the buckets, so a width of exactly 1440 replaces the 3/2 bounds with
        // double size. For example, a 48x48 drawable becomes 96x96 instead of 72x72.
        if (dm.widthPixels == 1440)
        {
            folderSelectedDrawable.setBounds(
                    0,
                    0,
                    folderSelectedDrawable.getIntrinsicWidth() * 2,
                    folderSelectedDrawable.getIntrinsicHeight() * 2);
        }
        // setCompoundDrawables draws with the drawable's existing bounds, which is why setBounds
        // had to run above. The icon goes on the right of contentText.
        contentText.setCompoundDrawables(null, null, folderSelectedDrawable, null);
        //	图标结束
        scrollView = (ScrollView)layout.findViewById(R.id.folder_list_scrollview);
        folderListView = (MyListView) layout.findViewById(R.id.folder_list);
        folderListView.setScrollView(scrollView);
        FolderListAdapter folderListAdapter = new FolderListAdapter(this);
        // The adapter must be set before adjustListHeight runs, since that method measures rows
        // through getAdapter and does nothing when it is null.
        folderListView.setAdapter(folderListAdapter);
        /** Get views */
        adjustListHeight(folderListView);
        Button removeFolderButton = (Button) layout.findViewById(R.id.remove_folder);
        Button addFolderButton = (Button) layout.findViewById(R.id.add_folder);
        /** Set views */
        if (inFolder)
        {
            // The remove button is hidden in both branches. Only the in-folder case also makes
            // contentText itself clickable with the folder listener, in addition to its
            // surrounding layout.
            removeFolderButton.setVisibility(View.GONE);
            // 从一个文件夹添加到另一个
            contentText.setOnClickListener(folderClickListener);
        }
        else
        {
            removeFolderButton.setVisibility(View.GONE);
        }
        // Zero padding overrides any padding that comes from the layout or the button backgrounds.
        removeFolderButton.setPadding(0, 0, 0, 0);
        addFolderButton.setPadding(0, 0, 0, 0);
        /** close */
        RelativeLayout closeLayout = (RelativeLayout) layout.findViewById(R.id.close_layout);
        Button closeButton = (Button) layout.findViewById(R.id.close);
        closeButton.setPadding(0, 0, 0, 0);
        /** Set clickable */
        closeLayout.setOnClickListener(closeClickListener);
        addFolderButton.setOnClickListener(addClickListener);
        // Row taps are handled by this dialog's own onItemClick.
        folderListView.setOnItemClickListener(this);
    }
    
    /**
     * 调整ListView的高度.
     */
    public void adjustListHeight(MyListView listView)
    {
        // Sizes the list to show every row at once. Each row view is created fresh from the
        // adapter, measured with no size limit, and the heights are summed.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null)
        {
            int totalHeight = 0;
            for (int i = 0, len = listAdapter.getCount(); i < len; i++)
            { // listAdapter.getCount()返回数据项的数目
                View listItem = listAdapter.getView(i, null, listView);
                // UNSPECIFIED lets each row report its natural height, independent of the list's
                // current size.
                listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
            }

            // 列表的总高度，包括所有的列表项、列表分隔线
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Dividers sit only between rows, hence count - 1. For example, three 60-pixel rows
            // with a 2-pixel divider give 180 + 2 * 2 = 184.
            params.height = totalHeight
                    + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            listView.setLayoutParams(params);
        }
    }

    /**
     * On click listener
     */
    protected View.OnClickListener folderClickListener = new FolderTextClickListener(this);

    /**
     * Add click listener.
     */
    protected View.OnClickListener addClickListener = new AddFolderClickListener(this);

    /**
     * Close click listener
     */
    protected View.OnClickListener closeClickListener = new ListCloseClickListener(this);

    /**
     * Remove from folder
     */
    final void removeFromFolder()
    {
        // only for a single item
        if (!batchMode)
        {
            // Only single mode reaches here, where selectedItems holds just the constructor's
            // item; in batch mode the method does nothing.
            BookshelfItem item = (BookshelfItem) this.selectedItems.get(0);
            // An empty folderId is the not-in-folder state that the constructor tests with
            // isEmpty.
            item.data.folderId = "";
            BookshelfDbManager.getInstance(context).updateItem(item);
            // The refresh broadcast goes out only after the database write.
            sendRefreshBroadcast();
        }
    }

    /**
     * Create folder
     */
    final void showCreateFolderDialog()
    {
        // Passes the selected items list itself and the callback on to FolderNewDialog; this
        // dialog stays open.
        FolderNewDialog folderNew = new FolderNewDialog(context, this.selectedItems,
                1, callback);
        folderNew.show();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget. AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
        // position is used directly as an index into folderItems, so the adapter's rows must
        // follow that list's order.
        FolderInfo info = (FolderInfo) (folderItems.get(position));
        // In single mode, tapping the folder the item already sits in is ignored. Batch mode never
        // skips, since it has no current folder.
        if (!batchMode && info.id.equals(currentFolderId))
        {
            return;
        }
        // highlight selected
        highlightSelected(view);
        //关闭旧窗口
        this.dismiss();
        // apply selection
        moveToFolder(info);
        // finish
        if(null != callback){
            // onFinish is called as soon as the move thread has started, not after the move
            // completes.
            callback.onFinish();
        }
        
    }

    /**
     * Highlight selected
     *
     * @param view
     *            selected item view
     */
    private void highlightSelected(View view)
    {
        // The previously highlighted row, if any, is restored to black text with no icon before
        // the new row is marked.
        if(null != selectedHolder){
            selectedHolder.nameView.setTextColor(context.getResources()
                    .getColor(R.color.black));
            selectedHolder.iconView.setBackgroundDrawable(null);
            selectedHolder.iconView.setVisibility(View.GONE);
        }
        
        TextView nameView = (TextView) view.findViewById(R.id.name);
        ImageView iconView = (ImageView) view.findViewById(R.id.icon);
        nameView.setTextColor(context.getResources().getColor(R.color.black));
        /*new一个新的图标*/
        Drawable folderSelectedDrawable = context.getResources().getDrawable(R.drawable.local_bookshelf_folder_selected);
        // Clears the right-hand icon from contentText, so the selection mark moves from the folder
        // text to the tapped row's icon view.
        contentText.setCompoundDrawables(null, null, null, null);
        iconView.setBackgroundDrawable(folderSelectedDrawable);
        iconView.setVisibility(View.VISIBLE);
    }

    /**
     * Move to folder.
     *
     */
    private void moveToFolder(FolderInfo folderInfo)
    {
        // The handler is created before the thread starts, so it is in place before MoveFolderTask
        // runs.
        initHandler();
        // The loading dialog is created once and reused by later moves.
        if (loadingDialog == null)
        {
            loadingDialog = new LocalImportDialog(context);
        }
        loadingDialog.showTask(8);
        // The move runs on a new thread with no join, so this method returns at once while the
        // move is still in progress.
        Thread moveToFolderThread = new Thread(new MoveFolderTask(this, folderInfo));
        moveToFolderThread.start();
    }

    /**
     * Init handler
     */
    private void initHandler()
    {
        // Created only once; repeated moves reuse the same handler.
        if(null == handler){
            handler = new MoveFolderHandler(this);
        }

    }

    /**
     * Apply the target folder to the selected items.
     *
     * @param info
     *            target folderInfo
     */
    final void applyFolder(FolderInfo info)
    {
        // Each selected item gets the target folder id and its own database update. An empty list
        // writes no items but still updates the folder.
        for (Iterator it = this.selectedItems.iterator(); it.hasNext();)
        {
            BookshelfItem item = (BookshelfItem) it.next();
            item.data.folderId = info.id;
            BookshelfDbManager.getInstance(context).updateItem(item);
        }
        // After all items are written, the folder's updateTime is set to the current wall-clock
        // time in milliseconds and then saved.
        info.updateTime = System.currentTimeMillis();
        BookshelfDbManager.getInstance(context).updateFolder(info);
    }

    /**
     * Send refresh broadcast
     */
    final void sendRefreshBroadcast()
    {
        // Sent as an implicit broadcast through the dialog's context, reaching any receiver
        // registered for this action string.
        Intent intent = new Intent("refresh_bookshelf_broadcast");
        context.sendBroadcast(intent);
    }

}
