// Stand-in for the Neusoft reading engine (com.neusoft.html.*):
// a note marked on a page: its id, its character range in the page's source, the quoted text and
// the note; LayoutView.drawBookAnnotations underlines the range.
package com.neusoft.html.view.annotion;

public class BookNoteAnnotation {

    public final String id;
    public final int begin;
    public final int end;
    public final String quote;
    public final String content;
    private Object relatedData;

    public BookNoteAnnotation(String id, int begin, int end, String quote, String content) {
        this.id = id;
        this.begin = begin;
        this.end = end;
        this.quote = quote;
        this.content = content;
    }

    public void setRelatedData(Object data) {
        this.relatedData = data;
    }

    public Object getRelatedData() {
        return relatedData;
    }
}
