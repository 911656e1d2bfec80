package com.obletec.bplusc.reader.book;

import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;

/**
 * A scale animation that reports every frame to a TransformListener.
 */
class CMScaleAnimation extends ScaleAnimation {
    private TransformListener transformListener;

    CMScaleAnimation(float fromX, float toX, float fromY, float toY, int pivotXType,
            float pivotXValue, int pivotYType, float pivotYValue) {
        super(fromX, toX, fromY, toY, pivotXType, pivotXValue, pivotYType, pivotYValue);
    }

    /**
     * May be null, which stops the per-frame reports.
     */
    void setTransformListener(TransformListener listener) {
        transformListener = listener;
    }

    /**
     * Runs once per frame with the interpolated time in 0..1, and the listener gets that same
     * value.
     */
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        if (transformListener != null) {
            transformListener.onTransform(interpolatedTime);
        }
    }
}
