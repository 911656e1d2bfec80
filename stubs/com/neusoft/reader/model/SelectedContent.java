// Stand-in for the Neusoft reading engine (com.neusoft.reader.model): the selected text of a page
// with its character range in the page's source.
package com.neusoft.reader.model;

public class SelectedContent {

    public final String text;
    public final int start;
    public final int end;

    public SelectedContent(String text, int start, int end) {
        this.text = text;
        this.start = start;
        this.end = end;
    }
}
