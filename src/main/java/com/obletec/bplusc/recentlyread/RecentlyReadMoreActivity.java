/*
 * Screen listing recently read books: onCreate places a RecentlyReadMoreView, built in createPage
 * and registered in pagesByKey, inside the content frame of the single_title layout. The static
 * savedCount and loadedCount are zeroed on create, pause and destroy, and onResume asks the view
 * to resync with the database only when the activity was paused and the counters differ. onDestroy
 * releases the view, background and container.
 */
package com.obletec.bplusc.recentlyread;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.reader.ui.mainscreen.SuperAbstractActivity;
import com.obletec.bplusc.util.Logger;
import com.norvovik.client.R;

import java.util.HashMap;

// 近期阅读界面
public class RecentlyReadMoreActivity extends SuperAbstractActivity
{
    private RecentlyReadMoreView listFragment;
    private LayoutInflater inflater;
    private View contentView;
    private FrameLayout contentContainer;
    private ImageView backgroundView;
    private boolean paused = false;
    /**
     * Public and static, so one pair is shared by every instance and writable from other classes;
     * onResume is the only place here that reads them.
     */
    public static int savedCount = 0;
    public static int loadedCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before setContentView; here the request precedes even
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        this.onKVEventStart("time_recentlyRead", "trr_recentlyRead");

        savedCount = 0;
        loadedCount = 0;
        inflater = LayoutInflater.from(this);
        contentView = inflater.inflate(R.layout.single_title, null);

        contentContainer = (FrameLayout) contentView.findViewById(R.id.activity_content);

        contentContainer.setBackgroundColor(ColorUtil.getColor(R.color.bookshelf_bg_color));

        setContentView(contentView);

        setTitleBarText(R.string.myspace_recently_read);
        // createPage stores the view it builds in pagesByKey under the map it receives; the key
        // used here is an empty HashMap.
        switchPage(new HashMap());
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        this.onKVEventEnd("time_recentlyRead", "trr_recentlyRead");
        Logger.verbose("Alex", "on KV event end");
        // Both counters are zeroed in onPause, so this branch runs only if something sets them to
        // different values while the activity is paused.
        if (paused && loadedCount != savedCount)
        {
            paused = false;
            savedCount = 0;
            loadedCount = 0;
            if (listFragment != null)
            {
                listFragment.syncWithDatabase();
            }
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        paused = true;

        savedCount = 0;
        loadedCount = 0;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        savedCount = 0;
        loadedCount = 0;

        if (listFragment != null)
        {
            listFragment.onDestroy();
            listFragment.setBackgroundDrawable(null);
            listFragment = null;
        }

        if (backgroundView != null)
        {
            backgroundView.setBackgroundDrawable(null);
            backgroundView.setImageDrawable(null);
            backgroundView = null;
        }

        if (contentContainer != null)
        {
            contentContainer.removeAllViews();
            contentContainer.setBackgroundDrawable(null);
            contentContainer = null;
        }

        inflater = null;
        contentView = null;
        // Requests a garbage collection once the references are dropped; the VM may ignore the
        // request.
        System.gc();
    }

    @Override
    protected ViewGroup getContentView()
    {
        return contentContainer;
    }

    @Override
    protected void createPage(HashMap paramHashMap)
    {
        this.listFragment = new RecentlyReadMoreView(this, null);
        this.pagesByKey.put(paramHashMap, this.listFragment);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Assumes listFragment is set, as it is between createPage and onDestroy.
        this.listFragment.onActivityResult(requestCode, resultCode, data);
    }
}
