package com.obletec.bplusc.recentlyread;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.obletec.bplusc.bookshelf.ShelfBookmarkManager;
import com.obletec.bplusc.database.BookmarkDao;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.presenter.DeleteBookmarkPresenter;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.view.ShelfItemData;

import java.util.ArrayList;

/**
 * OK of the delete prompt: the selected book's history goes, and its marks on the server too when
 * online (signed in or as a visitor); the reply (38) removes the row.
 */
class ReserveConfirmListener implements View.OnClickListener
{
    final RecentlyReadMoreView view;
    final ReaderDialog dialog;

    ReserveConfirmListener(RecentlyReadMoreView view, ReaderDialog dialog)
    {
        this.view = view;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        // Closed first, so the prompt goes even when the selection is no longer valid.
        dialog.dismiss();
        // The list can have shrunk since the row was selected; a position past its end deletes
        // nothing.
        if (view.adapter == null || view.selectedPosition >= view.adapter.getCount())
        {
            return;
        }
        ShelfItemData item = (ShelfItemData) view.adapter.getItem(view.selectedPosition);
        // The portal deletes a mark by its id; a row whose ids the app does not hold goes locally.
        ArrayList<String> bookmarkIds = new ArrayList<String>();
        addBookmarkIds(item, bookmarkIds);
        // With no network, or no ids to send, the same message 38 the server's reply brings is
        // posted here with arg1 0, so the row goes without a request.
        if (NetworkManager.getInstance().isNetworkAvailable() && !bookmarkIds.isEmpty())
        {
            Bundle params = new Bundle();
            params.putStringArrayList("bookmarkId", bookmarkIds);
            new DeleteBookmarkPresenter(view.getContext(), view.messageHandler).sendRequest(params);
        }
        else
        {
            Message msg = view.messageHandler.obtainMessage(38);
            msg.arg1 = 0;
            msg.sendToTarget();
        }
    }

    /** Adds the ids of the row's marks the app holds: the shelf's (or the download's) and the server's reading mark. */
    static void addBookmarkIds(ShelfItemData item, ArrayList<String> ids)
    {
        // A row without a content id has no ids to look up and is deleted locally only.
        if (item.contentId == null || item.contentId.length() == 0)
        {
            return;
        }
        // Both ids may be missing or be the same; empty ones are skipped and a repeated id is sent
        // only once.
        for (String id : new String[] { ShelfBookmarkManager.getBookmarkId(item.contentId),
                BookmarkDao.getInstance().getReadingBookmarkId(item.contentId) })
        {
            if (id != null && id.length() > 0 && !ids.contains(id))
            {
                ids.add(id);
            }
        }
    }
}
