// Stand-in for the Neusoft reading engine's page-flip view (com.neusoft.reader.ui.pageflip):
// shows the current page buffer of PageFlipManager and turns pages on a tap in the corner regions,
// a horizontal drag, a long press held in a corner region, or flipPage(). A flip asks the
// OnPageFlipListener first (which draws the target page into its buffer), animates the two
// bitmaps (ANIM_NONE: at once; ANIM_SLIDE / ANIM_SIMULATE: the top page slides off or on;
// ANIM_TRANSLAT: both pages move), rotates the buffers and reports the end. The app's reading
// view extends it and draws its page in drawCurrentPage().
package com.neusoft.reader.ui.pageflip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class PageFlipWidget extends View {

    private static final long ANIMATION_MS = 300;
    private static final long LONG_PRESS_REPEAT_MS = 800;

    private OnPageFlipListener flipListener;
    private PageTurnListener pageTurnListener;
    private PageFlipAnimation animation = PageFlipAnimation.ANIM_SLIDE;
    private boolean flipEnabled = true;
    private boolean readingMode;
    private int screenWidth;
    private int screenHeight;
    private float footerSize;
    private int pageBackgroundColor = 0xFFFFFFFF;
    private Rect topLeft;
    private Rect bottomLeft;
    private Rect topRight;
    private Rect bottomRight;

    /** The flip under way, or null. */
    private PageStatus flipStatus;
    private boolean dragging;
    private boolean animating;
    /** Where the flip is: 0 = current page shown, 1 = target page shown. */
    private float progress;
    private float animFrom;
    private float animTo;
    private long animStart;
    private boolean animSuccess;

    private float downX;
    private float downY;
    private boolean gestureRefused;
    private boolean longPressFlip;
    private final int touchSlop;
    private final Paint shadowPaint = new Paint();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private final Runnable animationStep = new Runnable() {
        @Override
        public void run() {
            stepAnimation();
        }
    };

    private final Runnable longPressStep = new Runnable() {
        @Override
        public void run() {
            if (longPressFlip) {
                if (!animating && !dragging) {
                    flipPage(regionType(downX, downY));
                }
                postDelayed(this, LONG_PRESS_REPEAT_MS);
            }
        }
    };

    public PageFlipWidget(Context context) {
        this(context, null);
    }

    public PageFlipWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        shadowPaint.setColor(0x55000000);
        shadowPaint.setStrokeWidth(3);
        PageAnimationManager.getInstance().attach(this);
    }

    public void setFlipStateListener(OnPageFlipListener listener) {
        this.flipListener = listener;
    }

    public void setPageTurnListener(PageTurnListener listener) {
        this.pageTurnListener = listener;
    }

    public void setAnimation(PageFlipAnimation animation) {
        this.animation = animation == null ? PageFlipAnimation.ANIM_NONE : animation;
    }

    public void setFlipEnabled(boolean enabled) {
        this.flipEnabled = enabled;
    }

    /** In reading mode touches do not turn pages; flipPage() still does. */
    public void setReadingMode(boolean readingMode) {
        this.readingMode = readingMode;
    }

    public void setScreenSize(int width, int height) {
        this.screenWidth = width;
        this.screenHeight = height;
    }

    /** The tap regions: the two left ones turn back, the two right ones turn forward. */
    public void setCornerRegions(Rect topLeft, Rect bottomLeft, Rect topRight, Rect bottomRight) {
        this.topLeft = topLeft;
        this.bottomLeft = bottomLeft;
        this.topRight = topRight;
        this.bottomRight = bottomRight;
    }

    /** Height of the footer strip at the bottom, where touches start no flip. */
    public void setFooterSize(float size) {
        this.footerSize = size;
    }

    /** The colour shown where no page bitmap is drawn. */
    public void setPageBackgroundColor(int color) {
        this.pageBackgroundColor = color;
        invalidate();
    }

    /** Flips continuously toward the pressed region while the finger stays down. */
    public void setLongPressFlip(boolean on) {
        longPressFlip = on;
        removeCallbacks(longPressStep);
        if (on) {
            post(longPressStep);
        }
    }

    public boolean isFlipFinished() {
        return flipStatus == null;
    }

    public boolean isAnimating() {
        return animating;
    }

    /** No drag, flip or animation is under way. */
    public boolean isStopped() {
        return flipStatus == null && !dragging;
    }

    /** Starts a flip to the next or previous page, as a tap in a corner would. */
    public void flipPage(PageFlipType type) {
        if (type == null || type == PageFlipType.CUR_PAGE || flipStatus != null || !flipEnabled) {
            return;
        }
        PageStatus status = type == PageFlipType.NEXT_PAGE ? PageStatus.NEXT_PAGE : PageStatus.PRE_PAGE;
        if (!startFlip(status)) {
            return;
        }
        progress = 0;
        animateTo(1, true);
    }

    /** Ends a running flip at once without turning the page. */
    public void abortFlip() {
        if (flipStatus != null) {
            removeCallbacks(animationStep);
            endFlip(false);
        }
    }

    /** Forgets the gesture under way (a drag is taken back). */
    public void resetTouchState() {
        gestureRefused = false;
        setLongPressFlip(false);
        if (dragging) {
            dragging = false;
            if (flipStatus != null) {
                animateTo(0, false);
            }
        }
    }

    /** Finishes a running animation at once, as the activity goes to the background. */
    public void pause() {
        setLongPressFlip(false);
        if (animating) {
            removeCallbacks(animationStep);
            animating = false;
            endFlip(animSuccess);
        } else if (dragging) {
            dragging = false;
            endFlip(false);
        }
    }

    /** Ends the animation without turning the page (see PageAnimationManager). */
    void finishAnimation() {
        if (flipStatus != null) {
            removeCallbacks(animationStep);
            animating = false;
            dragging = false;
            flipStatus = null;
            progress = 0;
            invalidate();
        }
    }

    public void release() {
        removeCallbacks(animationStep);
        removeCallbacks(longPressStep);
        PageAnimationManager.getInstance().detach(this);
        flipListener = null;
        pageTurnListener = null;
        flipStatus = null;
    }

    private boolean startFlip(PageStatus status) {
        if (flipListener != null && !flipListener.onPageFlipStart(status, direction(status))) {
            return false;
        }
        flipStatus = status;
        return true;
    }

    private static FlipDirection direction(PageStatus status) {
        return status == PageStatus.PRE_PAGE ? FlipDirection.RIGHT : FlipDirection.LEFT;
    }

    private void animateTo(float target, boolean success) {
        animSuccess = success;
        if (animation == PageFlipAnimation.ANIM_NONE) {
            progress = target;
            endFlip(success);
            return;
        }
        animating = true;
        animFrom = progress;
        animTo = target;
        animStart = SystemClock.uptimeMillis();
        removeCallbacks(animationStep);
        post(animationStep);
    }

    private void stepAnimation() {
        if (!animating) {
            return;
        }
        float t = (SystemClock.uptimeMillis() - animStart) / (float) ANIMATION_MS;
        if (t >= 1f) {
            progress = animTo;
            animating = false;
            endFlip(animSuccess);
            return;
        }
        progress = animFrom + (animTo - animFrom) * t;
        invalidate();
        postDelayed(animationStep, 16);
    }

    private void endFlip(boolean success) {
        PageStatus status = flipStatus;
        flipStatus = null;
        dragging = false;
        animating = false;
        progress = 0;
        if (status == null) {
            return;
        }
        PageFlipManager manager = PageFlipManager.getInstance();
        if (success && manager != null && !manager.isReleased()) {
            manager.turn(status == PageStatus.NEXT_PAGE);
        }
        if (flipListener != null) {
            flipListener.onPageFlipEnd(status, success, direction(status));
        }
        invalidate();
    }

    private PageFlipType regionType(float x, float y) {
        int ix = (int) x;
        int iy = (int) y;
        if (topLeft != null || bottomLeft != null || topRight != null || bottomRight != null) {
            if ((topLeft != null && topLeft.contains(ix, iy)) || (bottomLeft != null && bottomLeft.contains(ix, iy))) {
                return PageFlipType.PRE_PAGE;
            }
            if ((topRight != null && topRight.contains(ix, iy)) || (bottomRight != null && bottomRight.contains(ix, iy))) {
                return PageFlipType.NEXT_PAGE;
            }
            return PageFlipType.CUR_PAGE;
        }
        int w = pageWidth();
        if (x < w / 3f) {
            return PageFlipType.PRE_PAGE;
        }
        if (x > w * 2 / 3f) {
            return PageFlipType.NEXT_PAGE;
        }
        return PageFlipType.CUR_PAGE;
    }

    private int pageWidth() {
        int w = getWidth();
        if (w <= 0) {
            w = screenWidth;
        }
        return Math.max(1, w);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pageTurnListener != null && !pageTurnListener.acceptTouch(this, event)) {
            return false;
        }
        if (!flipEnabled || readingMode) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                gestureRefused = animating || (footerSize > 0 && y > getHeight() - footerSize);
                return true;

            case MotionEvent.ACTION_MOVE:
                if (gestureRefused || animating || longPressFlip) {
                    return true;
                }
                float dx = x - downX;
                if (!dragging && flipStatus == null && Math.abs(dx) > touchSlop
                        && Math.abs(dx) > Math.abs(y - downY)) {
                    if (startFlip(dx < 0 ? PageStatus.NEXT_PAGE : PageStatus.PRE_PAGE)) {
                        dragging = true;
                    } else {
                        gestureRefused = true;
                    }
                }
                if (dragging) {
                    float p = (flipStatus == PageStatus.NEXT_PAGE ? -dx : dx) / pageWidth();
                    progress = Math.max(0f, Math.min(1f, p));
                    invalidate();
                }
                return true;

            case MotionEvent.ACTION_UP:
                if (longPressFlip) {
                    setLongPressFlip(false);
                    return true;
                }
                if (dragging) {
                    dragging = false;
                    boolean success = progress > 0.2f;
                    animateTo(success ? 1f : 0f, success);
                    return true;
                }
                if (!gestureRefused && !animating && Math.abs(x - downX) <= touchSlop
                        && Math.abs(y - downY) <= touchSlop) {
                    PageFlipType type = regionType(x, y);
                    if (type != PageFlipType.CUR_PAGE) {
                        flipPage(type);
                        return true;
                    }
                    return false;
                }
                return true;

            case MotionEvent.ACTION_CANCEL:
                resetTouchState();
                return true;

            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        PageFlipManager manager = PageFlipManager.getInstance();
        if (flipStatus == null || manager == null || manager.isReleased() || progress <= 0f) {
            drawCurrentPage(canvas);
            return;
        }
        Bitmap current = manager.getPage(PageFlipType.CUR_PAGE).getBitmap();
        Bitmap target = manager.getPage(flipStatus == PageStatus.NEXT_PAGE
                ? PageFlipType.NEXT_PAGE : PageFlipType.PRE_PAGE).getBitmap();
        int w = pageWidth();
        float shift = progress * w;
        canvas.drawColor(pageBackgroundColor);
        if (flipStatus == PageStatus.NEXT_PAGE) {
            // the current page leaves to the left over (or beside) the next one
            float targetX = animation == PageFlipAnimation.ANIM_TRANSLAT ? w - shift : 0;
            drawBitmap(canvas, target, targetX);
            drawBitmap(canvas, current, -shift);
            canvas.drawLine(w - shift, 0, w - shift, getHeight(), shadowPaint);
        } else {
            // the previous page comes in from the left over (or beside) the current one
            float currentX = animation == PageFlipAnimation.ANIM_TRANSLAT ? shift : 0;
            drawBitmap(canvas, current, currentX);
            drawBitmap(canvas, target, shift - w);
            canvas.drawLine(shift, 0, shift, getHeight(), shadowPaint);
        }
    }

    private void drawBitmap(Canvas canvas, Bitmap bitmap, float x) {
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, x, 0, bitmapPaint);
        }
    }

    /** Draws the page shown when no flip is under way: the current buffer's bitmap. */
    public void drawCurrentPage(Canvas canvas) {
        PageFlipManager manager = PageFlipManager.getInstance();
        Bitmap bitmap = null;
        if (manager != null && !manager.isReleased()) {
            bitmap = manager.getPage(PageFlipType.CUR_PAGE).getBitmap();
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        } else {
            canvas.drawColor(pageBackgroundColor);
        }
    }
}
