// Stand-in for the Neusoft reading engine (com.neusoft.html.*):
// how selections are drawn: a box per character run (CHARACTER_CONTAINER) or whole lines.
package com.neusoft.html;

public class HtmlSelectView {

    public enum SelectDrawMode {
        CHARACTER_CONTAINER, LINE_CONTAINER
    }

    public static SelectDrawMode DRAWMODE = SelectDrawMode.LINE_CONTAINER;
}
