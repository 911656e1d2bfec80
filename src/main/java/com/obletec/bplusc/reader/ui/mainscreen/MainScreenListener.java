package com.obletec.bplusc.reader.ui.mainscreen;

/**
 * Told by the main screen's bottom bar which tab was tapped (TAB_TAG_BOOKSHELF, TAB_TAG_BOOKSTORE,
 * TAB_TAG_FIND or TAB_TAG_PERSONAL).
 */
public interface MainScreenListener {

    /**
     * This is called after the tapped tab has already been highlighted.
     */
    void onTabSelected(String tag);
}
