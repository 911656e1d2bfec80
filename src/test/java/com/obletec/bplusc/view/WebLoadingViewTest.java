package com.obletec.bplusc.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.animation.Transformation;

import com.norvovik.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The loading views: the frame animation runs while loading, the spinner turns evenly. */
@RunWith(RobolectricTestRunner.class)
public class WebLoadingViewTest
{
    @Test
    public void loadingHintAnimatesUntilStopped()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingHintView view = (LoadingHintView) LayoutInflater.from(activity)
                .inflate(R.layout.loading_data_hint, null);
        activity.setContentView(view);

        view.startLoading();
        ShadowLooper.idleMainLooper();
        assertTrue(view.animationDrawable.isRunning());

        view.stopLoading();
        assertFalse(view.animationDrawable.isRunning());
    }

    @Test
    public void spinnerTurnsAroundItsCentre()
    {
        LoadingAnimation animation = new LoadingAnimation(1200);
        animation.initialize(100, 50, 200, 200);
        Transformation t = new Transformation();
        animation.applyTransformation(0.5f, t);
        float[] point = { 0f, 0f };
        t.getMatrix().mapPoints(point);
        // Half a turn around (50, 25) takes the top left corner to the bottom right one.
        assertEquals(100f, point[0], 0.01f);
        assertEquals(50f, point[1], 0.01f);
        assertEquals(1200, animation.getDuration());
    }
}
