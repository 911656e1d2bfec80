package com.obletec.bplusc.reader.page;

/**
 * A stretch of a local book's text as the parser reads it: where it starts in the file, how long
 * it is, and whether it starts and ends on line breaks. The engine lays it out as a paragraph.
 */
public class TextPage extends ReaderPage implements com.neusoft.html.ParagraphData {

    private boolean lineStart;
    private boolean lineEnd;

    /** The text read from the file, where it starts and how many bytes it takes. */
    public TextPage(String text, int start, int length) {
        setText(text);
        startOffset = start;
        // endOffset is start plus length, so getLength gives back the length. For example, start
        // 100 and length 40 give endOffset 140.
        endOffset = start + length;
    }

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
