package com.obletec.bplusc.reader.ui.mainscreen;

/** A view that knows which tab of the main screen has the focus. */
public interface FocusTabHolder {
    /**
     * Returns the tag of the tab that has the focus now.
     */
    String getFocusTab();
}
