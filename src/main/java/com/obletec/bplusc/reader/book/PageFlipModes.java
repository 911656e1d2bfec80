package com.obletec.bplusc.reader.book;

/**
 * The stored page-flip modes: 0 none, 1 page curl, 2 slide, 3 translate (as setFlipAnimation
 * applies them) and 5 the animated flip, which the device may not allow.
 */
final class PageFlipModes {
    static final int NONE = 0;
    static final int TRANSLATE = 3;
    static final int ANIMATION = 5;

    private PageFlipModes() {
    }

    static boolean isValidMode(int mode) {
        // Valid values are 0, 1, 2, 3 and 5; for example 4 and -1 are rejected.
        return (mode >= NONE && mode <= TRANSLATE) || mode == ANIMATION;
    }
}
