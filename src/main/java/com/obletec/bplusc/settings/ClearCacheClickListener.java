/*
 * Handles a tap on the settings page's clear-cache control. It records a tracking event, clears
 * the page's WebView cache and shows a long toast for the result, then empties the chapter cache.
 */
package com.obletec.bplusc.settings;

import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.reader.book.chapter.ChapterCacheManager;
import com.norvovik.client.R;

class ClearCacheClickListener implements View.OnClickListener {
    
    final SystemSettingPage page;
    
    ClearCacheClickListener(SystemSettingPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        
        page.pendingTextA = "set_clear_cacheN";
        page.pendingTextB = "";
        page.startTrackOnEvent(page.pendingTextA, page.pendingTextB);

        if (page.clearWebViewCache()) {
            Toast.makeText(page.getApplicationContext(),
                    page.getResources().getString(R.string.settingpref_delete_cache_success),
                    Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(page.getApplicationContext(),
                    page.getResources().getString(R.string.settingpref_not_have_webview_cache), Toast.LENGTH_LONG).show();
        }
        
        // This runs whatever the WebView result was. A failure here is only printed, so the toast
        // already shown stays as it was.
        try {
            ChapterCacheManager.getInstance().clearCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
