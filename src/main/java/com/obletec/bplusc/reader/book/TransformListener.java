package com.obletec.bplusc.reader.book;

/**
 * Told by CMScaleAnimation at each frame how far the animation has run (0..1).
 */
interface TransformListener {
    /**
     * interpolatedTime runs from 0 at the start to 1 at the end.
     */
    void onTransform(float interpolatedTime);
}
