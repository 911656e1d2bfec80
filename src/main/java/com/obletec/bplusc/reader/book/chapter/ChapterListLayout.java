/*
 * Shows a book's chapter list as a flat XListView whose rows are a title entry for each volume
 * followed by that volume's chapters, and passes the list's load-more gesture on to a
 * ChapterLoadCallback for paging. setChapterList rebuilds chapterItems from a ChapterListRsp and
 * turns load-more on. XListView then calls onLoadMore2 when the footer is pulled, and that asks
 * the callback for the next page, or else the previous one. The host reports the result back
 * through setFooterState. initViews runs from onFinishInflate, so the inflated layout must contain
 * both the list and the bottom text view, and release drops every reference and should be the last
 * call.
 */
package com.obletec.bplusc.reader.book.chapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obletec.bplusc.presenter.model.ChapterListRsp;
import com.obletec.bplusc.presenter.model.ChapterListRsp_VolumnInfo;
import com.obletec.bplusc.reader.ChapterEntry;
import com.obletec.bplusc.reader.ChapterLoadCallback;
import com.obletec.bplusc.util.Logger;
import com.norvovik.client.R;

import java.util.ArrayList;
import java.util.List;

public class ChapterListLayout extends LinearLayout implements LoadMoreListener {
    private XListView chapterListView;
    private TextView bottomPageText;
    private ChapterListRsp chapterListRsp;
    private ArrayList volumeList;
    private ChapterListAdapter adapter;
    String contentId;
    String authorName;

    /**
     * Mixed rows: the title entries built in setChapterList plus the chapter items each volume
     * supplies; locateChapter casts every element to ChapterEntry.
     */
    List chapterItems = new ArrayList();
    String chapterId;

    String bookName;

    String bigLogo;

    String selectedChapterName;

    private Handler handler;

    ChapterLoadCallback loadMoreListener;

    LayoutInflater layoutInflater;

    int textColor = Color.BLACK;

    int highlightColor = Color.BLUE;

    /**
     * Set by setChapterList; chooses which hint setFooterState(3) shows.
     */
    private boolean isComplete = false;

    /**
     * Paging flags from the last setChapterList; onLoadMore2 checks the next page before the
     * previous one.
     */
    private boolean hasNextPage = false;

    private boolean hasPrevPage = false;

    /** 点击章节(进入章节内容页) */
    OnClickListener itemClickListener = new ChapterItemClickListener(this);

    Context context;

    public ChapterListLayout(Context context) {
        super(context);
        this.context = context;
    }

    public ChapterListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ChapterListLayout(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        this.context = context;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * Load-more starts off and is turned on only once a chapter list arrives in setChapterList.
     * Pull-to-refresh stays off, so XListView's touch handling never grows or releases the header,
     * and the transparent selector removes the pressed-row highlight.
     */
    private void initViews() {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        handler = new Handler();
        bottomPageText = (TextView) findViewById(R.id.book_chapterlist_page_bottom);
        chapterListView = (XListView) findViewById(R.id.chapter_list_view);

        chapterListView.setLoadMoreEnabled(false);
        chapterListView.setPullRefreshEnabled(false);
        // Registering this makes XListView call onLoadMore2 when the footer is released past half
        // its height.
        chapterListView.setRefreshListener(this);
        chapterListView.setDivider(null);
        chapterListView.setDividerHeight(0);
        chapterListView.setFastScrollEnabled(true);

        chapterListView.setSelector(new ColorDrawable(0));
        adapter = new ChapterListAdapter(this);
        chapterListView.setAdapter(adapter);
    }

    /**
     * State 3 is the only value that picks a hint: the complete hint when isComplete is set,
     * otherwise the no-more hint. Any other state passes null, which makes XListView clear its
     * loading flag and animate the footer closed instead of showing text.
     */
    public void setFooterState(int state) {
        switch (state) {
            case 3:
                if (isComplete) {
                    // 加载完毕
                    chapterListView.finishLoadMore(context.getResources().getString(
                            R.string.xlistview_footer_hint_complete));
                } else {
                    chapterListView.finishLoadMore(context.getResources().getString(
                            R.string.xlistview_footer_hint_no_more));
                }
                break;
            default:
                chapterListView.finishLoadMore(null);
                break;
        }
    }

    @Override
    public void onRefresh() {
        if (chapterListView != null) {

        }
    }

    @Override
    public void onHeaderReset() {

    }

    @Override
    public void onLoadMore2() {
        Logger.d("", "zxc onLoadMore()");
        if (loadMoreListener != null) {
            // 下一页
            if (hasNextPage) {
                loadMoreListener.loadNextPage();
            }
            // 上一页
            else if (hasPrevPage) {
                loadMoreListener.loadPreviousPage();
            } else {
                chapterListView.finishLoadMore(context.getResources().getString(
                        R.string.xlistview_footer_hint_complete));
            }
        }
    }

    /**
     * Replaces rather than appends: chapterItems is cleared and rebuilt. For volume A with 3
     * chapters and volume B with 2, the list becomes A-title, 3 chapters, B-title, 2 chapters, 7
     * rows in all. A null response updates only the four flags.
     */
    public void setChapterList(ChapterListRsp chapterListRsp, boolean nextFlag, boolean isComplete,
            boolean prevFlag) {
        this.chapterListRsp = chapterListRsp;
        this.isComplete = isComplete;
        hasNextPage = nextFlag;
        hasPrevPage = prevFlag;
        if (this.chapterListRsp != null) {
            if (chapterItems == null) {
                chapterItems = new ArrayList();
            }
            chapterItems.clear();
            volumeList = this.chapterListRsp.getVolumeList();

            if (volumeList != null) {
                int size = volumeList.size();
                for (int i = 0; i < size; i++) {
                    ChapterListRsp_VolumnInfo volumnInfo = (ChapterListRsp_VolumnInfo) volumeList
                            .get(i);

                    String volumnTitle = volumnInfo.getVolumeName();
                    if (volumnTitle == null) {
                        // A volume without a name still gets a title row, using the generic
                        // contents label.
                        volumnTitle = context.getString(R.string.abstract_contentlist);
                    }
                    chapterItems.add(new ChapterEntry(2, volumnTitle));
                    chapterItems.addAll(volumnInfo.getChapterList());
                }
            }

            adapter.notifyDataSetChanged();

            // Enabling load-more also resets XListView's loading flag and footer state; hideFooter
            // then keeps the footer at zero height until the user pulls it.
            if (!chapterListView.isLoadMoreEnabled()) {
                chapterListView.setLoadMoreEnabled(true);
            }
            chapterListView.hideFooter();

        }

    }

    public void setBottomVisible(boolean isVisible) {
        if (bottomPageText != null) {
            bottomPageText.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    public void setBookInfo(String contentType, String contentId, String bigLogo, String authorName,
            String bookName) {

        this.contentId = contentId;
        this.bookName = bookName;
        this.bigLogo = bigLogo;
        this.authorName = authorName;

    }

    public boolean isAtTop() {
        return isListAtTop(chapterListView);
    }

    /**
     * True when the list has no children, or when row 0 is first and its full height is visible.
     * Example: a first child 120 px tall that shows only 80 px gives false.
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
     * Scans from the end, so when several entries match, the last one wins. The name is compared
     * with each entry's getId(). The same adapter is set again before jumping to the matched
     * index. It returns false for a null or empty name or an empty list, but selectedChapterName
     * is stored even when nothing matches.
     */
    public boolean locateChapter(String chapterName) {
        this.selectedChapterName = chapterName;
        if ((chapterName != null && chapterName.length() > 0) && (chapterItems != null)
                && (!chapterItems.isEmpty())) {
            for (int index = chapterItems.size() - 1; index >= 0; index--) {
                ChapterEntry item = (ChapterEntry) chapterItems.get(index);
                if ((item != null) && (chapterName.equals(item.getId())) && (chapterListView != null)) {
                    chapterListView.setAdapter(adapter);
                    chapterListView.setSelection(index);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only textColor reaches the view, as the footer hint color; highlightColor is only stored
     * here.
     */
    public void setColors(int textColor, int highlightColor) {
        this.textColor = textColor;
        this.highlightColor = highlightColor;

        if (chapterListView != null) {
            chapterListView.setFooterState(textColor);
        }
    }

    public void refreshAdapter() {
        if (chapterListView != null && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setLoadMoreListener(ChapterLoadCallback loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Empties the response, the volume list and the chapter items before dropping them, so any
     * other holder of those objects also sees them empty. The layout is not meant to be used after
     * this call.
     */
    public void release() {
        if (chapterListView != null) {
            chapterListView.destroyDrawingCache();
            chapterListView.setAdapter(null);
            chapterListView = null;
        }

        bottomPageText = null;
        if (chapterListRsp != null) {
            chapterListRsp.clear();
            chapterListRsp = null;
        }
        if (volumeList != null) {
            volumeList.clear();
            volumeList = null;
        }
        if (chapterItems != null) {
            chapterItems.clear();
            chapterItems = null;
        }

        contentId = null;
        chapterId = null;
        bookName = null;
        bigLogo = null;

        adapter = null;
        selectedChapterName = null;
        layoutInflater = null;

        loadMoreListener = null;
        removeAllViews();
        setBackgroundDrawable(null);
        context = null;
        itemClickListener = null;
    }

    public boolean canPull() {
        return true;
    }

    /**
     * Position 0 of an XListView is its header row, so this shows the very top of the list.
     */
    public void scrollToTop() {
        if (chapterListView != null) {
            chapterListView.setSelection(0);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
