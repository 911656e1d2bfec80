package com.obletec.bplusc.reader.ui.mainscreen;

/**
 * The states of a pull-to-refresh header: at rest, pulled far enough to refresh on release (UP),
 * pulled but not far enough (DOWN), refreshing.
 */
public enum PullState {
    /**
     * UP means that releasing now starts a refresh. DOWN means that releasing now does not.
     */
    STATE_IDLE, STATE_UP, STATE_DOWN, STATE_LOADING
}
