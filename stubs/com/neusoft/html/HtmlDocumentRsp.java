// Stand-in for the Neusoft reading engine (com.neusoft.html.*):
// a parsed HTML document: its text (paragraphs as lines, headings and the extra title marked by
// range) and its images. It is a ParagraphData, so HtmlViewer.layoutParagraph lays it out.
package com.neusoft.html;

import com.neusoft.html.elements.presentation.HtmlImg;

import java.util.ArrayList;
import java.util.List;

public class HtmlDocumentRsp implements ParagraphData {

    public List<HtmlImg> mImageList = new ArrayList<HtmlImg>();

    /** The document's text. */
    public String text = "";

    /** The page number the document was parsed for. */
    public int pageNumber;

    /** The style (CSS) handed in with the document. */
    public String style;

    /** Start and end (exclusive) of each heading in text, in pairs. */
    public List<int[]> headings = new ArrayList<int[]>();

    public String getPageText() {
        return text;
    }
}
