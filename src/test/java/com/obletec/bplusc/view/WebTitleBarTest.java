package com.obletec.bplusc.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.norvovik.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The title bar buttons reach the screen that holds the bar. */
@RunWith(RobolectricTestRunner.class)
public class WebTitleBarTest
{
    public static class HostActivity extends Activity implements TitleBarListener
    {
        final StringBuilder calls = new StringBuilder();

        CMTitleBar bar;

        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            bar = new CMTitleBar(this);
            bar.onFinishInflate();
            FrameLayout root = new FrameLayout(this);
            root.addView(bar);
            setContentView(root);
        }

        public void onBackClickListener() { calls.append("back;"); }
        public void onSettingClickListener() { calls.append("setting;"); }
        public void onWeatherClickListener() { calls.append("weather;"); }
        public void onListeningClickListener() { calls.append("listening;"); }
        public void onBookStoreClickListener() { calls.append("bookstore;"); }
        public void onSearchClickListener() { calls.append("search;"); }
        public void onMenuClickListener() { calls.append("menu;"); }
        public void onCatalogClickListener() { calls.append("catalog;"); }
        public void onWlanRegistClickListener() { calls.append("register;"); }
    }

    @Test
    public void buttonsCallTheScreen()
    {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        activity.bar.findViewById(R.id.titlebar_level_2_back_button).performClick();
        activity.bar.findViewById(R.id.titlebar_button_search).performClick();
        activity.bar.findViewById(R.id.titlebar_text_wlan_regist).performClick();
        assertEquals("back;search;register;", activity.calls.toString());
    }
}
