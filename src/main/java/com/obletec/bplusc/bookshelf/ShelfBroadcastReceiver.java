/*
 * Reacts to the four shelf broadcasts LocalBookshelfView registers for. A plain refresh is applied
 * only outside edit mode. A bookmark data update reloads the adapter for types 2 and 3 or
 * refreshes it otherwise, and it dismisses the sync indicator whatever the result. An image update
 * notifies the adapter and the recently-read block. A member zone image broadcast stores its URL
 * on the shelf and, if the URL is non-empty, requests the image, which imageHandler receives.
 */
package com.obletec.bplusc.bookshelf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obletec.bplusc.httpservice.constant.RequestType;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtils;

class ShelfBroadcastReceiver extends BroadcastReceiver
{
    final LocalBookshelfView shelf;

    ShelfBroadcastReceiver(LocalBookshelfView shelf)
    {
        this.shelf = shelf;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        Logger.debug(LOG_TAG, "refresh action: " + action);
        if ("refresh_bookshelf_broadcast".equals(intent
                .getAction()))
        {
            if (!shelf.shelfView.isEditMode())
            {
                shelf.shelfView.refreshIfVisible();
            }
        }
        else if ("action_localbookmark_update_datacom.norvovik.client"
                .equals(action))
        {
            // A missing "result" extra counts as false. Then nothing is refreshed, but the sync
            // indicator below is still dismissed.
            boolean result = intent != null ? intent.getBooleanExtra(
                    "result", false) : false;
            if (result)
            {
                int type = intent.getIntExtra("type", -1);
                // A missing "type" extra reads as -1 and takes the refreshAndUpdate path.
                if (type == 2 || type == 3)
                {
                    shelf.shelfView.loadAdapter();
                }
                else
                {
                    shelf.shelfView.refreshAndUpdate();
                }
                shelf.recentlyReadBlock.refresh();
            }
            shelf.shelfView.dismissSync();
        }
        else if ("action_localbookshelf_update_imagecom.norvovik.client"
                .equals(action))
        {
            shelf.shelfView.notifyAdapter();
            shelf.recentlyReadBlock.refresh();
        }
        else if ("action_memberZoneImage_updatecom.norvovik.client"
                .equals(action))
        {
            // The static URL is stored even when empty. The download request is sent only for a
            // non-empty value.
            LocalBookshelfView.memberZoneImageUrl = intent.getStringExtra("URL");
            if (!StringUtils.isEmpty(LocalBookshelfView.memberZoneImageUrl))
            {
                DownloadContentPresenter downloadPresenter = new DownloadContentPresenter(
                        shelf.context, shelf.imageHandler,
                        RequestType.DOWNLOAD_IMAGE_HTTP);
                Bundle bundle = new Bundle();
                bundle.putString("url", LocalBookshelfView.memberZoneImageUrl);
                downloadPresenter.sendRequest(bundle);
            }
        }
    }

    private static final String LOG_TAG = "LocalBookShelf";
}
