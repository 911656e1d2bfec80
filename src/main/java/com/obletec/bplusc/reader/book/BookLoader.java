package com.obletec.bplusc.reader.book;

import com.neusoft.b.b.a.b;
import com.neusoft.html.HtmlDocumentRsp;
import com.neusoft.html.HtmlParseType;
import com.neusoft.html.HtmlViewer;
import com.neusoft.html.ParagraphData;
import com.neusoft.html.layout.nodes.MebPageEntry;
import com.obletec.bplusc.download.BookDownloader;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp_PageInfo;
import com.obletec.bplusc.reader.page.ReaderPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Page composer of the online reader: lays the chapter page (one page of the server's chapter,
 * in HTML) that is being read out into screen pages with the reading engine, keeps them, and
 * moves through them. Parsed documents of pages fetched ahead are kept by chapter and page id.
 */
public class BookLoader {
    final HtmlViewer viewer;
    final BookReader reader;
    private ReaderPopupMenu popupMenu;
    private ContentSource source;
    private BookDownloader requester;

    /** The chapter and the index of its page that is laid out, and the style it is laid out with. */
    private ChapterInfo2Rsp chapter;
    private int chapterPageIndex;
    private String style;
    /** Screen pages of that chapter page, in order, and the one shown. */
    private final List<ReaderPage> pages = new ArrayList<ReaderPage>();
    private int current = -1;
    /** The page holding the offset of the last load: where reading of the chapter page begins. */
    private int anchor = -1;
    /** Parsed chapter pages, by "chapterId_pageId". */
    private final Map<String, HtmlDocumentRsp> documents = new HashMap<String, HtmlDocumentRsp>();

    public BookLoader(HtmlViewer viewer, BookReader reader) {
        this.viewer = viewer;
        this.reader = reader;
    }

    public void setPopupMenu(ReaderPopupMenu popupMenu) {
        this.popupMenu = popupMenu;
    }

    /** Where the chapters come from: the portal, or a downloaded book read through requester. */
    public void setBookSource(ContentSource source, BookDownloader requester) {
        this.source = source;
        this.requester = requester;
    }

    /** Keeps a parsed chapter page so that loadPage need not parse it again. */
    public void cacheDocument(String chapterId, String pageId, HtmlDocumentRsp document, boolean online,
            BookDownloader requester) {
        if (document != null) {
            // Kept under "chapterId_pageId", the key documentOf looks up; a null document is not
            // stored, so that page is parsed when it is laid out.
            documents.put(chapterId + "_" + pageId, document);
        }
    }

    /**
     * Lays page pageIndex of the chapter (its content is chapter.getContent()) out and makes the
     * screen page holding offset (a character offset in the chapter, or a layout offset from a
     * PagePosition when byCharOffset is false) the current one.
     */
    public void load(ChapterInfo2Rsp chapter, String style, int pageIndex, int offset, boolean byCharOffset) {
        this.chapter = chapter;
        this.style = style;
        this.chapterPageIndex = pageIndex;
        layout(chapter, pageIndex, style, pages);
        // With no pages, current is -1 and getCurrentPage then returns null.
        current = pages.isEmpty() ? -1 : indexOf(offset, byCharOffset, true);
        // anchor keeps the requested page so that getFirstPage can return to it after paging.
        anchor = current;
    }

    /** Lays the current chapter page out again (new font or spacing), staying on the same text. */
    public void reload() {
        if (chapter == null) {
            return;
        }
        ReaderPage shown = getCurrentPage();
        // With nothing shown, offset 0 is used, which indexOf maps to the first page.
        int start = shown == null ? 0 : shown.getStart();
        layout(chapter, chapterPageIndex, style, pages);
        // The old start is a character offset, so it is matched by character offset whichever way
        // load was called.
        current = pages.isEmpty() ? -1 : indexOf(start, true, true);
        anchor = current;
    }

    /** Drops the laid-out pages; the next getCurrentPage lays the chapter page out again. */
    public void clearLayout() {
        ReaderPage shown = getCurrentPage();
        int start = shown == null ? 0 : shown.getStart();
        // The list is emptied before laying out, so with no chapter the loader holds no pages and
        // current stays -1.
        pages.clear();
        current = -1;
        if (chapter != null) {
            layout(chapter, chapterPageIndex, style, pages);
            current = pages.isEmpty() ? -1 : indexOf(start, true, true);
        }
        anchor = current;
    }

    public ReaderPage getCurrentPage() {
        return current >= 0 && current < pages.size() ? pages.get(current) : null;
    }

    /** The page the last load asked for (the one holding its offset). */
    public ReaderPage getFirstPage() {
        // Moves current as well, so next and previous paging go on from the anchor.
        current = anchor;
        return getCurrentPage();
    }

    /** The last page of the chapter page, for reading it from its end. */
    public ReaderPage getLastPage() {
        // An empty list gives current -1 and a null page.
        current = pages.size() - 1;
        return getCurrentPage();
    }

    /** The screen page after page, or null at the end of the chapter page; nothing moves. */
    public ReaderPage getNextPage(ReaderPage page) {
        // A page not in this list, such as one from loadPage, gives null.
        int index = pages.indexOf(page);
        return index >= 0 && index + 1 < pages.size() ? pages.get(index + 1) : null;
    }

    /** Moves to the next laid-out page; null at the end of the chapter page. */
    public ReaderPage nextCachedPage() {
        // Also returns null without moving when nothing is laid out (current -1).
        if (current < 0 || current + 1 >= pages.size()) {
            return null;
        }
        current++;
        return pages.get(current);
    }

    /** Moves to the previous laid-out page; null at the start of the chapter page. */
    public ReaderPage previousCachedPage() {
        if (current <= 0) {
            return null;
        }
        current--;
        return pages.get(current);
    }

    /**
     * Moves to the screen page holding offset (see load). position 2 asks for the page that ends
     * at offset, as when coming back from the following page.
     */
    public ReaderPage seek(int offset, boolean forward, int position, boolean byCharOffset) {
        if (pages.isEmpty()) {
            return null;
        }
        // Any position other than 2 finds the page that contains offset.
        current = indexOf(offset, byCharOffset, position != 2);
        return getCurrentPage();
    }

    /** The first screen page of page index of chapter, laid out apart from the current pages. */
    public ReaderPage loadPage(ChapterInfo2Rsp chapter, int index) {
        // A separate list leaves the current pages, current and anchor as they are.
        List<ReaderPage> laidOut = new ArrayList<ReaderPage>();
        // Laid out with the chapter's own style, not the one stored by load.
        layout(chapter, index, chapter.getStyle(), laidOut);
        return laidOut.isEmpty() ? null : laidOut.get(0);
    }

    /** Forgets the chapter and its pages. */
    public void clear() {
        // The parsed documents stay; clearCache drops them.
        releasePages(pages);
        chapter = null;
        current = -1;
        anchor = -1;
        if (popupMenu != null) {
            popupMenu.dismiss();
        }
    }

    /** Forgets the parsed documents kept for pages fetched ahead. */
    public void clearCache() {
        documents.clear();
    }

    public void destroy() {
        clear();
        clearCache();
        popupMenu = null;
    }

    public void release() {
        destroy();
        requester = null;
        source = null;
    }

    private void layout(ChapterInfo2Rsp chapter, int pageIndex, String style, List<ReaderPage> out) {
        // out is emptied first, so a page whose HTML is missing ends with no screen pages rather
        // than old ones.
        releasePages(out);
        HtmlDocumentRsp document = documentOf(chapter, pageIndex, style);
        // A missing document or missing text is laid out as empty text.
        String text = document == null || document.getPageText() == null ? "" : document.getPageText();
        // The character offset of this chapter page within the chapter, so page offsets count from
        // the chapter start. Example: base 3000 and a first screen page of 1200 characters make
        // the second start at 4200.
        int base = chapter.getPageStartOffset(pageIndex);
        int position = 0;
        // An image-only chapter page (a cover) makes one page.
        if (text.trim().length() == 0 && document != null && !document.mImageList.isEmpty()) {
            b entry = viewer.layoutParagraph(document, true, true, null);
            if (entry != null) {
                // The cover page holds no characters: its start and end are both base.
                out.add(newPage(chapter, entry, pageIndex, base, 0, 0, out.size()));
            }
            return;
        }
        while (position < text.length()) {
            // The engine gets the rest of the text and fills one screen page; the length of the
            // text it took moves position on.
            b entry = viewer.layoutParagraph(new Remainder(text.substring(position)), true, true, null);
            int length = entry == null ? 0 : entry.a().length();
            // When nothing is taken, position cannot advance, so the loop stops here instead of
            // running forever; any text left over gets no page.
            if (length == 0) {
                break;
            }
            out.add(newPage(chapter, entry, pageIndex, base, position, length, out.size()));
            position += length;
        }
        if (!out.isEmpty()) {
            // Only the final screen page of the last chapter page is marked last: with 3 chapter
            // pages, that is pageIndex 2.
            out.get(out.size() - 1).setLastPage(pageIndex >= chapter.getPageCount() - 1);
        }
    }

    private HtmlDocumentRsp documentOf(ChapterInfo2Rsp chapter, int pageIndex, String style) {
        ChapterInfo2Rsp_PageInfo info = chapter.getPage(pageIndex);
        if (info != null) {
            // The order is a document fetched ahead, then the one held by the page info, then a
            // fresh parse.
            HtmlDocumentRsp cached = documents.get(chapter.getChapterId() + "_" + info.getPageId());
            if (cached != null) {
                return cached;
            }
            if (info.getDocument() != null) {
                return info.getDocument();
            }
        }
        // The chapter's current page holds its HTML in getContent; other pages come from
        // getPageContent.
        String html = pageIndex == chapter.currentPageIndex ? chapter.getContent() : chapter.getPageContent(pageIndex);
        if (html == null) {
            return null;
        }
        // The parsed document is not kept here, so laying this page out again parses it again.
        return viewer.parseHtmlDocument(html, HtmlParseType.PARSE_MEB_BOOK, true, pageIndex, style);
    }

    private ReaderPage newPage(ChapterInfo2Rsp chapter, b entry, int pageIndex, int base, int position, int length,
            int number) {
        ReaderPage page = new ReaderPage();
        // The engine counts the page's selection and notes from the text it was given (the rest of
        // the chapter page from position) and knows no chapter: the entry is placed in the chapter.
        ((MebPageEntry) entry).setOffset(base + position);
        ((MebPageEntry) entry).setChapterId(chapter.getChapterId());
        page.setContent(entry);
        page.setText(entry.a());
        page.setStart(base + position);
        page.setEnd(base + position + length);
        // number counts screen pages within this chapter page, while the count is the chapter's
        // number of chapter pages.
        page.setPageIndex(number);
        page.setPageCount(chapter.getPageCount());
        // The engine lays the source text out unchanged, so the layout offset equals the character
        // offset in the chapter.
        page.setPageData(new PagePosition(base + position, base + position, length));
        page.setChapterId(chapter.getChapterId());
        page.setChapterName(chapter.getChapterName());
        // More chapter pages before or after also count, so paging can go past this chapter page.
        page.setHasPrevChapter(chapter.getPrevChapterId() != null || pageIndex > 0);
        page.setHasNextChapter(chapter.getNextChapterId() != null || pageIndex < chapter.getPageCount() - 1);
        return page;
    }

    /**
     * The page holding offset; with atStart false, the page that ends at offset (the page before
     * it when offset is exactly a page start).
     */
    private int indexOf(int offset, boolean byCharOffset, boolean atStart) {
        for (int i = 0; i < pages.size(); i++) {
            PagePosition position = (PagePosition) pages.get(i).getPageData();
            int start = byCharOffset ? position.getCharOffset() : position.getPageOffset();
            int end = start + position.getCount();
            // A negative offset takes the first page, or the last when atStart is false.
            if (offset < 0) {
                return atStart ? 0 : pages.size() - 1;
            }
            // Example: with pages [0,1200) and [1200,2400), offset 1200 gives page 1 when atStart
            // is true, and page 0 otherwise, since that page ends there.
            if (atStart ? (offset >= start && offset < end) : (offset > start && offset <= end)) {
                return i;
            }
        }
        // An offset that no page holds gives the first page when it is 0 or less, otherwise the
        // last.
        return offset <= 0 ? 0 : pages.size() - 1;
    }

    /** The reader may still show a page of the list, so the pages themselves are left alone. */
    private static void releasePages(List<ReaderPage> list) {
        list.clear();
    }

    /** The text of a chapter page from a position on, handed to the engine to fill a page. */
    private static final class Remainder implements ParagraphData {
        private final String text;

        Remainder(String text) {
            this.text = text;
        }

        @Override
        public String getPageText() {
            return text;
        }
    }
}
