/*
 * Shows a book's chapter list in a BlockListView with a download checkbox for each chapter, and
 * opens a chosen chapter in the reader. setChapterList stores the book's metadata, then flattens
 * the response into chapterItems: an optional latest-chapter section for book type "1", then a
 * title row and the chapters of each volume. It also counts the chapters not yet downloaded and
 * installs a new ChapterListAdapter2 with the item-click listener. Checkbox selections are kept in
 * checkedItems keyed by position; updateDownloadStatus and markDownloaded touch only rows
 * currently on screen, found through the chapter id stored as the status label's tag. openChapter
 * packs the stored metadata into an Intent for BookReader, or hands it to the hosting
 * ReaderCallback, so the context must be an Activity.
 */
package com.obletec.bplusc.reader.book.chapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obletec.bplusc.controls.BlockListView;
import com.obletec.bplusc.presenter.model.ChapterListRsp;
import com.obletec.bplusc.presenter.model.ChapterListRsp_ChapterInfo;
import com.obletec.bplusc.presenter.model.ChapterListRsp_LastestChapter;
import com.obletec.bplusc.presenter.model.ChapterListRsp_VolumnInfo;
import com.obletec.bplusc.reader.BookChapterList;
import com.obletec.bplusc.reader.ChapterListCallback;
import com.obletec.bplusc.reader.ReaderCallback;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.view.LoadingDialog;
import com.norvovik.client.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChapterListLayoutCommon extends LinearLayout {
    private BlockListView chapterListView;
    private TextView bottomPageText;
    private ChapterListRsp chapterListRsp;
    private ArrayList volumeList;
    private ChapterListAdapter2 adapter;
    /**
     * Chapters in volumeList whose isDownloaded() is false; written by countPendingChapters and
     * read through getPendingCount.
     */
    private int pendingChapterCount;

    String bookType;
    /**
     * Stays null until the first setChapterList call with a non-null response.
     */
    ArrayList chapterItems = null;
    String bookName;
    String contentId;
    String authorName;
    String bookStatus;

    String chapterId;

    String bookBlockId;

    String bigLogo;

    int textColor = Color.BLACK;

    Context context;

    /**
     * Checked download boxes keyed by position: checking stores true and unchecking deletes the
     * key, so a missing key means unchecked.
     */
    SparseBooleanArray checkedItems = new SparseBooleanArray();

    /**
     * Used only until initViews replaces it with the cover image width plus its horizontal margin.
     */
    int imageWidthOffset = 49;

    public boolean isEditMode = false;

    private boolean downloadFlag;
    ChapterListCallback callback;

    private boolean comeFromOffline = false;
    private int scrollPosition = 0;

    private String pageId;
    private String blockId;
    private String fascicleId = null;
    String latestChapterId;
    boolean isSerialized; // 判断是否是连载的
    int iconWidthOffset = 39;

    String pageTitle = null;
    private LoadingDialog loadingDialog = null;

    private AdapterView.OnItemClickListener itemClickListener = new ChapterItemSelectListener(this);

    //按钮的点击触发函数
    View.OnClickListener downloadClickListener = new ChapterDownloadClickListener(this);

    public ChapterListLayoutCommon(Context context) {
        super(context);
        this.context = context;
    }

    public ChapterListLayoutCommon(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ChapterListLayoutCommon(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        this.context = context;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        initViews();
    }

    
    /**获取 章节名称栏的宽度。*/
    final int getItemNameWidth() {
        int itemNameWidth = getWindowWidth() - imageWidthOffset;
        if (bookType != null && bookType.equalsIgnoreCase("5")) {
            int isDown = (int) context.getResources().getDimension(
                    R.dimen.multidownload_item_chaptername_marginleft);
            float paddingRight = 2.0F * context.getResources().getDimension(
                    R.dimen.chapterlistview_book_line_margin);
            itemNameWidth = (int) (itemNameWidth - isDown - paddingRight);
        }
        return itemNameWidth;

    }

    /**
     * Returns the right edge of the decor view's visible frame; the cast requires the context to
     * be an Activity.
     */
    private int getWindowWidth() {
        Rect rect = new Rect();
        ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.right;
    }

    /**
     * Runs from onFinishInflate and again on every setChapterList, so the views are looked up
     * again and a new LoadingDialog is built each time.
     */
    private void initViews() {
        bottomPageText = (TextView) findViewById(R.id.book_chapterlist_page_bottom);
        chapterListView = (BlockListView) findViewById(R.id.chapter_list_view);

        chapterListView.setDivider(null);
        chapterListView.setDividerHeight(0);
        chapterListView.setFocusable(false);
        chapterListView.setFastScrollEnabled(true);
        chapterListView.setSelector(new ColorDrawable(0));

        // 图片的宽度，加上x padding
        imageWidthOffset = (int) context.getResources().getDimension(R.dimen.bookabstratct_image_width)
                + (int) context.getResources().getDimension(R.dimen.BookAbstract_TEXT1_MarginX);

        iconWidthOffset = (int) context.getResources().getDimension(R.dimen.myspacereserve_block_item_iconnew_width)
                + (int) context.getResources().getDimension(R.dimen.BookAbstract_TEXT1_MarginX);

        // 初始化loadingdialog
        loadingDialog = new LoadingDialog(context, false);
        loadingDialog.setMessage(context.getString(R.string.boutique_reserve_progress_info));
        loadingDialog.setCancelable(true);

    }

   
    /**[点击选中章节]开始该章节的内容信息加载页面跳转*/
    public void openChapter(String pageTitle, String chapterName) {
        // Every extra comes from fields set earlier; the chapter opened is whatever the chapterId
        // field last held, not the chapterName argument.
        Intent intent = new Intent();
        if (context instanceof BookChapterList) {
            // BookReader reads every portal content type the chapter list screen is opened for.
            intent = new Intent(context, BookReader.class);
        } else {
            intent = new Intent();
        }
        intent.putExtra("CONTENT_ID_TAG", contentId);
        intent.putExtra("CHAPTER_ID_TAG", chapterId);
        intent.putExtra("BOOKNAME_TAG", bookName);
        intent.putExtra("DOWNLOAD_FLAG", downloadFlag);
        intent.putExtra("BIG_LOGO_TAG", bigLogo);
        intent.putExtra("COME_FROM_OFFLINE", comeFromOffline);
        intent.putExtra("PAGE_ID_TAG", pageId);
        intent.putExtra("BLOCK_ID_TAG", blockId);
        intent.putExtra("FASCICLE_ID_TAG", fascicleId);
        intent.putExtra("AUTHOR_NAME_TAG", authorName);

        // Outside the chapter list screen the intent has no target class: the reading host
        // refreshes first and then receives the intent through setPendingIntent.
        if (context instanceof BookChapterList) {
            context.startActivity(intent);
        } else {
            // 这种情况是正在阅读中
            ((ReaderCallback) context).onReaderRefresh();
            ((ReaderCallback) context).setPendingIntent(intent);
        }
    }

    public void setCallback(ChapterListCallback callback) {
        this.callback = callback;
    }

    /**
     * With a non-null response, bookType must not be null, since equalsIgnoreCase is called on it.
     * With a null response, only the metadata fields change.
     */
    public void setChapterList(ChapterListRsp chapterListRsp, String bookName, String contentId,
            boolean downloadFlag, String bookType, String bigLogo, boolean comeFromOffline,
            String pageId, String blockId, String pageTitle, boolean isSerialized, 
            String authorName,String bookStatus) {
        this.bookName = bookName;
        this.contentId = contentId;
        this.downloadFlag = downloadFlag;
        this.bookType = bookType;
        this.bigLogo = bigLogo;
        this.comeFromOffline = comeFromOffline;
        this.pageId = pageId;
        this.blockId = blockId;
        this.pageTitle = pageTitle;
        this.chapterListRsp = chapterListRsp;
        this.isSerialized = isSerialized;
        this.authorName = authorName;
        this.bookStatus= bookStatus;

        if (this.chapterListRsp != null) {
            if (chapterItems == null) {
                chapterItems = null;
            }

            if (chapterItems == null) {
                chapterItems = new ArrayList();
            }
            chapterItems.clear();
            volumeList = this.chapterListRsp.getVolumeList();

            // bookType 为 1 时把最新章节加进去
            if (this.bookType.equalsIgnoreCase("1")) {

                ChapterListRsp_LastestChapter latestChapter = this.chapterListRsp.getLatestChapter();
                if (latestChapter != null) {
                    String id = latestChapter.chapterId;
                    if (id != null && id.length() > 0) {
                        chapterItems.add(new ChapterListRsp_ChapterInfo(0, context
                                .getString(R.string.abstract_updatelatest)));
                        chapterItems.add(latestChapter);
                    }
                }

            }

            if (volumeList != null) {
                int size = volumeList.size();
                for (int i = 0; i < size; i++) {
                    ChapterListRsp_VolumnInfo volumnInfo = (ChapterListRsp_VolumnInfo) volumeList
                            .get(i);

                    String volumnTitle = volumnInfo.getVolumeName();
                    if (volumnTitle == null) {
                        volumnTitle = context.getString(R.string.abstract_contentlist);
                    }
                    // Each volume adds a title row built with 2, then all its chapters; a volume
                    // without a name falls back to the contents label.
                    chapterItems.add(new ChapterListRsp_ChapterInfo(2,
                            volumnTitle));
                    chapterItems.addAll(volumnInfo.getChapterList());
                }
            }

            initViews();

            // The count is recomputed on every setChapterList and leaves out header rows.
            countPendingChapters();

            // The adapter is always rebuilt over the new chapterItems and bound to the list again,
            // together with the item-click listener.
            if (this.adapter != null) {
                this.adapter = null;
            }
            if (this.adapter == null) {

                // 初始化adapter
                this.adapter = new ChapterListAdapter2(this, context, chapterItems, this.pageTitle);
                chapterListView.setAdapter(this.adapter);
                chapterListView
                        .setOnItemClickListener(this.itemClickListener);
            }

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only volumeList is walked, so the latest-chapter rows added for type "1" are not counted.
     * Example: volumes with 3 and 2 chapters, one of them downloaded, give 4.
     */
    private void countPendingChapters() {
        pendingChapterCount = 0;
        // Only chapter entries count; each must be a ChapterListRsp_ChapterInfo, or the cast throws.
        if (volumeList != null) {
            for (Object volume : volumeList) {
                for (Object item : ((ChapterListRsp_VolumnInfo) volume).getChapterList()) {
                    if (!((ChapterListRsp_ChapterInfo) item).isDownloaded()) {
                        pendingChapterCount++;
                    }
                }
            }
        }
    }

    public int getPendingCount() {
        return pendingChapterCount;
    }

    public void setBottomVisible(boolean isVisible) {
        if (bottomPageText != null) {
            bottomPageText.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isAtTop() {
        return isListAtTop(chapterListView);
    }

    /**
     * True when the list has no children, or when row 0 is first and fully visible; a first child
     * 120 px tall showing 80 px gives false.
     */
    private boolean isListAtTop(ListView listView) {
        boolean isAtTop = true;
        if (listView.getChildCount() > 0) {
            int firstVisiblePos = listView.getFirstVisiblePosition();
            Rect rect = new Rect();

            View firstVisibleChild = listView.getChildAt(0);
            firstVisibleChild.getGlobalVisibleRect(rect);

            if (firstVisiblePos != 0 || rect.bottom - rect.top < firstVisibleChild.getHeight()) {
                isAtTop = false;
            }
        }
        return isAtTop;
    }

    /**
     * Maps "textColor" and "freeIcon" to resource ids chosen by AppSettings.isNightMode(); callers
     * receive ids, not resolved colors or drawables.
     */
    final Map getThemeStyles() {
        Map themeStyles = new HashMap();
        if (AppSettings.isNightMode()) {
            themeStyles.put("textColor", R.color.booklist_title_click_night_color);
            themeStyles.put("freeIcon", R.drawable.cmcc_reader_icon_free_night);
        } else {
            themeStyles.put("textColor", R.color.booklist_title_click_color);
            themeStyles.put("freeIcon", R.drawable.cmcc_reader_icon_free);
        }
        return themeStyles;
    }

    public void refreshAdapter() {
        if (chapterListView != null && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setFascicleId(String fascicleId) {
        this.fascicleId = fascicleId;
    }

    /**
     * getView(i, null, null) builds a fresh row for each adapter position, and a position is
     * touched only when that row shows its checkbox. Checking records each such position and
     * unchecking removes it; notifyDataSetChanged then redraws the rows on screen.
     */
    public void selectAll(boolean isChecked) {
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                View view = adapter.getView(i, null, null);
                CheckBox checkbox_downloadStatus = (CheckBox) view
                        .findViewById(R.id.chapter_checkbox_download_status);
                if (checkbox_downloadStatus != null
                        && checkbox_downloadStatus.getVisibility() == View.VISIBLE) {
                    checkbox_downloadStatus.setChecked(isChecked);
                    if (isChecked) {
                        checkedItems.put(i, isChecked);
                    } else {
                        checkedItems.delete(i);
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only on-screen rows are matched, through the status label's tag equal to chapterId. A true
     * flag shows the downloaded label, hides the checkbox and marks matching entries in
     * chapterItems as downloaded, comparing ids without case. A false flag hides the label and
     * shows the checkbox again, leaving chapterItems unchanged.
     */
    public void updateDownloadStatus(String chapterId, boolean flag) {
        if (chapterListView != null) {

            for (int i = 0; i < chapterListView.getChildCount(); i++) {
                View chapterItem = chapterListView.getChildAt(i);
                if (chapterItem != null) {
                    TextView chapterStatus = (TextView) chapterItem
                            .findViewById(R.id.chpater_text_download_status);
                    if (chapterStatus != null && chapterId != null
                            && chapterId.equals(chapterStatus.getTag())) {
                        chapterStatus.setVisibility(flag ? View.VISIBLE : View.GONE);

                        // 修改ChapterItems里面的控件是否显示已下载。。会根据checkbox的显示隐藏而自动调的
                        if (flag) {
                            for (int j = 0; j < chapterItems.size(); j++) {
                                if (chapterId
                                        .equalsIgnoreCase(((ChapterListRsp_ChapterInfo) chapterItems
                                                .get(j)).getChapterId())) {
                                    ((ChapterListRsp_ChapterInfo) chapterItems.get(j))
                                            .setDownloaded(true);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }
                        CheckBox checkbox_downloadStatus = (CheckBox) chapterItem
                                .findViewById(R.id.chapter_checkbox_download_status);
                        if (checkbox_downloadStatus != null) {
                            checkbox_downloadStatus
                                    .setVisibility(flag ? View.GONE : View.VISIBLE);
                        }

                    }
                }
            }
        }
    }

    /**
     * Sets the matching on-screen row's checkbox and records its list position as the first
     * visible position plus the child index: with row 5 first on screen, the third child (index 2)
     * is stored as 7.
     */
    public void markDownloaded(String chapterId, boolean isChecked) {
        if (chapterListView != null) {
            for (int i = 0; i < chapterListView.getChildCount(); i++) {
                View chapterItem = chapterListView.getChildAt(i);
                TextView chapterStatus = (TextView) chapterItem
                        .findViewById(R.id.chpater_text_download_status);
                if (chapterStatus != null && chapterId != null
                        && chapterId.equals(chapterStatus.getTag())) {
                    CheckBox checkbox_downloadStatus = (CheckBox) chapterItem
                            .findViewById(R.id.chapter_checkbox_download_status);
                    if (checkbox_downloadStatus != null) {
                        checkbox_downloadStatus.setChecked(isChecked);
                        int firstItem = chapterListView.getFirstVisiblePosition();
                        if (isChecked) {
                            checkedItems.put(firstItem + i, isChecked);
                        } else {
                            checkedItems.delete(firstItem + i);
                        }
                    }
                }
            }
        }
    }


    public void setItemListener(ChapterItem chapterItem) {
    }

    public void notifyAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
    

    /**
     * 释放空间 
     */
    public void release() {

        context = null;

        if (chapterListView != null) {
            chapterListView.destroyDrawingCache();
            chapterListView.setAdapter(null);
            chapterListView = null;
        }

        bottomPageText = null;
        chapterListRsp = null;
        volumeList = null;
        chapterItems = null;
        adapter = null;

        checkedItems = null;

        callback = null;
        contentId = null;
        bookName = null;
        bookType = null;
        authorName = null;
        bookStatus = null;
       

        chapterId = null;

        bookBlockId = null;

        bigLogo = null;
        pageId = null;
        blockId = null;
        fascicleId = null;
        latestChapterId = null;
        pageTitle = null;

        if (loadingDialog != null) {
            loadingDialog.release();
            loadingDialog = null;
        }
        
        removeAllViews();
        setBackgroundDrawable(null);
    }

}
