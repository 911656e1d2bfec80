/*
 * Hosts a header and one content view and lets the user drag the whole layout down to reveal the
 * header, which is laid out above the top edge. onInterceptTouchEvent decides for each gesture
 * whether this layout or the content owns the moves. onTouchEvent then scrolls the layout to a
 * negative scrollY at half the finger distance and tells the header whether the pull has passed
 * headerHeight. On release the layout either settles at -headerHeight in STATE_LOADING or scrolls
 * back to 0, both through the Scroller that computeScroll steps each frame. finishRefresh later
 * scrolls a loading header away.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.obletec.bplusc.controls.BlockListView;
import com.obletec.bplusc.reader.book.chapter.ChapterListLayoutCommon;
import com.obletec.bplusc.reader.book.chapter.ChapterListView;
import com.obletec.bplusc.reader.recentlyread.BlockExpandableListView;
import com.norvovik.client.R;

/**
 * Pull To Refresh Layout
 * 
 *
 */
public class PullRefreshLayout extends ViewGroup {

    private final int refreshDuration = 200; // 松手刷新時header滾動到停留位置的時間ms
    private final int resetDuration = 150; // 重置(超過尾端返回)Header高度變化時間ms
    /**
     * Gesture ownership values for touchState: stateUpMarker means this layout takes the moves,
     * stateLoadingMarker leaves them to the children until the next ACTION_DOWN, and
     * stateIdleMarker means the gesture is not yet decided.
     */
    private final int stateIdleMarker = 0;
    private final int stateUpMarker = 1;
    private final int stateLoadingMarker = 2;
    private float downX, downY; // 手指首次觸控位置(相對本View)
    private int scrollOffset; // 滑動差(不大於0)
    private int touchState = stateIdleMarker; // stateIdle 0, stateUp 1, stateLoading 2
    private Scroller scroller;
    private ViewConfiguration viewConfig;
    private int touchSlop;

    /**
     * Header height in pixels; it is both the header's measured height and the pull distance past
     * which a release starts a refresh.
     */
    private int headerHeight;
    private PullRefreshHeaderView headerView;
    private View contentView; // 內容頁面，例如WebView、ListView等

    private View scrollableView; // 可以响应滚动Cancel的ListView或ScrollView

    private Context context;

    public PullRefreshLayout(Context context, View contentView,
        PullRefreshListener listener) {
        // Uses the content view itself as the view whose scroll position is checked.
        this(context, contentView, contentView, listener);
    }

    /**
     * 
     * @param context
     * @param contentView
     * @param scrollableView 如果页面的第一个View不是ListView，例如从上往下的顺序是description,
     *            ListView，或者是一个ScrollView，此时就需要将scrollableView设置为非第一个View;
     */
    public PullRefreshLayout(Context context, View contentView, View scrollableView,
        PullRefreshListener listener) {
        super(context);

        this.context = context;
        headerView = new PullRefreshHeaderView(context, listener);
        this.contentView = contentView;
        // scrollableView must not be null, because onInterceptTouchEvent reads its scroll position
        // on every undecided move.
        this.scrollableView = scrollableView;

        initScroller();
        addChildViews();
    }

    private void initScroller() {
        Interpolator interpolator = new LinearInterpolator();
        scroller = new Scroller(context, interpolator);
        viewConfig = ViewConfiguration.get(context);
        touchSlop = viewConfig.getScaledTouchSlop();
        headerHeight = (int) context.getResources().getDimension(R.dimen.pull_refresh_view_header_height);
    }

    private void addChildViews() {
        // Child order matters: onMeasure and onLayout size and place children by index, so index 0
        // must be the header and index 1 the content.
        removeAllViews();
        addView(headerView);
        addView(contentView);
    }

    private void smoothScrollTo(int destX, int destY, int duration) {
        int scrollX = getScrollX();
        int scrollY = getScrollY();
        // Scroller takes a start point and a delta, so the delta is taken from the current scroll;
        // for example, going from scrollY -75 to 0 gives dy 75. invalidate then makes
        // computeScroll step the animation.
        scroller.startScroll(scrollX, scrollY, destX - scrollX, destY - scrollY, duration);
        this.invalidate();
    }

    /**
     * 结束刷新，处于刷新状态时恢复本Header
     * @param isSuccess 未使用
     */
    public void finishRefresh(boolean isSuccess) {
        // Only a loading header is reset; in any other state the call does nothing, so a drag in
        // progress is left alone.
        if (headerView.getState() == PullState.STATE_LOADING) {
            smoothScrollTo(0, 0, resetDuration);
            headerView.setState(PullState.STATE_IDLE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean isIntercept = true;
        int action = ev.getAction();
        
        // While the header is animating, every event is intercepted, ACTION_DOWN included, so
        // onTouchEvent receives it and aborts the animation.
        if (!scroller.isFinished()) {
            return isIntercept; // Currently head scrolling!
        }
        
        // Once a gesture is decided, moves skip the checks below: an up gesture keeps being
        // intercepted, and a loading gesture stays with the child.
        if (action == MotionEvent.ACTION_MOVE) {
            if (touchState == stateUpMarker) {
                return true;
            } else if (touchState == stateLoadingMarker) {
                return false;
            }
        }
        
        float inputX = ev.getX();
        float inputY = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchState = stateIdleMarker;
                downX = inputX;
                downY = inputY;
                break;
            case MotionEvent.ACTION_UP:
                touchState = stateIdleMarker;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = downX - inputX;
                float deltaY = downY - inputY;
                // The header is already partly shown, as after a refresh settles at -headerHeight,
                // so this layout takes the gesture and the header can be dragged.
                if (getScrollY() < 0) {
                    touchState = stateUpMarker; // a-b < 0 will have header
                    break;
                }
                
                // If the scrollable view reports that it is scrolled away from its top, the pull
                // belongs to the list. This runs before the slop test, so the child keeps the
                // gesture until the next ACTION_DOWN.
                if (
                        (scrollableView instanceof BlockListView
                            && ((BlockListView)scrollableView).getScrollPosition() > 0) ||
                        (scrollableView instanceof BlockExpandableListView
                            && ((BlockExpandableListView)scrollableView).getScrollPosition() > 0) ||
                        (scrollableView.getScrollY() > 0) ||
                        (scrollableView instanceof ChapterListLayoutCommon
                            && !((ChapterListLayoutCommon)scrollableView).isAtTop()) ||
                        (scrollableView instanceof ChapterListView
                            && !((ChapterListView)scrollableView).isAtTop())
                   ) {
                    touchState = stateLoadingMarker; // 手指所在的View不能滚动，或列表已经滚动了，交给后面的控件来响应滚动
                    // 各个控件需要自己负责，如果已经滚动了，后面就不能再往下滚动了
                    break;
                }
                // Needs a mostly vertical downward move larger than the touch slop. For example,
                // with a slop of 8, a move from y 100 to 120 gives deltaY -20 and is intercepted,
                // while a 15 px sideways move made first hands the gesture to the child.
                if (deltaY < -touchSlop && Math.abs(deltaY) > Math.abs(deltaX)) {
                    touchState = stateUpMarker; // deltab < 0 will have
                    // header
                } else if (Math.abs(deltaX) > touchSlop) {
                    touchState = stateLoadingMarker; // 先向左/右滑动，就不会再触发下拉刷新
                }
                
                break;
            default:
                break;
        }
       
        // Only a gesture decided as a pull is intercepted; undecided and child-owned gestures pass
        // on to the children.
        isIntercept = touchState == stateUpMarker ? true : false;
        
        return isIntercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float inputY = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // A touch during the settle animation stops it where it is, so the drag continues
                // from the current scroll.
                if (!scroller.isFinished()) scroller.abortAnimation();

                downY = inputY;
                break;
            }
            // scrollOffset holds the value from the last ACTION_MOVE. Past -headerHeight the
            // header enters loading and the layout stops with the header fully shown; otherwise
            // the header goes idle and the layout scrolls back. A header that was already loading
            // and is released short of the threshold accepts STATE_IDLE, so its loading display
            // ends.
            case MotionEvent.ACTION_UP: {
                // 回复位置
                if (scrollOffset < -headerHeight) {
                    headerView.setState(PullState.STATE_LOADING);
                    // 滚动停留在header位置
                    smoothScrollTo(0, -headerHeight, refreshDuration);
                } else {
                    headerView.setState(PullState.STATE_IDLE);
                    smoothScrollTo(0, 0, resetDuration);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // downY is shared with onInterceptTouchEvent and reset on every move, so each move
                // uses only the distance since the last event.
                float moveY = downY - inputY;
                downY = inputY;

                // 向下拉时位移减半，且不向上滚过原位
                float offset = 0;
                // Worked example: at scrollY -40, a finger moving down 30 px gives moveY -30 and
                // an offset of -55; moving up 70 px from there gives 15, which is clamped to 0.
                if (moveY > 0) {
                    offset = getScrollY() + moveY;
                } else {
                    offset = getScrollY() + moveY / 2;
                }
                scrollOffset = offset > 0 ? 0 : Math.round(offset);
                scrollTo(0, scrollOffset);
                // 及时更新header显示(下拉超出header高度变为"松开刷新"模式)
                if (scrollOffset < -headerHeight) {
                    // While loading, the header drops these calls, so dragging a loading header
                    // keeps its refreshing tip.
                    headerView.setState(PullState.STATE_UP);
                } else {
                    headerView.setState(PullState.STATE_DOWN);
                }
                break;
            }
            default:
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // Runs as part of drawing; each invalidate asks for another frame until the Scroller
        // reports that it is done.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            this.invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the spec sizes whatever their mode.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec
            .getSize(heightMeasureSpec));

        int childMeasuredWidth = MeasureSpec.makeMeasureSpec(getMeasuredWidth(),
            MeasureSpec.EXACTLY);

        int childMeasuredHeight = 0;

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View selfView = getChildAt(i);

            // Child 0 (the header) is exactly headerHeight tall and child 1 (the content) exactly
            // as tall as this layout; any further child would reuse the content's spec.
            if (i == 0) {
                childMeasuredHeight = MeasureSpec.makeMeasureSpec(headerHeight,
                    MeasureSpec.EXACTLY);
            } else if (i == 1) {
                childMeasuredHeight = MeasureSpec.makeMeasureSpec(getMeasuredHeight(),
                    MeasureSpec.EXACTLY);
            }

            selfView.measure(childMeasuredWidth, childMeasuredHeight);
        }
    }

    @Override
    protected void onLayout(boolean bChanged, int start, int top, int end, int bottom) {
        int childCount = getChildCount();
        // Stacks children from y = -headerHeight, so the header spans -headerHeight to 0 and is
        // off screen at scrollY 0, while the content starts at 0; a negative scrollY brings the
        // header into view.
        int leftOffset = -headerHeight;
        for (int i = 0; i < childCount; i++) {
            View selfView = getChildAt(i);

            selfView.layout(0, leftOffset, selfView.getMeasuredWidth(), leftOffset
                + selfView.getMeasuredHeight());
            leftOffset += selfView.getMeasuredHeight();
        }
    }

    /**
     * Drops the header, the scroller and the views. Touch, scroll and finishRefresh calls would
     * then fail on the null fields, so call this only when the layout is discarded.
     */
    public void release() {
        if (headerView != null) {
            headerView.release();
            headerView = null;
        }

        viewConfig = null;
        contentView = null;
        scrollableView = null;
        scroller = null;

        context = null;

        removeAllViews();
    }
}
