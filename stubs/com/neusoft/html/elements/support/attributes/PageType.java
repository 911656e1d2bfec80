// Stand-in for the Neusoft reading engine (com.neusoft.html.*):
// the kind of a laid-out page.
package com.neusoft.html.elements.support.attributes;

public enum PageType {
    TEXTPAGE, IMGPAGE
}
