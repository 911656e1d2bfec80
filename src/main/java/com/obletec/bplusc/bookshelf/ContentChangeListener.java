package com.obletec.bplusc.bookshelf;

/**
 * Told when the page shown in the main screen sets its title.
 */
public interface ContentChangeListener
{
    /**
     * Called each time the shown page sets its title.
     */
    void onTitleSet(String title);
}
