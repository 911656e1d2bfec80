package com.obletec.bplusc.reader.ui.mainscreen;

/** A page that pulls down to reload. */
public interface PullRefreshListener {
    /**
     * Called from the header's handler when the header reaches the refreshing state.
     */
    void pullRefreshStart();
}
