/*
 * Wraps the reading content in a vertical container whose first child is a hidden header, and
 * turns a downward drag into adding or deleting a bookmark. dispatchTouchEvent moves the header by
 * one third of the drag distance through setHeaderPadding and steps a state field between idle,
 * pulling and release. Each state change goes through updateArrowAnimation, which rotates the
 * arrow and calls updateHeaderText. updateHeaderText records in bookmarkPending what a release
 * would do, and on return to idle compares it with bookmarkAdded and notifies the listener. On
 * finger up, startScrollBack and computeScroll slide the header out of sight, and touches are
 * dropped until that ends.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.ColorUtil;
import com.neusoft.reader.ui.pageflip.OnPageFlipListener;
import com.neusoft.reader.ui.pageflip.PageFlipTouchFilter;
import com.norvovik.client.R;

/**
 * 拉推加载组件 添加拉推书签 书籍阅读浮层
 *
 */
public class PullAddBookMarkView extends RelativeLayout {

    /**
     * 整个组件的容器 扩展自相对布局容器
     */
    public RelativeLayout wholeContainer;

    /**
     * Holds the header at index 0 and the content view, which attachContentView inserts, at index
     * 1.
     */
    private LinearLayout innerContainer;

    /**
     * 头部
     */
    private LinearLayout headerView;
    /**
     * 加入书签 图片
     */
    private ImageView bookmarkIcon;
    /**
     * 头部箭头 图片
     */
    private ImageView arrowImage;
    /**
     * 头部 文字
     */
    private TextView tipsText;

    /**
     * 已加入书签图标
     */
    private ImageView bookmarkAddedImage;

    /**
     * 箭头翻转动画
     */
    private RotateAnimation pullDownAnimation;
    /**
     * 箭头回转动画
     */
    private RotateAnimation pullUpAnimation;

    /**
     * Drives the 200 ms slide that hides the header after a release; computeScroll reads its
     * current value each frame.
     */
    private Scroller scroller;

    /**
     * Position of the last ACTION_DOWN, from which the first movement is measured to decide
     * whether a pull has begun.
     */
    protected int downX;
    protected int downY;

    private Context context;

    /**
     * Receives addBookmark or deleteBookmark when a gesture ends; when null, bookmarkAdded still
     * changes but nobody is notified.
     */
    private PlayControl bookMarkListener;

    /**
     * Distance the scroller runs, equal to the header's visible height at release.
     */
    private int scrollTarget;

    /**
     * 是否正在加载数据
     */
    private boolean loading;

    /**
     * 当前状态
     */
    private final int STATE_RELEASE = 0;
    /**
     * STATE_REFRESHING lasts only inside updateArrowAnimation, which turns it straight into
     * STATE_IDLE; STATE_RESET has the same value as STATE_IDLE.
     */
    private final int STATE_PULLING = 1;
    private final int STATE_REFRESHING = 2;
    private final int STATE_IDLE = 3;
    private final int STATE_RESET = 3;
    private int state;

    /**
     * True from a release until the scroller finishes; while set, dispatchTouchEvent returns false
     * without passing events on.
     */
    private boolean scrolling = false;
    /**
     * Measured in init; a drag of three times this height reaches the release state.
     */
    private int headerHeight;
    public boolean bookmarkAdded = false;
    /**
     * What the current gesture would leave the bookmark as (true for present), set in the pulling
     * and release states and compared with bookmarkAdded on return to idle.
     */
    private boolean bookmarkPending = false;

    /**
     * Set on entering release so that falling back to pulling plays the reverse arrow rotation
     * once.
     */
    private boolean reachedThreshold;
    private boolean dragging;
    /**
     * Y at which the pull was recognised; drag distance counts from here, not from the down
     * position.
     */
    private int dragStartY;

    private boolean passThrough = false;
    protected int touchSlop = 10;

    /**
     * Last value given to setHeaderPadding; its sign selects top or bottom padding here and in
     * computeScroll.
     */
    private int scrollOffset = 0;
    private PageFlipTouchFilter touchFilter;

    public PullAddBookMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullAddBookMarkView(Context context) {
        super(context);
        init(context);
    }

    /**
     * 初始化布局
     * @param context
     */
    private void init(Context context) {
        this.context = context;
        scroller = new Scroller(this.context, new AccelerateDecelerateInterpolator());
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.elstic_view_layout, this);

        wholeContainer = (RelativeLayout) findViewById(R.id.whole_container);
        innerContainer = (LinearLayout) findViewById(R.id.elastic_inner_container);
        innerContainer.setOrientation(LinearLayout.VERTICAL);
        bookmarkAddedImage = (ImageView) findViewById(R.id.elastic_bookmark_added);

        // header中添加一幅图片
        headerView = (LinearLayout) inflater.inflate(R.layout.elastic_scrollview_head, null);
        bookmarkIcon = (ImageView) headerView.findViewById(R.id.head_bookmark);
        arrowImage = (ImageView) headerView.findViewById(R.id.head_arrowImageView);
        tipsText = (TextView) headerView.findViewById(R.id.head_tipsTextView);

        // Measured by hand before any layout pass so the height is known now for hiding the header
        // and for the pull thresholds.
        measureView(headerView);
        headerHeight = headerView.getMeasuredHeight();

        // 隐藏头部
        setHeaderPadding(-1 * headerHeight);
        headerView.invalidate();
        // Added first, at index 0, which attachContentView relies on when it inserts content at
        // index 1.
        innerContainer.addView(headerView);

        // 动画初始化
        pullDownAnimation = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        pullDownAnimation.setInterpolator(new LinearInterpolator());
        pullDownAnimation.setDuration(250);
        // Fill-after keeps the arrow at -180 degrees until it is cleared or pullUpAnimation turns
        // it back.
        pullDownAnimation.setFillAfter(true);

        pullUpAnimation = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        pullUpAnimation.setInterpolator(new LinearInterpolator());
        pullUpAnimation.setDuration(200);
        pullUpAnimation.setFillAfter(true);

        // 未添加视为空闲状态
        state = STATE_IDLE;
        loading = false;

        bookmarkAddedImage.setPadding(0, -6, 0, 0);

        // Starts with no bookmark mark; the owner sets the real state later.
        this.setBookMarkState(false);

        // The pull threshold is one and a half times the platform slop; a scaled slop of 16 px
        // gives 24 px.
        touchSlop = (int) (ViewConfiguration.get(context).getScaledTouchSlop() * 1.5F);
    }

    /**
     * 设置是否已经添加了书签
     * @param visible
     */
    public void setBookMarkState(boolean visible) {
        // A mark is shown only when requested and pulling is enabled; both flags are set together
        // so the next gesture starts with nothing pending.
        if (visible && !passThrough) {
            bookmarkPending = visible;
            bookmarkAdded = visible;
            bookmarkAddedImage.setVisibility(View.VISIBLE);
        } else  {
            bookmarkPending = false;
            bookmarkAdded = false;
            bookmarkAddedImage.setVisibility(View.GONE);
        }
    }

    /**
     * 显示书签 图片
     */
    public void setBookmarkShown(boolean shown){
        // Only changes visibility, and only while a bookmark is recorded; bookmarkAdded is left as
        // it is.
        if (bookmarkAdded) {
            if (!shown) {
                bookmarkAddedImage.setVisibility(View.GONE);
            } else {
                bookmarkAddedImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 重写触屏事件，处理完再交给父类处理
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent disp) {
        if (passThrough) {
            return super.dispatchTouchEvent(disp);
        }
        // 正在滚动事件不予处理
        if (scrolling) {
            // Events arriving during the slide back are neither handled here nor passed to the
            // children.
            return false;
        }

        // These locals shadow the fields, which keep the ACTION_DOWN position.
        final int downX = (int) disp.getX();
        final int downY = (int) disp.getY();
        // A rejected event bypasses all pull handling, including the reset on ACTION_DOWN.
        if (touchFilter != null && !touchFilter.acceptTouch(this, disp)) {
            return super.dispatchTouchEvent(disp);
        }
        switch (disp.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                this.downX = downX;
                this.downY = downY;
                // Set directly rather than through updateArrowAnimation, so a new touch commits no
                // bookmark change.
                state = STATE_IDLE;
                break;

            case MotionEvent.ACTION_MOVE:

                if (!dragging) {
                    // allow some variance
                    int deltaY = downY - this.downY;
                    // A pull starts only when the finger moved down more than touchSlop and the
                    // vertical move exceeds 1.73 times the horizontal; dy 30 with dx 15 passes (30
                    // > 25.95), with dx 20 it fails (30 < 34.6).
                    int deltaX = downX - this.downX;
                    // 向下拉推
                    if (deltaY > touchSlop && Math.abs(deltaY) > Math.abs(deltaX * 1.73f)) {
                        dragging = true;
                        // Anchoring here makes the first recognised move a distance of zero, so
                        // the header stays put until the next move.
                        dragStartY = downY;
                    } else {
                        return super.dispatchTouchEvent(disp);
                    }
                }

                if (state != STATE_REFRESHING && dragging) {
                    // ok we are doing the drag action
                    if (state == STATE_RELEASE) {
                        // With a 60 px header the release state holds while the finger is at least
                        // 180 px below dragStartY; dropping under that returns to pulling, and at
                        // or above the start to idle.
                        if ((((downY - dragStartY) / 3 < headerHeight) && (downY- dragStartY) > 0)) {
                            state = STATE_PULLING;
                            updateArrowAnimation();
                        } else if (downY - dragStartY <= 0) {
                            state = STATE_IDLE;
                            updateArrowAnimation();
                        }
                    }
                    // 在拉动过程中
                    if (state == STATE_PULLING) {
                        if ((downY- dragStartY) / 3 >= headerHeight) {
                            state = STATE_RELEASE;
                            reachedThreshold = true;
                            updateArrowAnimation();
                        } else if (downY - dragStartY <= 0) {
                            state = STATE_IDLE;
                            updateArrowAnimation();
                        }
                    }
                    // Idle with a positive drag, as on the first moves of a new pull, becomes
                    // pulling.
                    if (state == STATE_IDLE && downY - dragStartY > 0) {
                        state = STATE_PULLING;
                        updateArrowAnimation();
                    }

                    if (state == STATE_PULLING) {
                        // With a 60 px header, a 90 px drag gives 90/3 - 60 = -30, half the header
                        // visible; at 180 px it reaches 0.
                        setHeaderPadding(-1 * headerHeight + (downY- dragStartY) / 3);
                    }

                    if (state == STATE_RELEASE) {
                        // Same formula past the threshold; a 240 px drag gives 20, which
                        // setHeaderPadding applies as bottom padding.
                        setHeaderPadding((downY- dragStartY) / 3 - headerHeight);
                    }
                }
                break;

            // 放手之后，先进行回弹效果
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    if (state == STATE_REFRESHING) {

                    }
                    if (state == STATE_IDLE) {

                    }
                    // Releasing short of the threshold returns to idle; pending then matches
                    // bookmarkAdded, so nothing changes.
                    if (state == STATE_PULLING) {
                        state = STATE_IDLE;
                        updateArrowAnimation();
                    }
                    // Refreshing is turned into idle by updateArrowAnimation, and that commits the
                    // pending add or delete.
                    if (state == STATE_RELEASE) {
                        state = STATE_REFRESHING;
                        updateArrowAnimation();
                    }
                    startScrollBack();
                    dragging = false;
                    reachedThreshold = false;
                }
                break;
        }
        // Events not returned earlier, pull moves included, still reach the children.
        return super.dispatchTouchEvent(disp);
    }

    /**
     * 是否正在加载
     *
     * @return true表示正在加载
     */
    public boolean isLoading() {
        return loading;
    }

    /*
     * updateArrowAnimation Called whenever state has been changed
     * 触屏事件改变之后
     */
    private void updateArrowAnimation() {
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        switch (state) {
            case STATE_RELEASE:
                arrowImage.clearAnimation();
                arrowImage.startAnimation(pullDownAnimation);
                updateHeaderText();
                break;
            case STATE_PULLING:
                arrowImage.clearAnimation();
                // The reverse rotation plays only when coming back from release; a fresh pull just
                // clears the arrow.
                if (reachedThreshold) {
                    reachedThreshold = false;
                    arrowImage.clearAnimation();
                    arrowImage.startAnimation(pullUpAnimation);
                }
                updateHeaderText();
                break;
            case STATE_REFRESHING:
            case STATE_IDLE:
                state = STATE_IDLE;
                arrowImage.clearAnimation();
                arrowImage.setImageDrawable(ColorUtil.getDrawable(
                                R.drawable.header_view_icon_down));
                updateHeaderText();
                break;
        }

    }

    /**
     * Negative values hide part of the header through top padding; zero or positive values show it
     * whole and add the value as bottom padding.
     */
    private void setHeaderPadding(int top) {
        scrollOffset = top;
        if (scrollOffset < 0) {
            headerView.setPadding(0, top, 0, 0);
        } else {
            headerView.setPadding(0, 0, 0, top);
        }
    }

    /**
     * A 60 px header at offset -30 slides 30 px, at offset 20 slides 80 px; scrolling is set first
     * so touches are dropped until computeScroll clears it.
     */
    private void startScrollBack() {
        scrolling = true;
        scrollTarget = scrollOffset + headerHeight;
        scroller.startScroll(0, 0, 0, scrollTarget, 200);
        postInvalidate();
    }

    private void updateHeaderText() {
        switch (state) {
            case STATE_PULLING:
                // Pulling with a bookmark present keeps it: pending stays true and the mark is
                // shown.
                if (bookmarkAdded) {
                    tipsText.setText(context.getString(R.string.pull_delete_bookmark));
                    bookmarkIcon.setPressed(true);
                    bookmarkPending = true;
                    bookmarkAddedImage.setVisibility(View.VISIBLE);
                } else {
                    tipsText.setText(context.getString(R.string.pull_add_bookmark));
                    bookmarkIcon.setPressed(false);
                    bookmarkPending = false;
                }
                break;

            case STATE_RELEASE:
                // Past the threshold pending becomes the opposite of bookmarkAdded, and the mark
                // is hidden when the release would delete.
                if (bookmarkAdded) {
                    tipsText.setText(context.getString(R.string.loosen_delete_bookmark));
                    bookmarkIcon.setPressed(false);
                    bookmarkPending = false;
                    bookmarkAddedImage.setVisibility(View.GONE);
                } else {
                    tipsText.setText(context.getString(R.string.loosen_add_bookmark));
                    bookmarkIcon.setPressed(true);
                    bookmarkPending = true;
                }
                break;

            case STATE_IDLE:
                // bookmarkAdded is updated before the listener check, so it changes even when no
                // listener is set.
                if (bookmarkAdded && !bookmarkPending) {
                    bookmarkAdded = false;
                    if (bookMarkListener == null) {
                        return;
                    }
                    bookMarkListener.deleteBookmark();
                } else if (!bookmarkAdded && bookmarkPending) {
                    bookmarkAdded = true;
                    if (bookMarkListener == null) {
                        return;
                    }
                    bookMarkListener.addBookmark();
                }
                break;
        }
    }

    // Measure the header view
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        // A header inflated without a parent has no layout params, so full width and wrap-content
        // height are assumed.
        if (p == null) {
            p = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT);
        }

        final int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        final int lpHeight = p.height;
        int childHeightSpec;
        // A positive fixed height is measured exactly; otherwise the height is unconstrained so
        // the header reports its natural height.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * The single-argument addView puts the child in wholeContainer, not directly in this layout.
     */
    @Override
    public void addView(View child) {
        wholeContainer.addView(child);
    }

    /**
     * 添加内置视图
     * @param child
     */
    public void attachContentView(View child) {
        innerContainer.addView(child, 1);
    }

    /**
     * Hands the page-flip listener to the page widget of the attached content view.
     */
    public void setPageFlipListener(OnPageFlipListener listener) {
        // Only ContentDisplayView children with a non-null contentView get the listener.
        for (int i = 0; i < innerContainer.getChildCount(); i++) {
            View child = innerContainer.getChildAt(i);
            if (child instanceof ContentDisplayView && ((ContentDisplayView) child).contentView != null) {
                ((ContentDisplayView) child).contentView.setFlipStateListener(listener);
            }
        }
    }

    /**
     * 设置拖动过滤器，可过滤一些拖动操作
     *
     * @param touchFilter
     */
    public void setTouchFilter(PageFlipTouchFilter touchFilter) {
        this.touchFilter = touchFilter;
    }

    @Override
    public void computeScroll() {
        // From a negative offset the top padding runs from scrollOffset to -headerHeight.
        // Otherwise the top padding first runs from 0 to -headerHeight, then the bottom padding
        // shrinks to 0; with header 60, offset 20 and target 80, the top reaches -60 at curY 60
        // and the bottom reaches 0 at curY 80.
        if (scroller.computeScrollOffset()) {
            int curY = scroller.getCurrY();
            if (scrollOffset < 0) {
                headerView.setPadding(0, scrollOffset-curY, 0, 0);
            } else {
                if (curY < headerHeight) {
                    headerView.setPadding(0, -1 * curY, 0, scrollOffset);
                } else {
                    headerView.setPadding(0, -1 * headerHeight, 0, scrollTarget - curY );
                }
            }
            // 继续滚动
            postInvalidate();
        } else {
            // After the slide the gesture state resets and touches are handled again.
            if (scrolling) {
                scrolling = false;
                state = STATE_IDLE;
                dragging = false;
            }
        }
    }

    /**
     * True only while the header slides back after a release.
     */
    public boolean isPulling(){
        return scrolling;
    }

    /**
     * True during a pull and during the slide back.
     */
    public boolean isTouching(){
        return dragging || scrolling;
    }

    public void setPullBookMarkListener(PlayControl bookMarkListener){
        this.bookMarkListener = bookMarkListener;
    }

    public void setPullDisabled(boolean passThrough) {
        this.passThrough = passThrough;
        if (this.passThrough) {
        }
    }

    public void setNightMode(boolean isNight){
        if (isNight) {
            innerContainer.setBackgroundColor(Color.BLACK);
        } else {
            innerContainer.setBackgroundColor(getResources().getColor(R.color.pullview_bg));
        }
    }

    /**
     * Afterwards the fields are null, so no other method of this view may be called.
     */
    public void release(){
        if (innerContainer != null) {
            innerContainer.removeAllViews();
            innerContainer.setBackgroundDrawable(null);
            innerContainer = null;
        }
        if (headerView != null) {
            headerView.removeAllViews();
            headerView.setBackgroundDrawable(null);
            headerView = null;
        }
        if (arrowImage != null) {
            arrowImage.setBackgroundDrawable(null);
            arrowImage.setImageDrawable(null);
            arrowImage = null;
        }
        tipsText = null;
        if (bookmarkIcon != null) {
            bookmarkIcon.setBackgroundDrawable(null);
            bookmarkIcon.setImageDrawable(null);
            bookmarkIcon = null;
        }
        if (bookmarkAddedImage != null) {
            bookmarkAddedImage.setBackgroundDrawable(null);
            bookmarkAddedImage.setImageDrawable(null);
            bookmarkAddedImage = null;
        }
        if (pullDownAnimation != null) {
            pullDownAnimation.cancel();
            pullDownAnimation = null;
        }
        if (pullUpAnimation != null) {
            pullUpAnimation.cancel();
            pullUpAnimation = null;
        }
        if (wholeContainer != null) {
            wholeContainer.removeAllViews();
            wholeContainer.setBackgroundDrawable(null);
            wholeContainer = null;
        }
        bookMarkListener = null;
        context = null;
        removeAllViews();
        setBackgroundDrawable(null);
    }
}
