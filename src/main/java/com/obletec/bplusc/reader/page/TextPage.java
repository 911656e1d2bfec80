package com.obletec.bplusc.reader.page;

/**
 * A stretch of a local book's text as the parser reads it: where it starts in the file, how long
 * it is, and whether it starts and ends on line breaks.
 */
public class TextPage extends ReaderPage {

    private boolean lineStart;
    private boolean lineEnd;

    public int getLength() {
        return endOffset - startOffset;
    }

    public void setLineStart(boolean lineStart) {
        this.lineStart = lineStart;
    }

    public void setLineEnd(boolean lineEnd) {
        this.lineEnd = lineEnd;
    }
}
