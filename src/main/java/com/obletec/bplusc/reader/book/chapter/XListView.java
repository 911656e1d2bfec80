/*
 * Extends ListView with a pull-down header and a pull-up load-more footer whose heights follow the
 * finger and animate back with a Scroller. The view registers itself as the base class's scroll
 * listener to track totalItemCount, and forwards scroll events to any listener a caller sets.
 * onTouchEvent resizes the header or footer on a move and, on release, decides whether to refresh,
 * start a load or collapse. computeScroll then steps the Scroller and applies its current value to
 * whichever view scrollTarget names. startLoadMore calls LoadMoreListener.onLoadMore2, and the
 * listener ends the load with finishLoadMore.
 */
package com.obletec.bplusc.reader.book.chapter;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.norvovik.client.R;

public class XListView extends ListView implements AbsListView.OnScrollListener {
    // 头布局
    private XListViewHeader header;
    RelativeLayout headerContent;
    private TextView headerTime;
    /**
     * Header height above which a pull sets header state 1 and a release counts as a refresh.
     */
    int headerTriggerHeight;
    // 刷新布局监听
    private LoadMoreListener refreshListener;
    // 滚动监听
    private OnScrollListener scrollListener;
    // 滚动
    private Scroller scroller;

    /**
     * -1 means no drag in progress; it is reset on every release, so the next event sets it again.
     */
    private float lastY = -1;

    private boolean pullRefreshEnabled = true;

    private boolean loadMoreEnabled;
    private boolean headerReleased = false;
    private boolean footerAdded = false;
    public XListViewFooter footer;

    /**
     * Replaced in init by a dimension. A pull past half of it arms the footer, and it is the
     * height the footer settles at while loading.
     */
    private int footerHeight = 50;
    private int totalItemCount;
    private int scrollTarget;

    private boolean scrolling = false;
    /**
     * True after finishLoadMore got a message while autoLoadTask is pending; touch handling then
     * either cancels that task or reruns it at once.
     */
    boolean waitingAutoLoad = false;
    boolean isLoadingMore;

    private Handler handler;

    private Context context;

    public XListView(Context context) {
        super(context);
        this.context = context;
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init(context);
    }

    private void init(Context context) {
        this.scroller = new Scroller(context, new DecelerateInterpolator());
        // 接管系统的滚动监听
        super.setOnScrollListener(this);

        // 初始化headerView
        this.header = new XListViewHeader(context);
        this.headerContent = (RelativeLayout) this.header.findViewById(R.id.xlistview_header_content);
        this.headerTime = (TextView) this.header.findViewById(R.id.xlistview_header_time);
        this.addHeaderView(this.header);
        // 初始化footerView
        this.footer = new XListViewFooter(context);
        // 测量headerView后得到headerView大小
        this.header.getViewTreeObserver().addOnGlobalLayoutListener(new HeaderLayoutListener(this));

        this.handler = new Handler();
        this.footerHeight = this.context.getResources().getDimensionPixelSize(R.dimen.pull_refresh_view_footer_height);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer is added only on the first call, so setting an adapter again does not stack
        // footers, and it starts collapsed.
        if (!this.footerAdded) {
            this.footerAdded = true;
            this.addFooterView(this.footer);
            this.hideFooter();
        }
        super.setAdapter(adapter);
    }

    /**
     * 设置是否可以刷新
     */
    public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
        this.pullRefreshEnabled = pullRefreshEnabled;
        if (!this.pullRefreshEnabled) {
            this.headerContent.setVisibility(INVISIBLE);
        } else {
            this.headerContent.setVisibility(VISIBLE);
        }
    }

    /**
     * 是否显示加载更多
     */
    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
        if (!this.loadMoreEnabled) {
            this.hideFooter();
            this.footer.setOnClickListener(null);
        } else {
            this.isLoadingMore = false;
            this.footer.setState(0);
            this.footer.setOnClickListener(new FooterClickListener(this));
        }
    }

    /**
     * 加载完成 显示加载底部
     */
    public void finishLoadMore(String errorMsg) {
        // A non-null message is shown, waitingAutoLoad is set and autoLoadTask is posted one
        // second later; null clears the loading flag and animates the footer closed.
        this.footer.setState(0, errorMsg);
        if (errorMsg != null) {
            this.waitingAutoLoad = true;
            postDelayed(this.autoLoadTask, 1000);
        } else {
            this.isLoadingMore = false;
            this.resetFooter();
        }
    }

    /** 自动加载 */
    private Runnable autoLoadTask = new AutoLoadRunnable(this);

    /** 通知滚动监听 */
    private void notifyScroll() {
        if (this.scrollListener instanceof ScrollPositionListener) {
            ((ScrollPositionListener) this.scrollListener).onPullScrolling(this);
        }
    }

    /**
     * 下拉控制
     */
    private void updateHeader(float delta) {
        // Grows the header by the damped delta and, unless a refresh has already been released,
        // sets state 1 above the trigger height and 0 otherwise. setSelection(0) keeps the header
        // row in view while pulling.
        this.header.setVisibleHeight((int) delta + this.header.getVisibleHeight());
        if (this.pullRefreshEnabled && !this.headerReleased) {
            if (this.header.getVisibleHeight() > headerTriggerHeight) {
                this.header.setState(1);
            } else {
                this.header.setState(0);
            }
        }
        this.setSelection(0);
    }

    /**
     * Released above the trigger: animate down to the trigger height. Not released: animate to 0.
     * Released at or below the trigger: leave it. Example with a trigger of 100: released at 150,
     * it scrolls by -50 to 100.
     */
    private void resetHeader() {
        int height = header.getVisibleHeight();
        if (height == 0) return;
        if (!headerReleased || height > headerTriggerHeight) {
            int target = 0;
            if (headerReleased && height > headerTriggerHeight) {
                target = headerTriggerHeight;
            }
            scrollTarget = 0;
            scrolling = true;
            scroller.startScroll(0, height, 0, target - height, 400);
            invalidate();
        }
    }

    /**
     * Adds the damped delta to the footer height. Only while load-more is on and no load is
     * running does it arm state 1 past half the footer height and let the height shrink; otherwise
     * it can only grow. A pending auto-load is cancelled and a running animation stopped, so the
     * finger alone controls the height.
     */
    private void updateFooter(float delta) {
        int height = this.footer.getContentHeight() + (int) delta;
        if (this.loadMoreEnabled && !this.isLoadingMore) {
            if (height > this.footerHeight / 2) {
                this.footer.setState(1);
            } else {
                this.footer.setState(0);
            }
            this.footer.setContentHeight(height);
        } else if (delta > 0) {
            this.footer.setContentHeight(height);
        }
        if (this.waitingAutoLoad) {
            this.removeCallbacks(this.autoLoadTask);
        }
        this.stopScrolling();
    }

    /**
     * Shrinks an over-pulled footer back to footerHeight: a height of 180 with a footerHeight of
     * 120 animates by -60. At or below footerHeight nothing moves.
     */
    private void triggerFooterLoad() {
        this.stopScrolling();
        int height = this.footer.getContentHeight();
        if (height > this.footerHeight) {
            this.scrollTarget = 1;
            int finalHeight = this.footerHeight - height;
            this.scrolling = true;
            this.scroller.startScroll(0, height, 0, finalHeight, 400);
            this.invalidate();
        }
    }

    final void resetFooter() {
        this.stopScrolling();
        int height = this.footer.getContentHeight();
        if (height > 0) {
            this.scrollTarget = 1;
            this.scrolling = true;
            this.scroller.startScroll(0, height, 0, -height, 400);
            this.invalidate();
        }
    }

    private void stopScrolling() {
        if (this.scrolling && this.scroller != null) {
            this.scroller.abortAnimation();
            this.scrolling = false;
        }
    }

    /**
     * Sets isLoadingMore before calling the listener, so while it holds, updateFooter stops
     * changing the footer state.
     */
    final void startLoadMore() {
        this.isLoadingMore = true;
        this.footer.setState(2);
        if (this.refreshListener != null) {
            this.refreshListener.onLoadMore2();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (this.lastY == -1) {
            this.lastY = ev.getRawY();
        }

        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            this.lastY = ev.getRawY();
            // A new touch ends the last pull-refresh, so this pull updates and resets the header.
            this.headerReleased = false;
            break;
        case MotionEvent.ACTION_MOVE:
            // Raw Y keeps the deltas in screen coordinates, and dividing by 1.8 damps them: a 90
            // px drag moves the header 50 px. The header takes priority when the first row is
            // showing; otherwise the footer moves only when the last row is visible, with the sign
            // flipped because pulling up gives a negative delta.
            float deltaY = ev.getRawY() - lastY;
            lastY = ev.getRawY();
            if (pullRefreshEnabled && this.getFirstVisiblePosition() == 0 && (header.getVisibleHeight() > 0 || deltaY > 0)) {
                this.updateHeader(deltaY / 1.8f);
                this.notifyScroll();
            } else if (this.loadMoreEnabled && this.getLastVisiblePosition() == this.totalItemCount - 1
                    && (this.footer.getContentHeight() > 0 || deltaY < 0)) {
                this.updateFooter(-deltaY / 1.8f);
            }
            break;
        // Any action other than down and move, such as up or cancel, ends the drag.
        default:
            lastY = -1; // reset
            if (getFirstVisiblePosition() == 0 && pullRefreshEnabled) {
                // invoke refresh
                if (header.getVisibleHeight() > headerTriggerHeight) {
                    headerReleased = true;
                    header.setState(2);
                    if (refreshListener != null) {
                        refreshListener.onHeaderReset();
                    }
                }
                resetHeader();
            } else if (this.getLastVisiblePosition() == this.totalItemCount - 1) {
                // Past half the footer height a load starts, unless an auto-load is waiting, in
                // which case that task is rerun at once instead. Below half the footer collapses.
                // Away from both ends, a waiting auto-load is dropped and the footer hidden.
                if (loadMoreEnabled && this.footer.getContentHeight() > this.footerHeight / 2) {
                    if (!this.waitingAutoLoad) {
                        this.triggerFooterLoad();
                        this.startLoadMore();
                    } else {
                        this.waitingAutoLoad = false;
                        this.removeCallbacks(this.autoLoadTask);
                        postDelayed(this.autoLoadTask, 0);
                    }
                } else {
                    this.resetFooter();
                }
            } else if (this.waitingAutoLoad) {
                this.waitingAutoLoad = false;
                this.removeCallbacks(this.autoLoadTask);
                this.hideFooter();
            }
            break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // scrollTarget 0 drives the header height and 1 drives the footer; both the header and
        // footer paths set scrolling when their animation starts.
        if (this.scrolling) {
            if (this.scroller.computeScrollOffset()) {
                if (this.scrollTarget == 0) {
                    this.header.setVisibleHeight(this.scroller.getCurrY());
                } else {
                    this.footer.setContentHeight(this.scroller.getCurrY());
                }
                this.postInvalidate();
                this.notifyScroll();
            } else {
                this.scrolling = false;
            }
        }
        super.computeScroll();
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Stores the caller's listener rather than replacing this view, which stays registered
        // with the base class from init, so onScroll keeps updating totalItemCount.
        this.scrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (this.scrollListener != null) {
            this.scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // onTouchEvent compares the last visible position against this to know whether the footer
        // can be pulled.
        this.totalItemCount = totalItemCount;
        if (this.scrollListener != null) {
            this.scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    public void setRefreshListener(LoadMoreListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * Only sets the footer's hint text color.
     */
    public void setFooterState(int textColor) {
        if (this.footer != null) {
            this.footer.setHintTextColor(textColor);
        }
    }

    /**
     * @return the loadMoreEnabled
     */
    public boolean isLoadMoreEnabled() {
        return this.loadMoreEnabled;
    }

    public void hideFooter() {
        if (this.footer != null) {
            this.footer.setContentHeight(0);
        }
    }
}
