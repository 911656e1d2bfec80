package com.obletec.bplusc.reader.book;

import android.text.Layout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.neusoft.html.layout.nodes.MebPageEntry;
import com.neusoft.html.view.annotion.BookNoteAnnotation;
import com.neusoft.html.view.region.Rectangle;
import com.neusoft.reader.ui.pageflip.PageFlipManager;
import com.obletec.bplusc.reader.page.ReaderPage;

/**
 * Popup of the page's book notes: a tap on a noted passage of the shown page opens the note's
 * text next to it; the next touch or the back key closes it.
 */
public class ReaderPopupMenu {
    final BookReader reader;
    /** The view the page is drawn in; touch coordinates are relative to it. */
    final View contentView;
    final View anchorView;
    final PageFlipManager flipManager;
    private ReaderPage page;
    private String bookName;
    private String logoUrl;
    private String description;
    private BookNoteTextDialog noteDialog;

    public ReaderPopupMenu(BookReader reader, View contentView, View anchorView, PageFlipManager flipManager) {
        this.reader = reader;
        this.contentView = contentView;
        this.anchorView = anchorView;
        this.flipManager = flipManager;
    }

    /** The page whose notes can be opened. */
    public void setPage(ReaderPage page) {
        this.page = page;
    }

    /** The book the page belongs to, shown with its notes. */
    public void setBookInfo(String bookName, String logoUrl, String description) {
        this.bookName = bookName;
        this.logoUrl = logoUrl;
        this.description = description;
    }

    /**
     * False until the first note has opened, since the dialog is only made then.
     */
    public boolean isShowing() {
        return noteDialog != null && noteDialog.isShowing();
    }

    /**
     * While the popup shows, a touch closes it and is used up. Otherwise a tap (finger lifted) on
     * a noted passage opens the note and is used up.
     */
    public boolean handleTouchEvent(MotionEvent event) {
        // While the note shows, every touch is used up so the page does not flip; only the down
        // closes it.
        if (isShowing()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                dismiss();
            }
            return true;
        }
        // Only a lifted finger opens a note, so presses and drags go on to the page.
        if (event.getAction() != MotionEvent.ACTION_UP || page == null) {
            return false;
        }
        MebPageEntry entry = page.getPageEntry();
        if (entry == null || entry.getLayout() == null) {
            return false;
        }
        Layout layout = entry.getLayout();
        // Touch point relative to the origin of the page's text layout.
        float x = event.getX() - entry.getOriginX();
        float y = event.getY() - entry.getOriginY();
        // Points left of or above the text, or below its last line, hit no note; a point right of
        // a line still maps to that line's nearest character.
        if (x < 0 || y < 0 || y > layout.getHeight()) {
            return false;
        }
        int line = layout.getLineForVertical((int) y);
        // Layout offsets count from the page's first character, so entry.getOffset() is added to
        // compare with note.begin and note.end. An entry offset of 1200 and a layout offset of 35
        // give 1235.
        int offset = entry.getOffset() + layout.getOffsetForHorizontal(line, x);
        for (BookNoteAnnotation note : entry.getExtraAnnotations()) {
            // end is exclusive; when notes overlap, the first one in the list wins.
            if (offset >= note.begin && offset < note.end) {
                showNote(note, entry, layout);
                return true;
            }
        }
        return false;
    }

    /** The back key closes the popup. */
    public boolean handleKeyEvent(KeyEvent event) {
        if (isShowing() && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                dismiss();
            }
            return true;
        }
        return false;
    }

    public void dismiss() {
        if (isShowing()) {
            noteDialog.dismiss();
        }
    }

    /**
     * After this, no note can open until setPage is called again.
     */
    public void release() {
        dismiss();
        noteDialog = null;
        page = null;
    }

    private void showNote(BookNoteAnnotation note, MebPageEntry entry, Layout layout) {
        // The note is clamped to this page's text, so a note that starts on an earlier page or
        // runs past this one frames only its shown part; end is never below start.
        int start = Math.max(note.begin - entry.getOffset(), 0);
        int end = Math.min(Math.max(note.end - entry.getOffset(), start), layout.getText().length());
        int firstLine = layout.getLineForOffset(start);
        int lastLine = layout.getLineForOffset(end);
        int[] location = new int[2];
        contentView.getLocationOnScreen(location);
        // The box spans the first line's left edge to the last line's right edge, in screen
        // coordinates, because the dialog is placed on screen.
        float left = location[0] + entry.getOriginX() + layout.getLineLeft(firstLine);
        float right = location[0] + entry.getOriginX() + layout.getLineRight(lastLine);
        float top = location[1] + entry.getOriginY() + layout.getLineTop(firstLine);
        float bottom = location[1] + entry.getOriginY() + layout.getLineBottom(lastLine);
        // One dialog is made on first use and then reused; release() drops it.
        if (noteDialog == null) {
            noteDialog = new BookNoteTextDialog(reader);
        }
        noteDialog.showAt(note.content, new Rectangle(left, top, right, bottom));
    }
}
