package com.obletec.bplusc.reader.book;

/**
 * Redraws the cover overlay at each frame of the scale animation.
 */
class CoverTransformListener implements TransformListener {
    final BookCoverView view;

    CoverTransformListener(BookCoverView view) {
        this.view = view;
    }

    @Override
    public void onTransform(float interpolatedTime) {
        // Forces a redraw on each frame so the overlay follows the scaling cover.
        view.invalidate();
    }
}
