package com.obletec.bplusc.reader.book;

import android.content.Context;

import com.obletec.bplusc.reader.page.ReaderPage;

/**
 * Text source for read-aloud: hands out the text of the shown page block by block (a block ends
 * after a sentence mark once it holds at least {@link #BLOCK_LENGTH} characters), remembers which
 * block is being spoken, and maps the synthesizer's progress back to a position in the page.
 */
public class ReaderBookmarkHelper {
    /** Shortest block handed to the synthesizer, in characters. */
    static final int BLOCK_LENGTH = 100;
    /**
     * Full-width and ASCII sentence ends plus newline; a block ends only just after one of these.
     */
    private static final String SENTENCE_MARKS = "。！？；!?;\n";

    final Context context;
    /** The page whose text is being read, or null before the first block. */
    public ReaderPage textPage;
    /**
     * Never null: a missing page or missing page text becomes "", so the substring calls always
     * have a string.
     */
    private String text = "";
    /** Start and end of the block being spoken in the page text. */
    private int blockStart;
    /**
     * Kept as 0 <= blockStart <= blockEnd <= text length, so every substring below is in range.
     */
    private int blockEnd;
    /** Start in the page text of the span last reported spoken. */
    private int spokenStart;

    /** The reader's listener on this helper. */
    ReaderBookmarkListener listener;

    public ReaderBookmarkHelper(Context context) {
        this.context = context;
    }

    public void setListener(ReaderBookmarkListener listener) {
        this.listener = listener;
    }

    /** Takes the page to read; reading starts at its first block. */
    public void prepare(ReaderPage page) {
        // Same as setPage: all positions start again at 0.
        setPage(page);
    }

    public void setPage(ReaderPage page) {
        textPage = page;
        String pageText = page == null ? null : page.getPageText();
        text = pageText == null ? "" : pageText;
        blockStart = 0;
        blockEnd = 0;
        // spokenStart is reset so that resuming does not jump into the new page at the old page's
        // offset.
        spokenStart = 0;
    }

    /** Forgets the page; the next request prepares the page it is given. */
    public void reset() {
        textPage = null;
        text = "";
        blockStart = 0;
        blockEnd = 0;
        spokenStart = 0;
    }

    /**
     * The block being spoken, from the span last spoken on: read again after a pause or a voice
     * change.
     */
    public String getFullText(ReaderPage page) {
        ensurePage(page);
        // The last spoken span is used only when it lies inside the block; for example, block
        // 200..320 with spoken 260 gives 260..320.
        if (spokenStart > blockStart && spokenStart < blockEnd) {
            blockStart = spokenStart;
        }
        // After a new page or onNetworkUnavailable the end equals the start, so a fresh end is
        // found.
        if (blockEnd <= blockStart) {
            blockEnd = findBlockEnd(blockStart);
        }
        return text.substring(blockStart, blockEnd);
    }

    /** The next block of the page; an empty string once the page has been read to its end. */
    public String getPageText(ReaderPage page) {
        ensurePage(page);
        // Continues from the previous end; at the page end both equal the text length, which gives
        // "".
        blockStart = blockEnd;
        blockEnd = findBlockEnd(blockStart);
        return text.substring(blockStart, blockEnd);
    }

    /** The block after the one being spoken, handed to the synthesizer ahead of time. */
    public String getNextBlock(ReaderPage page) {
        ensurePage(page);
        // blockStart and blockEnd stay as they are, so the next getPageText returns this same
        // text.
        return text.substring(blockEnd, findBlockEnd(blockEnd));
    }

    /**
     * Position in the page text of the characters being spoken: the synthesizer reports begPos
     * relative to the block it was given.
     */
    public int locateSpeakIndex(ReaderPage page, int percent, int begPos, int endPos, boolean raw) {
        ensurePage(page);
        // begPos counts from blockStart, a negative begPos counts as 0, and the result never
        // passes the text length; a block at 200 with begPos 35 gives 235.
        spokenStart = Math.min(blockStart + Math.max(begPos, 0), text.length());
        return spokenStart;
    }

    /** Without network the cloud voice cannot go on: the block being spoken is given out again. */
    public void onNetworkUnavailable() {
        // With the block collapsed, getFullText and getPageText both give this block again from
        // its start.
        blockEnd = blockStart;
    }

    /**
     * The helper can still be used afterwards; the next call prepares the page it is given.
     */
    public void release() {
        reset();
    }

    private void ensurePage(ReaderPage page) {
        // Compared by reference: any other page object, even with the same text, starts again at
        // the first block.
        if (page != textPage) {
            setPage(page);
        }
    }

    private int findBlockEnd(int from) {
        int length = text.length();
        // At the end of the text the block is empty, which getPageText returns as "".
        if (from >= length) {
            return length;
        }
        // The search starts at the BLOCK_LENGTH-th character; from 0 with a mark at 99 the block
        // ends at 100. Within 100 of the end only the last character is checked.
        for (int i = Math.min(from + BLOCK_LENGTH, length) - 1; i < length; i++) {
            if (SENTENCE_MARKS.indexOf(text.charAt(i)) >= 0) {
                return i + 1;
            }
        }
        // With no mark after the minimum length, the rest of the page is one block.
        return length;
    }
}
