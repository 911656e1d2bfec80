// Stand-in for the Neusoft reading engine's page-flip package (com.neusoft.reader.ui.pageflip):
// told when a flip starts (and may refuse it) and when it ends.
package com.neusoft.reader.ui.pageflip;

public interface OnPageFlipListener {
    /**
     * A flip to newStatus is about to start; the listener draws the target page into its
     * PageFlipManager buffer. Returning false cancels the flip.
     */
    boolean onPageFlipStart(PageStatus newStatus, FlipDirection direction);

    /**
     * The flip has ended; lastSuccess is false when it was taken back (the page did not change).
     */
    void onPageFlipEnd(PageStatus newStatus, boolean lastSuccess, FlipDirection direction);
}
