// Stand-in for the Neusoft reading engine's page-flip package (com.neusoft.reader.ui.pageflip):
// the page a flip goes to, as told to OnPageFlipListener.
package com.neusoft.reader.ui.pageflip;

public enum PageStatus {
    PRE_PAGE, CUR_PAGE, NEXT_PAGE
}
