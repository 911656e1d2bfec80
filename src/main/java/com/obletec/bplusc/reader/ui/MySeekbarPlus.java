/*
 * A seek bar that handles touch itself and reports progress to its own stored listener rather than
 * through the base class. A press only records its x position. Tracking starts once the finger
 * moves sideways past the touch slop, or at release for a tap. From then on each event maps x to a
 * progress value and notifies the listener before setting it. The drawable and offset setters keep
 * local copies so touch handling can read the current thumb.
 */
package com.obletec.bplusc.reader.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.SeekBar;

import com.obletec.bplusc.view.SeekbarPlus;
import com.norvovik.client.ResourceIds;

public class MySeekbarPlus extends SeekbarPlus {
    private SeekBar.OnSeekBarChangeListener progressListener;
    private boolean tracking;
    private Context context;
    private float downX;
    private int touchSlop;
    private Drawable thumbDrawable;
    private Drawable progressDrawable;
    private int thumbOffset;

    /**
     * Reads no styled attributes, so touchSlop stays 0 and any sideways move starts tracking.
     */
    public MySeekbarPlus(Context context) {
        super(context);
    }

    public MySeekbarPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Styled attributes at indexes 0, 1 and 2 give the progress drawable, the thumb and the
        // thumb offset (default 0). Each goes through its setter so the local copy and the base
        // class agree.
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.attrsQuaternary);
        progressDrawable = a.getDrawable(0);
        setProgressDrawable(progressDrawable);
        thumbDrawable = a.getDrawable(1);
        setThumb(thumbDrawable);
        thumbOffset = a.getDimensionPixelOffset(2, 0);
        setThumbOffset(thumbOffset);
        a.recycle();
        this.context = context;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public MySeekbarPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.attrsQuaternary);
        progressDrawable = a.getDrawable(0);
        setProgressDrawable(progressDrawable);
        thumbDrawable = a.getDrawable(1);
        setThumb(thumbDrawable);
        thumbOffset = a.getDimensionPixelOffset(2, 0);
        setThumbOffset(thumbOffset);
        a.recycle();
        this.context = context;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener l) {
        // The listener is kept here and not passed to super, so it only hears the calls this class
        // makes.
        progressListener = l;
    }

    @Override
    public void setProgressDrawable(Drawable d) {
        super.setProgressDrawable(d);
        progressDrawable = d;
    }

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        thumbDrawable = thumb;
    }

    @Override
    public void setThumbOffset(int thumbOffset) {
        super.setThumbOffset(thumbOffset);
        this.thumbOffset = thumbOffset;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar returns false so the touch falls through; an enabled one consumes every
        // event.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // isPendingDrag always returns true, so a press only records downX and the else branch
            // never runs.
            if (isPendingDrag()) {
                downX = event.getX();
            } else {
                setPressed(true);
                if (thumbDrawable != null) {
                    invalidate(thumbDrawable.getBounds());
                }
                applyThumb();
                updateProgress(event);
                onPressed();
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            if (tracking) {
                stopTracking();
                setPressed(false);
            }
            invalidate();
            break;
        case MotionEvent.ACTION_UP:
            if (tracking) {
                updateProgress(event);
                stopTracking();
                setPressed(false);
            } else {
                // A tap with no drag lands here: tracking starts, progress jumps to the release
                // point, and tracking stops, all in one event.
                applyThumb();
                updateProgress(event);
                stopTracking();
            }
            invalidate();
            break;
        case MotionEvent.ACTION_MOVE:
            if (tracking) {
                updateProgress(event);
            } else {
                // Example: with a touch slop of 16 px, a press at x 100 starts tracking only once
                // the finger goes beyond x 116 or below x 84.
                if (Math.abs(event.getX() - downX) > touchSlop) {
                    setPressed(true);
                    if (thumbDrawable != null) {
                        invalidate(thumbDrawable.getBounds());
                    }
                    applyThumb();
                    updateProgress(event);
                    onPressed();
                }
            }
            break;
        default:
            break;
        }
        return true;
    }

    private void applyThumb() {
        tracking = true;
        if (progressListener != null) {
            progressListener.onStartTrackingTouch(this);
        }
    }

    private void stopTracking() {
        tracking = false;
        if (progressListener != null) {
            progressListener.onStopTrackingTouch(this);
        }
    }

    private void updateProgress(MotionEvent event) {
        final int touchX = (int) event.getX();

        final int max = getMax();

        final int thumbWidth = thumbDrawable.getIntrinsicWidth();
        final int paddingLeft = getPaddingLeft();
        final int paddingRight = getPaddingRight();
        final int width = getWidth();

        // Progress spans the track between the thumb's centre at either end. Example: width 240,
        // paddings 10, thumb 20 and max 100 give drawX 20 and availableWidth 200, so a touch at x
        // 120 yields (100 * 100) / 200 = 50; a touch at x 5 gives a negative scale, which is
        // clamped to 0.
        final int drawX = paddingLeft + thumbWidth / 2;
        final int availableWidth = width - paddingRight - thumbWidth / 2
                - drawX;

        final int scale = ((touchX - drawX) * max) / availableWidth;

        int progresspre;
        if (scale < 0) {
            progresspre = 0;
        } else if (scale <= max) {
            progresspre = scale;
        } else {
            progresspre = max;
        }

        // The listener hears onProgressChanged with fromUser true only when the value changes, and
        // before setProgress applies it.
        if (getProgress() != progresspre) {
            if (progressListener != null) {
                progressListener.onProgressChanged(this, progresspre, true);
            }
            setProgress(progresspre);
        }
    }

    private void onPressed() {
    }

    private boolean isPendingDrag() {
        return true;
    }

}
