package com.obletec.bplusc.reader;

/**
 * Told which page the "jump to page" dialog's user entered (1 to the page count).
 */
public interface PageJumpListener {

    /**
     * The page is 1-based and within the page count.
     */
    void onPageJump(int page);
}
