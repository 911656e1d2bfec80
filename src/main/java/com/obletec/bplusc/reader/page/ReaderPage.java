package com.obletec.bplusc.reader.page;

import android.view.GestureDetector;

import com.neusoft.b.b.a.b;
import com.neusoft.html.layout.nodes.MebPageEntry;
import com.obletec.bplusc.reader.parse.Chapter;


/**
 * One laid-out page of a book: the engine's page content with its text, where the page starts and
 * ends in its chapter, and the chapter it belongs to.
 */
public class ReaderPage {

    /** The chapter of a local book the page belongs to. */
    public Chapter chapter;

    /** Start and end of the page in the chapter's source. */
    public int startOffset;
    /**
     * startOffset can be below 0, and hasTitle and getOffsetInChapter both take any value at or
     * below 0 as the chapter start.
     */
    public int endOffset;

    /**
     * content is null until the engine lays the page out and again after release, and isLoaded and
     * isExtraPage read only this field.
     */
    private b content;
    private String text;
    /**
     * pageIndex counts from 0 in the chapter, and getCurrentPage shows it plus 1.
     */
    private int pageIndex;
    private Object pageData;
    private String chapterId;
    private String chapterName;
    private int chapterLength;
    private int chapterBaseOffset;
    private int progressOffset;
    private String percentText;
    private boolean hasPrevChapter;
    private boolean hasNextChapter;
    private boolean lastPage;
    private boolean highlighted;
    private int pageCount;
    private GestureDetector gestureDetector;
    private PageTouchHandler touchHandler;

    public void setContent(b content) {
        this.content = content;
    }

    public b getContent() {
        return content;
    }

    /** The engine's page entry that draws the page, or null where the page has none. */
    public MebPageEntry getPageEntry() {
        return content instanceof MebPageEntry ? (MebPageEntry) content : null;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPageText() {
        return text;
    }

    public void setStart(int start) {
        this.startOffset = start;
    }

    public int getStart() {
        return startOffset;
    }

    /**
     * This returns the same field as getStart.
     */
    public int getStartOffset() {
        return startOffset;
    }

    public void setEnd(int end) {
        this.endOffset = end;
    }

    public int getEnd() {
        return endOffset;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageData(Object pageData) {
        this.pageData = pageData;
    }

    public Object getPageData() {
        return pageData;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getChapterName() {
        return chapterName;
    }

    /** The chapter name is shown as the title of a chapter's first page. */
    public boolean hasTitle() {
        // All three must hold. For example, startOffset 0, pageIndex 0 and a name give a title,
        // while pageIndex 1 gives none.
        return startOffset <= 0 && pageIndex == 0 && chapterName != null;
    }

    public boolean hasTitleLine() {
        return hasTitle();
    }

    public String getTitle() {
        return chapterName;
    }

    public void setChapterLength(int chapterLength) {
        this.chapterLength = chapterLength;
    }

    public int getChapterLength() {
        return chapterLength;
    }

    public void setChapterBaseOffset(int chapterBaseOffset) {
        this.chapterBaseOffset = chapterBaseOffset;
    }

    public void setProgressOffset(int progressOffset) {
        this.progressOffset = progressOffset;
    }

    public int getProgressOffset() {
        return progressOffset;
    }

    public void setPercentText(String percentText) {
        this.percentText = percentText;
    }

    public void setHasPrevChapter(boolean hasPrevChapter) {
        this.hasPrevChapter = hasPrevChapter;
    }

    public boolean hasPrevChapter() {
        return hasPrevChapter;
    }

    public void setHasNextChapter(boolean hasNextChapter) {
        this.hasNextChapter = hasNextChapter;
    }

    public boolean hasNextChapter() {
        return hasNextChapter;
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }

    public boolean isLastPage() {
        return lastPage;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    /** A local book's chapter file (epub), where the page's chapter has one. */
    public String getHref() {
        return chapter == null ? null : chapter.href;
    }

    /** Where the page's chapter starts in the book. */
    public long getChapterOffset() {
        // A page without a chapter gives 0, the same as a chapter at the book's start.
        return chapter == null ? 0 : chapter.chapterOffset;
    }

    /** Where the page starts, counted from the start of its chapter (as startOffset is). */
    public int getOffsetInChapter() {
        // For example, startOffset -5 gives 0 and startOffset 120 gives 120.
        return Math.max(0, startOffset);
    }

    /** Pages made by the reader itself (not laid out from the book) are extra pages. */
    public boolean isExtraPage() {
        // This is also true for a laid-out page after release, since release clears content.
        return content == null;
    }

    /** Read-aloud can go on on a page that has text. */
    public boolean isResumable() {
        // recycle clears the text, so a recycled page is not resumable, while release alone keeps
        // the text.
        return text != null && text.length() > 0;
    }

    /** Whether the page shows the named resource (an image file of the book). */
    public boolean containsResource(String name) {
        // This is a plain substring test, so a name inside a longer name matches too.
        return name != null && text != null && text.contains(name);
    }

    /** Drops the page's content; the page is not shown again. */
    public void release() {
        // Only MebPageEntry content is cleared, and any other content is dropped without a call.
        if (content instanceof MebPageEntry) {
            ((MebPageEntry) content).clear();
        }
        content = null;
    }

    public void recycle() {
        // After this the page is neither loaded nor resumable.
        release();
        text = null;
    }

    /** True once the engine has laid the page out. */
    public boolean isLoaded() {
        // This is always the opposite of isExtraPage.
        return content != null;
    }

    /** How many pages the page's chapter has (0 while unknown). */
    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getPageCount() {
        return pageCount;
    }

    /** The page's number in its chapter, counted from 1. */
    public int getCurrentPage() {
        return pageIndex + 1;
    }

    /** Whether a page follows: a later page of the chapter or a next chapter. */
    public boolean hasNext() {
        // For example, lastPage true with no next chapter gives false, and lastPage false gives
        // true.
        return !lastPage || hasNextChapter;
    }

    /** Whether a page comes before: an earlier page of the chapter or a previous chapter. */
    public boolean hasPrevious() {
        // On page index 0, only a previous chapter makes this true.
        return pageIndex > 0 || hasPrevChapter;
    }

    /** The gestures of a page that reacts to touches itself, or null. */
    public GestureDetector getGestureDetector() {
        return gestureDetector;
    }

    /** The long-press handler of a page that reacts to touches itself, or null. */
    public PageTouchHandler getTouchHandler() {
        return touchHandler;
    }
}
