package com.obletec.bplusc.reader.book;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A flat progress bar: the part of its bounds from the left edge to progress / maxProgress of the
 * width is filled with the colour.
 */
public class ProgressBarDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float maxProgress = 100f;
    private float progress = 0f;

    public void setMaxProgress(float maxProgress) {
        // Stored as given; progress is clamped against the new max only on the next setProgress.
        this.maxProgress = maxProgress;
    }

    public void setProgress(float progress) {
        // Clamped to 0..maxProgress; for example 130 with a max of 100 is kept as 100, and -5 as
        // 0.
        this.progress = Math.max(0f, Math.min(progress, maxProgress));
        invalidateSelf();
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // A max of zero or less would divide by zero below, so nothing is drawn.
        if (maxProgress <= 0 || bounds.isEmpty()) {
            return;
        }
        // For example, bounds 200 wide at left 0 with progress 30 of 100 fill up to x = 60.
        float right = bounds.left + bounds.width() * progress / maxProgress;
        canvas.drawRect(bounds.left, bounds.top, right, bounds.bottom, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // TRANSLUCENT because only part of the bounds is painted.
        return PixelFormat.TRANSLUCENT;
    }
}
