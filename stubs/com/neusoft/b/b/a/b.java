// Stand-in for the Neusoft reading engine's laid-out page as HtmlViewer.layoutParagraph returns it
// (com.neusoft.b.b.a.b, an obfuscated name; MebPageEntry is its full form): a() is the text that
// went onto the page, exactly as taken from the source.
package com.neusoft.b.b.a;

public class b {

    protected String pageText = "";

    /** The page's text, character for character as in the source paragraphs. */
    public String a() {
        return pageText;
    }
}
