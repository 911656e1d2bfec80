package com.obletec.bplusc.reader.listeningbook;

import android.text.TextPaint;

import java.util.ArrayList;
import java.util.List;

/**
 * Breaks a text into lines that fit a width. Each line is {start, end} with an inclusive end.
 * With an ellipsis, at most maxLines lines are kept and the last one is cut so that the ellipsis
 * and the "more" text fit behind it.
 */
class LineLayout {

    private final List<int[]> lines = new ArrayList<int[]>();
    private boolean ellipsized;
    private float ellipsisX;
    private float moreTextX;
    private float moreTextWidth;

    List<int[]> getLines() {
        return lines;
    }

    boolean isEllipsized() {
        return ellipsized;
    }

    float getEllipsisX() {
        return ellipsisX;
    }

    float getMoreTextX() {
        return moreTextX;
    }

    float getMoreTextWidth() {
        return moreTextWidth;
    }

    /** Breaks the whole text; returns the width of the widest line. */
    int breakLines(String text, int width, TextPaint paint) {
        return breakLinesWithEllipsis(text, null, null, -1, width, paint);
    }

    int breakLinesWithEllipsis(String text, String ellipsis, String moreText, int maxLines,
            int width, TextPaint paint) {
        lines.clear();
        ellipsized = false;
        ellipsisX = 0;
        moreTextX = 0;
        moreTextWidth = moreText == null ? 0 : paint.measureText(moreText);
        if (text == null || text.length() == 0 || width <= 0) {
            return 0;
        }
        float widest = 0;
        int start = 0;
        int length = text.length();
        while (start < length) {
            int count = paint.breakText(text, start, length, true, width, null);
            if (count <= 0) {
                count = 1;
            }
            int end = start + count;
            int newline = text.indexOf('\n', start);
            if (newline >= 0 && newline < end) {
                end = newline + 1;
            }
            boolean last = maxLines > 0 && lines.size() == maxLines - 1 && end < length;
            if (last && ellipsis != null) {
                float tail = paint.measureText(ellipsis) + moreTextWidth;
                int fit = paint.breakText(text, start, end, true, Math.max(0, width - tail), null);
                end = start + Math.max(fit, 0);
                ellipsized = true;
            }
            int lineEnd = Math.max(start, end - 1);
            lines.add(new int[] { start, lineEnd });
            float lineWidth = paint.measureText(text, start, lineEnd + 1);
            if (ellipsized) {
                ellipsisX = lineWidth;
                moreTextX = lineWidth + paint.measureText(ellipsis);
                lineWidth = moreTextX + moreTextWidth;
            }
            widest = Math.max(widest, lineWidth);
            if (ellipsized) {
                break;
            }
            start = Math.max(end, start + 1);
        }
        return (int) Math.ceil(widest);
    }
}
