package com.obletec.bplusc.web.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.norvovik.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The loading bar of the web pages: it creeps on, follows the page and goes away at 100. */
@RunWith(RobolectricTestRunner.class)
public class WebProgressBarTest
{
    @Test
    public void barFollowsPageProgressAndHidesWhenLoaded()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(activity);
        ProgressBarImplBlock block = new ProgressBarImplBlock(activity, webView);
        ProgressBar bar = (ProgressBar) block.getProgressBar().findViewById(R.id.webview_progress_bar);

        block.startLoad();
        assertEquals(View.VISIBLE, bar.getVisibility());

        block.getWebChromeClient().onProgressChanged(webView, 40);
        ShadowLooper.idleMainLooper();
        assertTrue(bar.getProgress() >= 40);

        block.getWebChromeClient().onProgressChanged(webView, 100);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, bar.getVisibility());
        assertNull(block.mTimer);
    }

    @Test
    public void virtualProgressStopsBelowNinety()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProgressBarImplBlock block = new ProgressBarImplBlock(activity, new WebView(activity));
        block.virtualProcess = 89;
        ProgressTimerTask task = new ProgressTimerTask(block);
        task.run();
        task.run();
        assertEquals(90, block.virtualProcess);
    }
}
