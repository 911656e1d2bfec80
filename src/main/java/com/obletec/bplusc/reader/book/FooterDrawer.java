package com.obletec.bplusc.reader.book;

import android.graphics.Canvas;

/**
 * Draws the footer of a reader page: reading progress, clock, battery and a reminder or hint text.
 */
public interface FooterDrawer {
    /**
     * Gets the page size; the floats are the progress text's left edge, the top, the clock's right
     * edge and the bottom.
     */
    void initLayout(int width, int height, float progressLeft, float top, float timeRight, float bottom);

    void draw(Canvas canvas, boolean isNoteMarkerShowing);

    void setColors(int footerStripeColor, int footerTextColor);

    void setBatteryPercent(int percent);

    void setProgressText(String progressText);

    void setTimeText(String timeText);

    void setBookName(String bookName);

    void setEnabled(boolean enable);

    void setHintText(String text);

    void release();
}
