/*
 * Lets the user browse external storage for supported document files, or view the results of a
 * scan run by ScanTask, and add those files to or remove them from the bookshelf. Directory
 * listings built by loadDirectory and scan hits fed through appendScannedFile both land in
 * fileItems, which refreshList hands to the shared adapter. displayedItems tracks the list the
 * adapter shows, and row clicks and the bulk import and remove actions index into it. Import state
 * lives in importStatusMap, loaded from the bookshelf database in initData and changed by
 * markImported and unmarkImported. The static currentPath and scannedPaths outlive the activity,
 * so restoreScanResults can rebuild the last folder or scan when the screen is reopened.
 */
package com.obletec.bplusc.bookshelf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.util.AppConstants;
import com.obletec.bplusc.util.ErrorInfo;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.StringUtils;
import com.norvovik.client.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is also the click listener for list rows and for every bottom button, but onClick
 * acts only on the back button.
 */
public class LocalFileActivity extends CMActivity implements OnClickListener, OnItemClickListener{

    Context context;

    private TextView folderLabel;
    
    ImageView arrowImage;
    
    /**
     * 全部布局
     */
    private LinearLayout rootLayout;
    
    private ListView fileList;
    
    /**
     * 当前路径布局
     */
    RelativeLayout pathLayout;

    /**
     * 当前路径
     */
    private TextView pathText;

    /**
     * 扫描图标
     */
    private TextView scanButton;
    
    /**
     * 返回图标
     */
    private ImageView backButton;
    
    /**
     * 上一级目录图标
     */
    private TextView prevDirectoryButton;
    
    /**
     * 导入图标
     */
    TextView importAllButton;
    
    /**
     * 整理图标
     */
    TextView removeAllButton;
    
    /**
     * Read and cleared in onResume, which then starts the external office reader activity by
     * explicit class name.
     */
    boolean pendingOfficeOpen;
    
    /**
     * Assigned at the very end of onCreate, so it is still null while initData and initViews run.
     */
    LocalFileActivity self;
    
    FileStylePopupWindow loadingHelper;
    
    RelativeLayout folderLayout;
    
    RelativeLayout scanLayout;
    
    /**
     * 这个列表用于显示在文件管理样式界面
     */
    FileListAdapter fileAdapter;

    /**
     * 当前显示的目录内容或扫描结果
     */
    List fileItems;

    /**
     * 要显示的这条目录
     */
    File currentDir;
    
    /**
     * 保存的当前路径
     */
    private static String currentPath;
    
    /**
     * 扫描的进度条
     */
    ScanDialog scanProgressDialog;
    
    /**
     * A new task is stored here by each startScan call, and appendScannedFile cancels it through
     * this field once the list is full or scanning has been cleared.
     */
    ScanTask scanTask;

    /**
     * 正在扫描
     */
    boolean scanning = false;

    /**
     * 当前处于扫描后模式
     */
    boolean inScanMode = false;

    /**
     * sdcard可用
     */
    boolean sdcardAvailable = false;

    /**
     * 扫描中最多可以扫描的文件数
     */
    private final int maxListSize = 1000;

    /**
     * 当前列表中显示的所有有效条目
     */
    private List displayedItems = new ArrayList();
    
    /**
     * Created in initHelpers together with the scan progress dialog, and released in onDestroy.
     */
    LocalImportDialog storageHelper;

    /**
     * Maps a file path to a Boolean import flag and is filled from
     * BookshelfDbManager.getImportedBooks in initData. isImported treats a missing key and a false
     * value the same way.
     */
    private HashMap importStatusMap;

    /**
     * activity是否被销毁
     */
    boolean destroyed = false;

    /**
     * 防止重复点击
     */
    private static long lastClickTime = 0;
    
    /**
     * 扫描
     */
    private OnTouchListener scanTouchListener = new SelectAllTouchListener(this);
    
    /**
     * 上一层
     */
    private OnTouchListener prevDirTouchListener = new ScanTouchListener(this);
    
    /**
     * 全部导入
     */
    private OnTouchListener importAllTouchListener = new ImportAllTouchListener(this);
    
    /**
     * 整理
     */
    private OnTouchListener removeAllTouchListener = new RemoveAllTouchListener(this);
    
    /**
     * Cache for latest scanned paths. Used to show scan result when back to
     * this activity
     */
    static List scannedPaths = null;
    
    /**
     * 扫描完之后，列表对扫描结果进行排序
     */
    private Comparator scanResultComparator = new ScanResultComparator(this);

    /**
     * Sorts the raw listFiles array in loadDirectory before folders and files are split, so each
     * of the two groups keeps this order.
     */
    private Comparator fileComparator = new FileComparator(this);
    
    /**
     * Unlike the other comparators this field is package-visible, so classes in the same package
     * can reach it.
     */
    Comparator pathComparator = new PathComparator(this);
    
    OnClickListener clickListener = new ClickListener(this);
    
    private OnCancelListener cancelListener = new CancelListener(this);
    
    /**
     * media相关操作接收器
     */
    private BroadcastReceiver mediaReceiver = new SdCardReceiver(this);

    /**
     * office软件的各个状态
     */
    private BroadcastReceiver officeReceiver = new OfficeReceiver(this);
    
    /**
     * Set to null in onDestroy, so anything that posts to it late must check for null first.
     */
    Handler handler = new ImportStatusHandler(this);

    Runnable scanRunnable = new ScanRunnable(this);

    Runnable refreshRunnable = new RefreshRunnable(this);

    /**
     * Handed to the FileListAdapter constructor in initData, which ties the adapter's import
     * callbacks to this activity.
     */
    private FileImportHandler scanListener = new AdapterImportListener(this);

    /**
     * Static bridges that let the helper classes reach private members.
     */
    static void accessLoadDirectory(LocalFileActivity activity, File file) {
        activity.loadDirectory(file);
    }

    /**
     * Changes only the layout, labels and bulk-button visibility. It leaves fileItems,
     * displayedItems and scannedPaths untouched.
     */
    static void accessSetScanMode(LocalFileActivity activity, boolean scanMode) {
        activity.setScanMode(scanMode);
    }

    static boolean accessIsImported(LocalFileActivity activity, String path) {
        return activity.isImported(path);
    }

    /**
     * Scan results come in through here; appendScannedFile itself decides whether to keep a hit or
     * to stop the scan.
     */
    static void accessAppendScannedFile(LocalFileActivity activity, File file) {
        activity.appendScannedFile(file);
    }

    static void accessMarkImported(LocalFileActivity activity, String path) {
        activity.markImported(path);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, because Android rejects window
        // features once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.local_file);
        // initData must run before initViews: initViews reads currentDir, fileItems and
        // fileAdapter, and its loadDirectory and restoreScanResults calls use them.
        initData();
        initViews();
        // Both receivers registered here are unregistered at the start of onDestroy, so each
        // registration has a matching removal.
        registerMediaReceiver();
        registerOfficeReceiver();
        self = this;
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mediaReceiver);
        unregisterReceiver(officeReceiver);
        // Setting destroyed lets finishScan, importAllFiles and removeAllFiles stop before they
        // touch views that are released below.
        destroyed = true;
        // Nulling fileItems and fileAdapter makes appendScannedFile's null checks skip scan hits
        // that arrive after destruction.
        handler = null;
        fileList = null;
        pathText = null;
        scanButton = null;
        backButton = null;
        prevDirectoryButton = null;
        fileAdapter = null;
        fileItems = null;
        currentDir = null;
        scanProgressDialog = null;
        scanTask = null;
        scanProgressDialog = null;
        storageHelper = null;
        importStatusMap = null;
        scanListener = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The flag is cleared only after startActivity returns. If the launch throws, the flag
            // stays set and the launch is tried again on the next resume.
            if (pendingOfficeOpen) {
                Intent startReader = new Intent();
                startReader.setClassName("com.ophone.reader.office",
                        "com.ophone.reader.ui.office.OfficeReader");
                startReader.putExtra("STARTFROMMAINAPP", true);
                startActivity(startReader);
                pendingOfficeOpen = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化所有需要的参数
     */
    private void initData() {
        context = this;
        // Without mounted storage currentDir stays null, so the later loadDirectory(currentDir)
        // call does nothing and the list stays empty.
        if (!LocalFileUtil.isExternalStorageMounted()) {
            this.sdcardAvailable = false;
            Toast.makeText(context, getString(R.string.toast_no_sdcard), Toast.LENGTH_LONG).show();
        } else {
            this.sdcardAvailable = true;
            setRootDirectory();
        }

        fileItems = new ArrayList();
        // The adapter must exist before initViews, because loadDirectory and restoreScanResults
        // both call refreshList.
        fileAdapter = new FileListAdapter(context, scanListener);
        
        // The imported-book map is read only once. After that, changes made on this screen are
        // mirrored into it by markImported and unmarkImported instead of being read again from the
        // database.
        BookshelfDbManager dbMgr = BookshelfDbManager.getInstance(context);
        this.importStatusMap = dbMgr.getImportedBooks();
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        // 获取画面中各个组件
        folderLayout = (RelativeLayout) findViewById(R.id.button_folder_linearLayout);
        scanLayout = (RelativeLayout) findViewById(R.id.btn_scan_layout);
        folderLabel = (TextView) findViewById(R.id.button_folder);
        arrowImage = (ImageView) findViewById(R.id.local_file_arrow);
        folderLayout.setOnClickListener(new FolderClickListener(this));
        // The folder selector stays inert until a cached scan is restored further down.
        folderLayout.setClickable(false);
        rootLayout = (LinearLayout) findViewById(R.id.local_file_layout);
        rootLayout.setBackgroundColor(getResources().getColor(
                R.color.background_color_oct));
        fileList = (ListView) findViewById(R.id.local_file_list);
        // A transparent ColorDrawable replaces the default row highlight.
        fileList.setSelector(new ColorDrawable(0));
        pathLayout = (RelativeLayout) findViewById(R.id.path_layout);
        pathLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.local_file_click_bg));
        pathText = (TextView) findViewById(R.id.text_path);
        pathText.setTextColor(getResources().getColor(R.color.Unite_Gray_Text));
        backButton = (ImageView) findViewById(R.id.button_back);
        scanButton = (TextView) findViewById(R.id.button_scan);
        prevDirectoryButton = (TextView) findViewById(R.id.button_prev_directory);
        prevDirectoryButton.setTextColor(getResources().getColor(
                R.color.blue));
        prevDirectoryButton.setVisibility(View.GONE);
        importAllButton = (TextView) findViewById(R.id.button_import_all);
        removeAllButton = (TextView) findViewById(R.id.button_remove_all);
        final Drawable prevDirectoryArrow = getResources().getDrawable(R.drawable.prev_directory_arrow);
        // These colours apply only if the layout starts the buttons visible; updateButtons sets
        // the colour again whenever it shows one of them.
        if (importAllButton.getVisibility() == View.VISIBLE) {
        	importAllButton.setTextColor(getResources().getColor(R.color.blue));
        }
        if (removeAllButton.getVisibility() == View.VISIBLE) {
        	removeAllButton.setTextColor(getResources().getColor(R.color.blue));
        }
        final Drawable upArrow = getResources().getDrawable(R.drawable.local_file_style_up_arrow);
        // Both arrows are scaled by screen width: at most 320 px to one half, below 720 px to two
        // thirds, above 800 px to three halves, and from 720 to 800 px at natural size. Example: a
        // 480 px screen with a 30 px arrow gives 30 * 2 / 3 = 20 px, using integer division.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int widthPixels = metrics.widthPixels;
        if (widthPixels <= 320) {
        	if (prevDirectoryArrow != null) {
        		prevDirectoryArrow.setBounds(0, 0, prevDirectoryArrow.getIntrinsicWidth() / 2, prevDirectoryArrow.getIntrinsicHeight() / 2);
        	}
        	ViewGroup.LayoutParams arrowParams = arrowImage.getLayoutParams();
        	arrowParams.height = upArrow.getIntrinsicHeight() / 2;
        	arrowParams.width = upArrow.getIntrinsicWidth() / 2;
        	arrowImage.setLayoutParams(arrowParams);
        } else if (widthPixels < 720) {
        	if (prevDirectoryArrow != null) {
        		prevDirectoryArrow.setBounds(0, 0, prevDirectoryArrow.getIntrinsicWidth() * 2 / 3, prevDirectoryArrow.getIntrinsicHeight() * 2 / 3);
        	}
            ViewGroup.LayoutParams arrowParams = arrowImage.getLayoutParams();
            arrowParams.height = upArrow.getIntrinsicHeight() * 2 / 3;
            arrowParams.width = upArrow.getIntrinsicWidth() * 2 / 3;
            arrowImage.setLayoutParams(arrowParams);
        } else if (widthPixels > 800) {
            if (prevDirectoryArrow != null) {
                prevDirectoryArrow.setBounds(0, 0, prevDirectoryArrow.getIntrinsicWidth() * 3 / 2, prevDirectoryArrow.getIntrinsicHeight() * 3 / 2);
            }
        	ViewGroup.LayoutParams arrowParams = arrowImage.getLayoutParams();
        	arrowParams.height = upArrow.getIntrinsicHeight() * 3 / 2;
        	arrowParams.width = upArrow.getIntrinsicWidth() * 3 / 2;
        	arrowImage.setLayoutParams(arrowParams);
        } else {
        	if (prevDirectoryArrow != null) {
        		prevDirectoryArrow.setBounds(0, 0, prevDirectoryArrow.getIntrinsicWidth(), prevDirectoryArrow.getIntrinsicHeight());
        	}
        	ViewGroup.LayoutParams arrowParams = arrowImage.getLayoutParams();
        	arrowParams.height = upArrow.getIntrinsicHeight();
        	arrowParams.width = upArrow.getIntrinsicWidth();
        	arrowImage.setLayoutParams(arrowParams);
        }
		// setCompoundDrawables draws with the bounds set above. A drawable without bounds has
		// empty default bounds and would not show.
		prevDirectoryButton.setCompoundDrawables(prevDirectoryArrow, null, null, null);
        prevDirectoryButton.setTextColor(getResources().getColor(R.color.blue));
        // The scan cache is checked before any folder is loaded, so a restored scan takes priority
        // over a fresh listing.
        boolean scanCacheValid = restoreScanResults();
        if (!scanCacheValid) {
            arrowImage.setVisibility(View.GONE);
            // By this point currentDir is either the storage root or, when only currentPath was
            // cached, the folder the user last browsed.
            loadDirectory(currentDir);
            folderLayout.setClickable(false);
        } else {
        	arrowImage.setVisibility(View.VISIBLE);
            folderLayout.setClickable(true);
        }
        // 对组件添加监听
        fileList.setOnItemClickListener(this);
        backButton.setOnClickListener(this);
        scanButton.setOnClickListener(this);
        prevDirectoryButton.setOnClickListener(this);
        importAllButton.setOnClickListener(this);
        removeAllButton.setOnClickListener(this);
        // onClick handles only the back button, so these touch listeners are the only other
        // handlers the remaining buttons get.
        prevDirectoryButton.setOnTouchListener(prevDirTouchListener);
        importAllButton.setOnTouchListener(importAllTouchListener);
        removeAllButton.setOnTouchListener(removeAllTouchListener);
        scanButton.setOnTouchListener(scanTouchListener);
        initHelpers();
        
        setFolderLabel(context.getString(R.string.local_file_style_all));
    }

    /**
     * 初始化扫描进度对话框和导入对话框
     */
    private void initHelpers() {
        scanProgressDialog = new ScanDialog(context);
        storageHelper = new LocalImportDialog(context);
    }

    /**
     * 设置要显示的默认目录
     */
    final void setRootDirectory() {
        // getExternalStorageDirectory returns a path even when the storage is not mounted, so
        // callers check mounting first.
        currentDir = Environment.getExternalStorageDirectory();
    }

    /**
     * 如果上次扫描的结果还未清，直接显示扫描的结果
     * 
     * @return 如果扫描结果存在并有效，返回true 否则，返回false
     */
    final boolean restoreScanResults() {
        // There are three outcomes. If the cached folder is gone, the method resets to the root,
        // leaves scan mode, drops the scan cache and returns false. If a scan cache exists, it
        // rebuilds the scan and returns true. If only a folder is cached, it points currentDir at
        // that folder and returns false.
        boolean valid = false;
        
        // check if cache is valid
        if (LocalFileUtil.isExternalStorageMounted() && !StringUtils.isEmpty(currentPath)) {
            File f = new File(currentPath);
            // reset if f does not exist
            if (f == null || !f.exists()) {
                setRootDirectory();
                setScanMode(false);
                scannedPaths = null;
            } else if (scannedPaths != null) {
                // During initViews folderLayout is not yet clickable, so this branch rebuilds the
                // full scan view. Once it is clickable, the else branch shows displayedItems again
                // and refills fileItems without calling refreshList.
                if (!folderLayout.isClickable()) {
                    fileItems.clear();
                    int pathsNum = scannedPaths.size();
                    for (int i = 0; i < pathsNum; i++) {
                        File curFile = new File((String) scannedPaths.get(i));
                        // Files deleted since the scan are skipped, so the count shown can be
                        // lower than scannedPaths.size(); scannedPaths itself is not pruned.
                        if (curFile.exists()) {
                            fileItems.add(new FileItem(curFile));
                            displayedItems = fileItems;
                        }
                    }
                    this.inScanMode = true;
                    LayoutParams scanLayoutParams = new LayoutParams(
                            (int) context.getResources().getDimension(R.dimen.local_file_button_scan_file_width),
                            LayoutParams.FILL_PARENT);
                    scanLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    scanLayout.setLayoutParams(scanLayoutParams);
                    scanButton.setText(getResources().getString(R.string.btn_folder_text));
                    // This property selects the legacy merge sort on runtimes that honour it;
                    // there, TimSort would otherwise throw on a comparator that breaks the sort
                    // contract.
                    System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                    Collections.sort(fileItems, scanResultComparator);
                    // The text is prefix resource + count + suffix resource; for example, 12
                    // restored files put 12 between the two strings.
                    String pathTextstr = this.formatCountText(getString(R.string.toast_scan_result_3),
                            fileItems.size(), getString(R.string.toast_scan_result_4));
                    pathText.setText(pathTextstr);
                    pathText.setTextColor(getResources().getColor(R.color.Unite_Gray_High));
                    // currentDir keeps pointing at the last browsed folder even while the list
                    // shows scan results.
                    currentDir = new File(currentPath);
                    updateButtons();
                    refreshList();
                } else {
                    showDisplayedItems();
                    fileItems.clear();
                    int pathsNum = scannedPaths.size();
                    for (int i = 0; i < pathsNum; i++) {
                        File curFile = new File((String) scannedPaths.get(i));
                        if (curFile.exists()) {
                            fileItems.add(new FileItem(curFile));
                        }
                    }
                }
                valid = true;
            } else {
                currentDir = new File(currentPath);
            }
        }
        return valid;
    }
    
    /**
     * True only for a file that has no parent, such as "/"; a null argument returns false.
     */
    private boolean isRootDirectory(File file) {
        return file != null && file.getParentFile() == null;
    }

    /**
     * 设置扫描模块的布局，对各个按钮设置参数
     * 
     * @param scanMode true为扫描模式，false位一般模式
     */
    private void setScanMode(boolean scanMode) {
        // Scan mode hides the parent-folder button and gives the scan area its scan-file width.
        // Normal mode uses the other width dimension and hides both bulk buttons, which
        // updateButtons shows only while a scan cache exists.
        if (scanMode) { // 为扫描模式
            prevDirectoryButton.setVisibility(View.GONE);
            LayoutParams scanLayoutParams = new LayoutParams(
                    (int) context.getResources().getDimension(R.dimen.local_file_button_scan_file_width),
                    LayoutParams.FILL_PARENT);
            scanLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            scanLayout.setLayoutParams(scanLayoutParams);
            scanButton.setText(getResources().getString(R.string.btn_folder_text));
            pathText.setTextColor(getResources().getColor(R.color.Unite_Gray_Light));
            if (currentDir != null) {
                pathText.setText(currentDir.getAbsolutePath());
            }
        } else { // 非扫描模式
            if (currentDir != null) {
                pathText.setText(currentDir.getAbsolutePath());
            }
            pathText.setTextColor(getResources().getColor(R.color.Unite_Gray_Light));
            LayoutParams scanLayoutParams = new LayoutParams(
                    (int) context.getResources().getDimension(R.dimen.local_file_button_scan__width),
                    LayoutParams.FILL_PARENT);
            scanLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            scanLayout.setLayoutParams(scanLayoutParams);
            scanButton.setText(getResources().getString(R.string.btn_scan_text));
            importAllButton.setVisibility(View.GONE);
            removeAllButton.setVisibility(View.GONE);
        }
    }

    /**
     * 为一般模块显示当前路径
     */
    private void updatePathDisplay() {
        if (currentDir != null) {
            pathText.setText(currentDir.getAbsolutePath());
            pathText.setTextColor(getResources().getColor(R.color.Unite_Gray_Light));
            File parent = currentDir.getParentFile();
            // The button hides when the parent of currentDir is the root. Example: /mnt/sdcard
            // shows it because its parent /mnt has a parent, but at /mnt the parent is "/" and the
            // button hides, so browsing stops at a first-level folder.
            if (isRootDirectory(parent)) {
                prevDirectoryButton.setVisibility(View.GONE); // 到了顶层目录
            } else {
                prevDirectoryButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 列表显示扫描结果或指定的目录
     */
    final void refreshList() {
        // Setting the adapter again, instead of only notifying it, rebinds every row.
        // displayedItems is not changed here, so callers keep it aligned themselves.
        fileAdapter.setFileItems(fileItems);
        fileList.setAdapter(fileAdapter);
    }

    /**
     * Unlike refreshList, this also points displayedItems at the new list, which keeps onItemClick
     * and the bulk actions indexed against the rows actually shown.
     */
    public void setFileItems(List fileItems) {
        displayedItems = fileItems;
        fileAdapter.setFileItems(fileItems);
        fileList.setAdapter(fileAdapter);
    }

    /**
     * Plain concatenation with no separator added: "A" + 5 + "B" gives "A5B".
     */
    private String formatCountText(String begin, int count, String end) {
        return begin + count + end;
    }

    /**
     * 用于普通模式下显示指定目录下的文档
     * 
     * @param dir 指定的目录
     */
    private void loadDirectory(File dir) {
        // A null dir is ignored completely, leaving the list, path text and currentPath as they
        // were.
        if (dir != null) {
            fileItems.clear();
            currentDir = dir;
            // Storing the path statically lets the next instance reopen this folder through
            // restoreScanResults.
            currentPath = currentDir.getAbsolutePath();
            File[] fileArray = dir.listFiles();
            // listFiles returns null for an unreadable folder or an I/O error; the list is then
            // shown empty.
            if (fileArray != null) {
                System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                Arrays.sort(fileArray, fileComparator);
                // 先加入所有子目录
                for (File tempFile : fileArray) { 
                    if (tempFile.isDirectory()) {
                        fileItems.add(new FileItem(tempFile));
                        displayedItems = fileItems;
                    }
                }
                // 将可以显示的文件放入列表显示
                for (File tempFile : fileArray) {
                    if (!tempFile.isDirectory()
                            && LocalFileUtil.isSupportedFile(tempFile)) {
                        fileItems.add(new FileItem(tempFile));
                        displayedItems = fileItems;
                    }
                }
            }
            updatePathDisplay();
            refreshList();
        }
    }

    /**
     * 调转到父目录
     */
    final void goToParentDirectory() {
        if (currentDir != null) {
            File parent = currentDir.getParentFile();
            // At "/" itself the parent is null, isRootDirectory returns false, and
            // loadDirectory(null) does nothing.
            if (!isRootDirectory(parent)) {
                loadDirectory(parent);
            }
        }
    }

    /**
     * 开始扫描，使用AsyncTask
     */
    final void startScan() {
        // Each scan gets a fresh task, which is stored in scanTask so appendScannedFile can cancel
        // it.
        scanTask = new ScanTask(this);
        scanTask.execute(new File[] {null, null, null});
    }
    
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // A click within 1000 ms of the last accepted click is ignored. lastClickTime is static,
        // so this window carries over between instances.
        if (System.currentTimeMillis() - lastClickTime > 1000) {
            lastClickTime = System.currentTimeMillis();
            // position indexes displayedItems, which must therefore be the list the adapter is
            // showing.
            String itemPath = ((FileItem) displayedItems.get(position)).getPath();
            String fileExtension = ((FileItem) displayedItems.get(position)).getExtension();
            File clickedFile = new File(itemPath);
            if (clickedFile == null || !clickedFile.canRead() || !clickedFile.exists()) {
                Toast.makeText(context, getString(R.string.toast_file_exception),
                        Toast.LENGTH_SHORT).show();
            } else{
                if (clickedFile.isDirectory()) {
                    loadDirectory(clickedFile);
                } else {
                    if ("pdf".equals(fileExtension)) {
                        LocalFileUtil.showPluginDialog(context, itemPath, 0);
                    } else if (fileExtension.equals("doc") || fileExtension.equals("docx")  
                    		|| fileExtension.equals("xls") || fileExtension.equals("xlsx")
                    		|| fileExtension.equals("ppt") || fileExtension.equals("pptx")) {
                    	LocalFileUtil.openOfficeFile(context, itemPath, 0);
                    } else {
                        // Only the built-in reader path records these timing and tracking events.
                        onKVEventStart("time_impLocalFileRea", "tilf_impLocalFileRea");
                        startTrackOnEvent("bs_imp_readLocFile", "");
                        Intent intent = new Intent(context, LocalBookReader.class);
                        intent.putExtra(LocalBookReader.EXTRA_FROM, LocalBookReader.ACTION_LOCAL_FILE_IMPORT);
                        intent.putExtra(LocalBookReader.EXTRA_FILE_PATH, itemPath);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        context.startActivity(intent);
                    }
                    // Opening a file also imports it. The row swaps its import label for remove at
                    // once, and the path is marked whatever saveToBookshelf returns;
                    // importAllFiles, by contrast, marks a file only on success.
                    if (!isImported(itemPath)) { //如果单个文件没有被导入过
                        ViewHolder viewHolder = (ViewHolder) view.getTag();
                        viewHolder.importText.setVisibility(View.GONE);
                        viewHolder.removeText.setVisibility(View.VISIBLE);
                        /**导入书籍*/
                        LocalFileUtil.saveToBookshelf(clickedFile, context);
                        markImported(LocalFileUtil.getFilePath(clickedFile));
                        updateButtons();
                    }
                }
            }
        }        
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled here; clicks on the other registered buttons match no
        // case.
        switch (v.getId()) {
        case R.id.button_back:
            finish();
            break;
        }
    }

    /**
     * 将扫描出的文件添加到列表，并更新进度对话框中的显示
     */
    private void appendScannedFile(File foundFile) {
        // Adds a hit only while scanning is true and the list holds fewer than maxListSize items.
        // Example: once 1000 items are listed, the next hit fails size < 1000, so scanning is set
        // false, the task is cancelled, and that hit is not added.
        if (fileItems != null) {
            int size = fileItems.size();
            if (size < maxListSize && scanning) {
                // scannedPaths must be set before the scan starts; otherwise each hit is dropped
                // without being listed.
                if (foundFile != null && fileAdapter != null && scannedPaths != null) {
                    fileItems.add(new FileItem(foundFile));
                    displayedItems = fileItems;
                    fileAdapter.notifyDataSetChanged();
                    scannedPaths.add(LocalFileUtil.getFilePath(foundFile));
                    scanProgressDialog.showScanResult(fileItems.size(),
                            LocalFileUtil.getFileNameWithoutExtension(foundFile));
                }
            } else {
                scanning = false;
                scanTask.cancel(true);
            }
        }
    }

    /**
     * 扫描完成后进行一些操作
     */
    final void finishScan() {
        // Skipped after onDestroy, because the views and the dialog have been released by then.
        if (!destroyed) {
            String pathTextstr = this.formatCountText(getString(R.string.toast_scan_result_3),
                    fileItems.size(), getString(R.string.toast_scan_result_4));
            pathText.setText(pathTextstr);
            pathText.setTextColor(getResources().getColor(R.color.Unite_Gray_High));
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
            // Sorting happens once, at the end, so rows appear in discovery order while the scan
            // runs.
            Collections.sort(fileItems, scanResultComparator);
            // updateButtons runs after the sort and before refreshList, so the bulk buttons match
            // the final list.
            updateButtons();
            refreshList();
            scanProgressDialog.dismiss();
        }
    }

    /**
     * Reuses the adapter already set on the ListView, so notifying it is enough here, unlike
     * refreshList.
     */
    private void showDisplayedItems() {
        fileAdapter.setFileItems(displayedItems);
        fileAdapter.notifyDataSetChanged();
    }
    
    private void registerMediaReceiver() {
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter2.addAction(Intent.ACTION_MEDIA_EJECT);
        filter2.addAction(Intent.ACTION_MEDIA_SHARED);
        // Media broadcasts carry the mount point as a file: URI, so without this scheme the filter
        // would match none of them.
        filter2.addDataScheme("file");
        registerReceiver(mediaReceiver, filter2);
    }
    
    private void registerOfficeReceiver() {
    	IntentFilter filter = new IntentFilter();
        // A plain action with no data scheme, so any broadcast with this action reaches
        // officeReceiver.
        filter.addAction("office_onPause");
        registerReceiver(officeReceiver, filter);
    }

    /**
     * 一键导入：将列表所有规定格式的文件加入到书架
     */
    final void importAllFiles() {
        // Walks displayedItems and imports each supported file not yet imported, marking it only
        // when saveToBookshelf reports success. If the activity is destroyed the loop returns
        // early. Any exception ends the loop and is reported with code base + 6; files imported
        // before it stay imported.
        try {
            int size = displayedItems.size();
            for (int i = 0; i < size; i++) {
                if (destroyed) {
                    return;
                }
                
                // sdcardAvailable is set once in initData. Without storage every item is skipped,
                // although the loop still runs to the end.
                if (sdcardAvailable) {
                    String itemPath = ((FileItem) displayedItems.get(i)).getPath();
                    String fileExtension = ((FileItem) displayedItems.get(i)).getExtension();
                    if (!isImported(itemPath) && LocalFileUtil.isSupportedExtension(fileExtension)) {
                        boolean isSuccess = LocalFileUtil.saveToBookshelf(new File(itemPath), context);
                        if (isSuccess) {
                            markImported(((FileItem) displayedItems.get(i)).getPath());
                        }
                    }
                }
            }
        } catch (Exception e) {
        	e.printStackTrace();
            String errorCode = AppConstants.ERROR_CODE_PREFIX + (AppConstants.ERROR_CODE_BASE + 6);
            ErrorReporter.getInstance().report(this.context,
                    new ErrorInfo("System", errorCode, null), null, e);
        }
    }

    /**
     * 一键整理：将列表中已经导入的文件移除书架
     */
    final void removeAllFiles() {
        // Mirrors importAllFiles: each supported file already imported is removed, and its mark is
        // dropped only on success. An exception is reported with code base + 7.
        try {
            int size = displayedItems.size();
            for (int i = 0; i < size; i++) {
                if (destroyed) {
                    return;
                }
                
                if (sdcardAvailable) {
                    String itemPath = ((FileItem) displayedItems.get(i)).getPath();
                    String fileExtension = ((FileItem) displayedItems.get(i)).getExtension();
                    if (isImported(itemPath) && LocalFileUtil.isSupportedExtension(fileExtension)) {
                        boolean isSuccess = LocalFileUtil.removeFromBookshelf(new File(itemPath), context);
                        if (isSuccess) {
                            unmarkImported(((FileItem) displayedItems.get(i)).getPath());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            String errorCode = AppConstants.ERROR_CODE_PREFIX + (AppConstants.ERROR_CODE_BASE + 7);
            ErrorReporter.getInstance().report(this.context,
                    new ErrorInfo("System", errorCode, null), null, e);
        }
    }

    /**
     * 该图书是否已导入
     */
    private boolean isImported(String path) {
        // A path counts as imported only if its key is present and mapped to true.
        HashMap importedBook = importStatusMap;
        return importedBook != null && importedBook.containsKey(path)
                && (Boolean) importedBook.get(path);
    }

    /**
     * 记录该图书已被导入
     */
    private void markImported(String path) {
        HashMap importedBook = importStatusMap;
        if (importedBook == null) {
            importedBook = new HashMap();
        }
        importedBook.put(path, true);
    }

    /**
     * 记录该图书未被导入
     */
    final void unmarkImported(String path) {
        // The key is removed rather than set to false; isImported reads both cases the same way.
        HashMap importedBook = importStatusMap;
        if (importedBook != null && importedBook.containsKey(path)) {
            importedBook.remove(path);
        }
    }

    /**
     * 遍历目录表，自动切换 一键导入和一键整理
     */
    public void updateButtons() {
        // Runs only while a scan cache exists; in plain browsing the buttons keep the state
        // setScanMode gave them. A single supported file that is not yet imported shows Import
        // all. Otherwise a non-empty list shows Remove all, even when it holds only folders. An
        // empty list hides both buttons.
        if (scannedPaths != null) {
            boolean canImportAll = false;
            if (displayedItems != null && displayedItems.size() > 0) {
                int size = displayedItems.size();
                for (int i = 0; i < size; i++) {
                    String itemPath = ((FileItem) displayedItems.get(i)).getPath();
                    String fileExtension = ((FileItem) displayedItems.get(i)).getExtension();
                    if (!isImported(itemPath) && LocalFileUtil.isSupportedExtension(fileExtension)) {
                        canImportAll = true;
                        break;
                    }
                }
                if (canImportAll) {
                    importAllButton.setVisibility(View.VISIBLE);
                    importAllButton.setTextColor(getResources().getColor(R.color.blue));
                    removeAllButton.setVisibility(View.GONE);
                } else {
                    importAllButton.setVisibility(View.GONE);
                    removeAllButton.setVisibility(View.VISIBLE);
                    removeAllButton.setTextColor(getResources().getColor(R.color.blue));
                }
            } else {
                importAllButton.setVisibility(View.GONE);
                removeAllButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 清除扫描的缓存
     */
    public static void clearScanCache() {
        // Resetting currentPath as well means the next restoreScanResults finds neither cache, so
        // the screen starts at the storage root.
        if (scannedPaths != null) {
            scannedPaths.clear();
            scannedPaths = null;
        }
        currentPath = null;
    }
    
    /**
     * Shows the running count during a scan; for example, 37 puts 37 between the two resource
     * strings. The text colour is left as it is.
     */
    public void updateScanCount(int scanCount) {
        String temp = formatCountText(
                getString(R.string.toast_scan_result_3), scanCount,
                                getString(R.string.toast_scan_result_4));
        pathText.setText(temp);
    }
    
    public void showOfficeLabel() {
		folderLabel.setText(context
				.getString(R.string.local_file_style_office));
    }
    
    public void setFolderLabel(String text) {
		folderLabel.setText(text);
    }
}
