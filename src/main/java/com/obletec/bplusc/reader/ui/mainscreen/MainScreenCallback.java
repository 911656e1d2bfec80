package com.obletec.bplusc.reader.ui.mainscreen;

/**
 * Told by a main-screen part that the user moved to another tab or page (the tag of the tab, or
 * null when the current page changed its title).
 */
public interface MainScreenCallback {

    /**
     * The tag may be null, so implementations must handle that case.
     */
    void onNavigate(String tag);
}
