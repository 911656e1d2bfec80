// Stand-in for the Neusoft reading engine (com.neusoft.html.*):
// a run of source text handed to HtmlViewer.layoutParagraph (a paragraph of a book, a parsed
// HTML document).
package com.neusoft.html;

public interface ParagraphData {
    /** The text, line breaks included. */
    String getPageText();
}
