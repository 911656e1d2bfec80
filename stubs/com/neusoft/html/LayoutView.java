// Stand-in for the Neusoft reading engine (com.neusoft.html.LayoutView): the layout settings of
// the reading view (page size and margins, font, size, line, paragraph, letter and word spacing,
// colours) that HtmlViewer lays pages out with, the page now shown, and what is drawn over it: the
// text selection (long press, then dragging its ends), the read-aloud highlight and the notes.
package com.neusoft.html;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.Layout;
import android.text.TextPaint;
import android.view.MotionEvent;

import com.neusoft.html.elements.support.font.FontFactory;
import com.neusoft.html.layout.nodes.MebPageEntry;
import com.neusoft.html.view.annotion.BookNoteAnnotation;
import com.neusoft.reader.model.SelectedContent;

import java.util.ArrayList;
import java.util.List;

public class LayoutView {

    private final float scaledDensity;
    private int fontSize = 18;
    private float lineSpace = 1.34f;
    private float paragraphSpace = 0.4f;
    private float letterSpacing;
    private float wordSpacing;
    private int viewWidth;
    private int viewHeight;
    private float marginLeft;
    private float marginTop;
    private float marginRight;
    private float marginBottom;
    private int textColor = 0xFF000000;
    private int titleColor = 0xFF000000;
    private int underLineColor = 0xFFAE8C57;
    private int highlightColor = 0x4C788FA6;
    private String defaultFont;
    private Bitmap noteFootBitmap;

    private MebPageEntry entry;
    private boolean selectable;
    private int selStart = -1;
    private int selEnd = -1;
    private int dragArea = -1;
    private int voiceStart = -1;
    private int voiceEnd = -1;
    private SelectStatusNotify observer;
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LayoutView(Context context) {
        scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        viewWidth = context.getResources().getDisplayMetrics().widthPixels;
        viewHeight = context.getResources().getDisplayMetrics().heightPixels;
        defaultFont = FontFactory.getDefaultFont();
        HtmlViewer.getIntance().attach(this);
    }

    /** The layout library pages are laid out with (bound to this view's settings). */
    public Object getLayoutLibrary() {
        HtmlViewer viewer = HtmlViewer.getIntance();
        viewer.attach(this);
        return viewer;
    }

    public void setFontSize(int size) {
        this.fontSize = size;
    }

    /** Line spacing as a multiple of the line height. */
    public void setLineSpace(float space) {
        this.lineSpace = space;
    }

    /** Space after a paragraph as a multiple of the font size. */
    public void setParagraphSpace(float space) {
        this.paragraphSpace = space;
    }

    /** Space between letters, in ems (as the platform's text layout takes it). */
    public void setLetterSpacing(float spacing) {
        this.letterSpacing = spacing;
    }

    /** Extra space between words, in pixels. */
    public void setWordSpacing(float spacing) {
        this.wordSpacing = spacing;
    }

    /** The page size and the margins of the text area, in pixels. */
    public void setLayoutScale(int width, int height, float left, float top, float right, float bottom) {
        this.viewWidth = width;
        this.viewHeight = height;
        this.marginLeft = left;
        this.marginTop = top;
        this.marginRight = right;
        this.marginBottom = bottom;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setExtralTitleColor(int color) {
        this.titleColor = color;
    }

    public void setDefaultFont(String name) {
        this.defaultFont = name;
    }

    public void setUnderLineColor(int color) {
        this.underLineColor = color;
    }

    public void setHightlightColor(int color) {
        this.highlightColor = color;
    }

    public void setBookNoteFootBitmap(Bitmap bitmap) {
        this.noteFootBitmap = bitmap;
    }

    int getTextColor() {
        return textColor;
    }

    int getTitleColor() {
        return titleColor;
    }

    float getLineSpace() {
        return lineSpace;
    }

    float getParagraphSpace() {
        return paragraphSpace;
    }

    int getContentWidth() {
        return Math.max(1, (int) (viewWidth - marginLeft - marginRight));
    }

    int getContentHeight() {
        return Math.max(1, (int) (viewHeight - marginTop - marginBottom));
    }

    float getContentLeft() {
        return marginLeft;
    }

    float getContentTop() {
        return marginTop;
    }

    TextPaint newTextPaint() {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(fontSize * scaledDensity);
        paint.setColor(textColor);
        paint.setTypeface(FontFactory.getTypeface(defaultFont));
        paint.setLetterSpacing(letterSpacing);
        paint.setWordSpacing(wordSpacing);
        return paint;
    }

    /** The page now shown; selection and read-aloud marks refer to it. */
    public void setPageContent(MebPageEntry pageEntry) {
        if (pageEntry != entry) {
            selStart = -1;
            selEnd = -1;
            voiceStart = -1;
            voiceEnd = -1;
        }
        this.entry = pageEntry;
    }

    public void registSelectObserver(SelectStatusNotify notify) {
        this.observer = notify;
    }

    public void setSelectAble(boolean able) {
        this.selectable = able;
        if (!able) {
            selStart = -1;
            selEnd = -1;
            dragArea = -1;
        }
    }

    /** Which end of the selection the finger moves: 0 the start, 1 the end, else none. */
    public void setDragArea(int area) {
        this.dragArea = area;
    }

    /**
     * A long press: selects from the character under the finger to the end of its clause.
     * @return true when a selection was made
     */
    public boolean setTouchSelect(MotionEvent event) {
        int pos = offsetAt(event.getX(), event.getY());
        if (pos < 0) {
            return false;
        }
        String text = entry.a();
        int end = pos + 1;
        while (end < text.length() && "。！？；，.!?;,\n".indexOf(text.charAt(end - 1)) < 0) {
            end++;
        }
        while (end > pos + 1 && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        selStart = pos;
        selEnd = end;
        selectable = true;
        notifySelection();
        if (observer != null) {
            observer.b();
            observer.c();
        }
        return true;
    }

    /** Moves the dragged end of the selection; lifting the finger settles it. */
    public void touchEvent(MotionEvent event) {
        if (!selectable || selStart < 0) {
            return;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                int pos = offsetAt(event.getX(), event.getY());
                if (pos < 0 || (dragArea != 0 && dragArea != 1)) {
                    return;
                }
                if (dragArea == 0) {
                    selStart = Math.min(pos, selEnd - 1);
                } else {
                    selEnd = Math.max(pos + 1, selStart + 1);
                }
                if (observer != null) {
                    observer.a();
                }
                notifySelection();
                if (observer != null) {
                    observer.c();
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragArea = -1;
                if (observer != null) {
                    observer.b();
                    observer.d();
                }
                break;
            default:
                break;
        }
    }

    public String getSelectText() {
        if (entry == null || selStart < 0 || selEnd <= selStart) {
            return "";
        }
        String text = entry.a();
        return text.substring(Math.min(selStart, text.length()), Math.min(selEnd, text.length()));
    }

    public SelectedContent getSelectedContent() {
        if (entry == null || selStart < 0) {
            return null;
        }
        return new SelectedContent(getSelectText(), entry.getOffset() + selStart, entry.getOffset() + selEnd);
    }

    /** The text between places start and end of the chapter, as far as the page shown holds it. */
    public String getPartText(int start, int end) {
        if (entry == null) {
            return "";
        }
        String text = entry.a();
        int s = Math.max(0, Math.min(start - entry.getOffset(), text.length()));
        int e = Math.max(s, Math.min(end - entry.getOffset(), text.length()));
        return text.substring(s, e);
    }

    /**
     * Marks the text being read aloud: it starts at character start of the page and is as long
     * as the span end..scroll the synthesizer reported (raw tells that the span came straight from
     * the synthesizer; the mark is the same either way).
     */
    public void caculateVoiceArea(int start, int end, int scroll, boolean raw) {
        voiceStart = start;
        voiceEnd = start + Math.max(0, scroll - end);
    }

    public void clearVoiceArea() {
        voiceStart = -1;
        voiceEnd = -1;
    }

    /** Draws the read-aloud mark and the selection over the page. */
    public void drawTextSelector(Canvas canvas) {
        if (entry == null || entry.getLayout() == null) {
            return;
        }
        markPaint.setStyle(Paint.Style.FILL);
        if (voiceStart >= 0 && voiceEnd > voiceStart) {
            markPaint.setColor(highlightColor);
            for (RectF r : rangeRects(entry, voiceStart, voiceEnd)) {
                canvas.drawRect(r, markPaint);
            }
        }
        if (selectable && selStart >= 0 && selEnd > selStart) {
            markPaint.setColor(highlightColor);
            List<RectF> rects = rangeRects(entry, selStart, selEnd);
            if (HtmlSelectView.DRAWMODE != HtmlSelectView.SelectDrawMode.CHARACTER_CONTAINER) {
                for (RectF r : rects) {
                    r.left = entry.getOriginX();
                    r.right = entry.getOriginX() + entry.getLayout().getWidth();
                }
            }
            for (RectF r : rects) {
                canvas.drawRect(r, markPaint);
            }
        }
    }

    /** Underlines each note of the page and puts the note mark after it. */
    public void drawBookAnnotations(Canvas canvas, MebPageEntry pageEntry, boolean pressed) {
        if (pageEntry == null || pageEntry.getLayout() == null) {
            return;
        }
        markPaint.setColor(underLineColor);
        markPaint.setStrokeWidth(Math.max(1f, scaledDensity));
        for (BookNoteAnnotation note : pageEntry.getExtraAnnotations()) {
            int s = note.begin - pageEntry.getOffset();
            int e = note.end - pageEntry.getOffset();
            List<RectF> rects = rangeRects(pageEntry, s, e);
            for (RectF r : rects) {
                canvas.drawLine(r.left, r.bottom, r.right, r.bottom, markPaint);
            }
            if (noteFootBitmap != null && !noteFootBitmap.isRecycled() && !rects.isEmpty()) {
                RectF last = rects.get(rects.size() - 1);
                canvas.drawBitmap(noteFootBitmap, last.right, last.bottom - noteFootBitmap.getHeight(), null);
            }
        }
    }

    /** Forgets the page and the marks. */
    public void clear() {
        entry = null;
        selStart = -1;
        selEnd = -1;
        clearVoiceArea();
        observer = null;
        noteFootBitmap = null;
        HtmlViewer.getIntance().detach(this);
    }

    private void notifySelection() {
        if (observer == null || entry == null || entry.getLayout() == null) {
            return;
        }
        Layout layout = entry.getLayout();
        float ox = entry.getOriginX();
        float oy = entry.getOriginY();
        int first = layout.getLineForOffset(selStart);
        int last = layout.getLineForOffset(Math.max(selStart, selEnd - 1));
        PointF left = new PointF(ox + layout.getPrimaryHorizontal(selStart), oy + layout.getLineBottom(first));
        float rightX = selEnd >= layout.getLineEnd(last) ? layout.getLineRight(last) : layout.getPrimaryHorizontal(selEnd);
        PointF right = new PointF(ox + rightX, oy + layout.getLineBottom(last));
        observer.a(left, layout.getLineBottom(first) - layout.getLineTop(first), right,
                layout.getLineBottom(last) - layout.getLineTop(last));
    }

    /** The character under a point of the view, or -1. */
    private int offsetAt(float x, float y) {
        if (entry == null || entry.getLayout() == null || entry.a().length() == 0) {
            return -1;
        }
        Layout layout = entry.getLayout();
        int line = layout.getLineForVertical((int) (y - entry.getOriginY()));
        int pos = layout.getOffsetForHorizontal(line, x - entry.getOriginX());
        return Math.max(0, Math.min(pos, entry.a().length() - 1));
    }

    /** One box per line covering the characters start..end of the page. */
    private static List<RectF> rangeRects(MebPageEntry pageEntry, int start, int end) {
        List<RectF> rects = new ArrayList<RectF>();
        Layout layout = pageEntry.getLayout();
        if (layout == null) {
            return rects;
        }
        start = Math.max(0, start);
        end = Math.min(end, layout.getText().length());
        if (end <= start) {
            return rects;
        }
        float ox = pageEntry.getOriginX();
        float oy = pageEntry.getOriginY();
        int first = layout.getLineForOffset(start);
        int last = layout.getLineForOffset(end - 1);
        for (int line = first; line <= last; line++) {
            float l = line == first ? layout.getPrimaryHorizontal(start) : layout.getLineLeft(line);
            float r = (line == last && end < layout.getLineEnd(line)) ? layout.getPrimaryHorizontal(end)
                    : layout.getLineRight(line);
            rects.add(new RectF(ox + l, oy + layout.getLineTop(line), ox + r, oy + layout.getLineBottom(line)));
        }
        return rects;
    }
}
