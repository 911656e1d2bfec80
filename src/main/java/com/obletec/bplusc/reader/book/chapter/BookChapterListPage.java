/*
 * Shows a book's contents as a list, flattening each volume into a header entry followed by that
 * volume's chapters. It also lets the hosting screen jump to a chapter by its title. setData
 * rebuilds the items list and refreshes the adapter, then enables load-more on the list, which
 * starts disabled. onLoadMore2 forwards load-more requests to the ChapterLoadCallback, preferring
 * the next page over the previous one. While loading is true, setData only records a pending
 * refresh. release clears and drops the view, data and listener references.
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
import android.widget.AbsListView;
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

public class BookChapterListPage extends LinearLayout implements
		ChapterListView, LoadMoreListener {

	/**
	 * Holds a ChapterEntry header of type 2 for each volume, followed by that volume's chapters.
	 * scrollToChapter casts every element to ChapterEntry.
	 */
	List items = new ArrayList();
	private String contentType;
	String contentId;
	String bigLogoUrl;
	ChapterLoadCallback loadMoreListener;
	LayoutInflater inflater;
	Context context;
	private XListView listView;
	private Handler handler;
	private BookChapterListAdapter adapter;

	String authorName;
	ChapterListRsp response;
	String bookName;

	private ArrayList volumeInfos;

	String currentChapter;

	int normalColor = Color.BLACK;
	int highlightColor = Color.BLUE;

	boolean isComplete = false;
	boolean hasNext = false, hasPrevious = false;
	private int pageNo = 1, pageSize = 1;
	/**
	 * While true, setData does not rebuild the list and only sets pendingRefresh.
	 */
	boolean loading = false;
	boolean pendingRefresh = false;

	private TextView bottomText;

	private AbsListView.OnScrollListener scrollListener = new ChapterListScrollListener(this);

	public BookChapterListPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	public BookChapterListPage(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public BookChapterListPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	private void initView() {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.book_chapterlist_layout, this);

		handler = new Handler();
		bottomText = (TextView) findViewById(R.id.book_chapterlist_page_bottom);
		listView = (XListView) this.findViewById(R.id.chapter_list_view);
		// Load-more stays off until the first setData call with data turns it on.
		listView.setLoadMoreEnabled(false);
		listView.setPullRefreshEnabled(false);
		// Registering this page as the refresh listener routes the list's refresh and load-more
		// callbacks to onRefresh and onLoadMore2.
		listView.setRefreshListener(this);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setFastScrollEnabled(true);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new BookChapterListAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(scrollListener);
	}

	@Override
	public void updateFooter(int pageNo) {
		// Called with 3, the footer shows a complete or no-more hint depending on isComplete.
		// Called with 4 or any other value, loading finishes with no hint.
		switch (pageNo) {
		case 3:
			if (isComplete) {
				listView.finishLoadMore(context.getResources().getString(
						R.string.xlistview_footer_hint_complete));
			} else {
				listView.finishLoadMore(context.getResources().getString(
						R.string.xlistview_footer_hint_no_more));
			}
			break;
		case 4:
			listView.finishLoadMore(null);
			break;
		default:
			listView.finishLoadMore(null);
			break;
		}
	}

	@Override
	public void onShow() {
	}

	@Override
	public void onLoadMore2() {
		Logger.d("", "zxc onLoadMore()");
		if (loadMoreListener != null) {
			// A next page wins when both directions are available. With neither, the footer shows
			// the complete hint.
			if (hasNext) {
				loadMoreListener.loadNextPage();
			} else if (hasPrevious) {
				loadMoreListener.loadPreviousPage();
			} else {
				listView.finishLoadMore(context.getResources().getString(
						R.string.xlistview_footer_hint_complete));
			}
		}
	}

	@Override
	public void setData(ChapterListRsp data, boolean hasNext,
			boolean isComplete, boolean hasPrevious) {
		this.response = data;
		this.isComplete = isComplete;
		this.hasNext = hasNext;
		this.hasPrevious = hasPrevious;
		// A null response still updates the three flags above but leaves the list untouched.
		if (this.response != null) {
			if (loading) {
				pendingRefresh = true;
			} else {
				if (pendingRefresh)
					pendingRefresh = false;
				if (items == null) {
					items = new ArrayList();
				}
				// The list is rebuilt from scratch on each call, so entries from an earlier
				// response do not accumulate.
				items.clear();
				volumeInfos = this.response.getVolumeInfoList();
				if (volumeInfos != null) {
					int size = volumeInfos.size();
					for (int i = 0; i < size; i++) {
						ChapterListRsp_VolumnInfo volumeInfo = (ChapterListRsp_VolumnInfo) volumeInfos
								.get(i);
						String volumeTitle = volumeInfo.getVolumeName();
						// A volume without a name gets the contents-list string as its header.
						if (volumeTitle == null) {
							volumeTitle = context
									.getString(R.string.abstract_contentlist);
						}
						items.add(new ChapterEntry(2, volumeTitle));
						items.addAll(volumeInfo.getChapterList());
					}
				}
				adapter.notifyDataSetChanged();
				if (!listView.isLoadMoreEnabled()) {
					listView.setLoadMoreEnabled(true);
				}
				// The footer is hidden after each rebuild, even though load-more has just been
				// enabled.
				listView.hideFooter();
			}
		}
	}

	@Override
	public void onRefresh() {
		if (listView != null) {
		}
	}

	@Override
	public void setBookInfo(String contentType, String contentId,
			String thumbnailURL, String authorName, String bookName) {
		this.contentType = contentType;
		this.contentId = contentId;
		this.bigLogoUrl = thumbnailURL;
		this.authorName = authorName;
		this.bookName = bookName;
	}

	@Override
	public boolean isAtTop() {
		return isListAtTop(listView);
	}

	/**
	 * Returns true for an empty list, or when position 0 is first and its row is fully visible.
	 * For example, an 80-pixel first row showing only 60 pixels gives false.
	 */
	private boolean isListAtTop(ListView listView2) {
		boolean ret = true;
		if (listView2.getChildCount() > 0) {
			int firstItemPosition = listView2.getFirstVisiblePosition();
			Rect rect = new Rect();
			View firstVisibleItemView = listView2.getChildAt(0);
			firstVisibleItemView.getGlobalVisibleRect(rect);
			if (firstItemPosition != 0
					|| (rect.bottom - rect.top < firstVisibleItemView
							.getHeight())) {
				ret = false;
			}
		}
		return ret;
	}

	@Override
	public boolean scrollToChapter(String chapterTitle) {
		// The title is recorded even when no matching entry is found.
		this.currentChapter = chapterTitle;
		if (chapterTitle == null || chapterTitle.length() <= 0 || items == null
				|| items.isEmpty()) {
			return false;
		} else {
			ChapterEntry entry;
			// The search runs from the end, so when titles repeat, the last matching entry is
			// selected.
			for (int index = items.size() - 1; index >= 0; index--) {
				entry = (ChapterEntry) items.get(index);
				if (entry != null) {
					if (chapterTitle.equals(entry.getName())) {
						if (listView != null) {
							listView.setAdapter(adapter);
							listView.setSelection(index);
							if (adapter != null)
								adapter.notifyDataSetChanged();
							return true;
						} else {
							return false;
						}
					}
				}
			}
		}
		return false;
	}

	@Override
	public void notifyDataChanged() {
		if (listView != null && adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	public void setLoadCallback(ChapterLoadCallback loadMoreListener2) {
		this.loadMoreListener = loadMoreListener2;
	}

	@Override
	public void release() {
		// After release the list view, adapter and items are null. Later calls skip work only
		// where they check for null.
		if (listView != null) {
			listView.destroyDrawingCache();
			listView.setAdapter(null);
			listView = null;
		}
		bottomText = null;
		if (response != null) {
			response.clear();
			response = null;
		}
		if (volumeInfos != null) {
			volumeInfos.clear();
			volumeInfos = null;
		}
		if (items != null) {
			items.clear();
			items = null;
		}
		contentType = null;
		contentId = null;
		bigLogoUrl = null;
		authorName = null;
		adapter = null;
		currentChapter = null;
		inflater = null;
		loadMoreListener = null;
		removeAllViews();
		setBackgroundDrawable(null);
		context = null;
		clickListener = null;
	}

	@Override
	public boolean canLoadMore() {
		// Always true, so the activity's canLoadMore flag is true with this view.
		return true;
	}

	/**
	 * A field initialiser, so it is built with this page at construction and set to null in
	 * release.
	 */
	OnClickListener clickListener = new ChapterItemClickListener(this);

	@Override
	public void resetAdapter() {
		if (null != listView) {
			listView.setAdapter(adapter);
			if (null != adapter) {
				adapter.notifyDataSetChanged();
			}
		}
	}

}
