package com.obletec.bplusc.view;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

/** The loading spinner: one even turn of the view around its centre per duration. */
public class LoadingAnimation extends Animation
{
    private float centerX;

    private float centerY;

    public LoadingAnimation(int duration)
    {
        setDuration(duration);
        setInterpolator(new LinearInterpolator());
        // Keeps the final frame after the end instead of snapping back to the start.
        setFillAfter(true);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight)
    {
        super.initialize(width, height, parentWidth, parentHeight);
        // The centre comes from the view's own size, which is known only at initialize.
        centerX = width / 2f;
        centerY = height / 2f;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t)
    {
        // Linear time gives constant speed: halfway through, the view is at 180 degrees.
        t.getMatrix().setRotate(360f * interpolatedTime, centerX, centerY);
    }
}
