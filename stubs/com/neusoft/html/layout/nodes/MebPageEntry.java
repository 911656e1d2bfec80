// Stand-in for the Neusoft reading engine (com.neusoft.html.*):
// one laid-out page: its text (a()), the platform text layout of its lines at the content origin,
// its place in the source (getOffset / getContentLength, in characters), its kind, and the note
// annotations the app attaches. draw() paints the lines (or the page's image).
package com.neusoft.html.layout.nodes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.neusoft.b.b.a.b;
import com.neusoft.html.elements.support.attributes.PageType;
import com.neusoft.html.view.annotion.BookNoteAnnotation;

import java.util.ArrayList;
import java.util.List;

public class MebPageEntry extends b {

    private StaticLayout layout;
    private TextPaint paint;
    private float originX;
    private float originY;
    private int contentWidth;
    private int contentHeight;
    private int offset;
    private PageType pageType = PageType.TEXTPAGE;
    private String imagePath;
    private String chapterId;
    private boolean hasFillExtraAnt;
    private final List<BookNoteAnnotation> annotations = new ArrayList<BookNoteAnnotation>();

    /**
     * @param text   the page's text as in the source
     * @param layout its lines laid out for drawing (null when only the range was worked out)
     * @param offset where the page starts in the source, in characters
     */
    public MebPageEntry(String text, StaticLayout layout, TextPaint paint, float originX, float originY,
            int contentWidth, int contentHeight, int offset) {
        this.pageText = text == null ? "" : text;
        this.layout = layout;
        this.paint = paint;
        this.originX = originX;
        this.originY = originY;
        this.contentWidth = contentWidth;
        this.contentHeight = contentHeight;
        this.offset = offset;
    }

    /** A page showing one image file. */
    public static MebPageEntry imagePage(String path, float originX, float originY, int width, int height, int offset) {
        MebPageEntry e = new MebPageEntry("", null, null, originX, originY, width, height, offset);
        e.pageType = PageType.IMGPAGE;
        e.imagePath = path;
        return e;
    }

    public PageType getPageType() {
        return pageType;
    }

    public Layout getLayout() {
        return layout;
    }

    public float getOriginX() {
        return originX;
    }

    public float getOriginY() {
        return originY;
    }

    public void setTextColor(int color) {
        if (paint != null) {
            paint.setColor(color);
        }
    }

    public synchronized void draw(Canvas canvas) {
        if (pageType == PageType.IMGPAGE) {
            drawImage(canvas);
            return;
        }
        if (layout == null) {
            return;
        }
        canvas.save();
        canvas.translate(originX, originY);
        layout.draw(canvas);
        canvas.restore();
    }

    private void drawImage(Canvas canvas) {
        if (imagePath == null) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        if (bitmap == null) {
            return;
        }
        float scale = Math.min(contentWidth / (float) bitmap.getWidth(), contentHeight / (float) bitmap.getHeight());
        scale = Math.min(scale, 1f);
        int w = (int) (bitmap.getWidth() * scale);
        int h = (int) (bitmap.getHeight() * scale);
        int left = (int) originX + (contentWidth - w) / 2;
        int top = (int) originY + (contentHeight - h) / 2;
        canvas.drawBitmap(bitmap, null, new Rect(left, top, left + w, top + h), null);
        bitmap.recycle();
    }

    /** Where the page starts in its source, in characters. */
    public int getOffset() {
        return offset;
    }

    /** Where the page starts, counted in the caller's own source (a chapter laid out page by page). */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getContentLength() {
        return pageText.length();
    }

    /**
     * Maps an offset between the page's source and the note coordinates; the stand-in keeps both
     * in source characters, so the offset is returned as it is either way.
     */
    public int transformOffset(int value, boolean toSource) {
        return value;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public synchronized void addExtraAnnotion(BookNoteAnnotation annotation) {
        annotations.add(annotation);
    }

    public synchronized void clearExtraAnnotations() {
        annotations.clear();
    }

    public synchronized List<BookNoteAnnotation> getExtraAnnotations() {
        return new ArrayList<BookNoteAnnotation>(annotations);
    }

    public boolean hasFillExtraAnt() {
        return hasFillExtraAnt;
    }

    public void setHasFillExtraAnt(boolean filled) {
        this.hasFillExtraAnt = filled;
    }

    /** Drops the drawing data; the page can no longer be drawn. */
    public synchronized void clear() {
        layout = null;
        paint = null;
        annotations.clear();
        hasFillExtraAnt = false;
    }
}
