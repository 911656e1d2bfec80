package com.obletec.bplusc.reader.widget;

/**
 * The user-guide states BookFlipAnimationLayout.initUserBookState is given.
 */
final class FlipLayoutState {

    /** Nothing special: the stored guide versions decide. */
    static final int DEFAULT = 0;

    /**
     * Not instantiable; it only holds the state constants.
     */
    private FlipLayoutState() {
    }
}
