// Stand-in for the Neusoft reading engine (com.neusoft.html.*):
// asked by HtmlViewer.layoutParagraph for more text while the page is not full.
package com.neusoft.html;

public interface ParagraphCallback {
    /**
     * The paragraph that follows the text given so far in the layout's direction (the next one
     * when laying out forward, the one before when laying out backward), or null when there is
     * none.
     */
    ParagraphData nextParagraph();
}
