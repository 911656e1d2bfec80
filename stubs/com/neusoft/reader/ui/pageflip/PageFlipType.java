// Stand-in for the Neusoft reading engine's page-flip package (com.neusoft.reader.ui.pageflip):
// which of the three page buffers of PageFlipManager is meant.
package com.neusoft.reader.ui.pageflip;

public enum PageFlipType {
    PRE_PAGE, CUR_PAGE, NEXT_PAGE
}
