package com.obletec.bplusc.recentlyread;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.database.BookmarkDao;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.presenter.BatchDeleteBookmarkPresenter;
import com.obletec.bplusc.reader.settings.ReaderSettings;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.view.CenterMenuView;
import com.obletec.bplusc.view.ShelfItemData;

import java.util.ArrayList;

/**
 * The history's menu (the tag of an entry is its action id): 32/33 log in or out, 0 refresh,
 * 7 clear the history, 46 night / day.
 */
class MenuItemClickListener implements View.OnClickListener
{
    final RecentlyReadMoreView view;

    MenuItemClickListener(RecentlyReadMoreView view)
    {
        this.view = view;
    }

    @Override
    public void onClick(View v)
    {
        View menu = v;
        // Walks up the parents to the menu that holds the button and dismisses it before the
        // action runs; a button outside a menu still acts.
        while (menu != null && !(menu instanceof CenterMenuView))
        {
            menu = menu.getParent() instanceof View ? (View) menu.getParent() : null;
        }
        if (menu != null)
        {
            ((CenterMenuView) menu).dismiss();
        }
        // The tag must be an action id in text form.
        switch (Integer.parseInt(v.getTag().toString()))
        {
        case 32:
        case 33:
            // Log in and log out both open the login flow with the current login option.
            LoginHelper.login((CMActivity) view.getContext(), LoginHelper.getLoginOption(), view.loginListener);
            break;
        case 0:
            view.refresh();
            break;
        case 7:
            ArrayList<String> bookmarkIds = new ArrayList<String>();
            for (Object o : view.items)
            {
                // The content id is the part of the key before the first '|'.
                String contentId = ((ShelfItemData) o).key.split("\\|")[0];
                ReserveConfirmListener.addBookmarkIds((ShelfItemData) o, bookmarkIds);
                // Local bookmarks go for every row, online or not.
                BookmarkDao.getInstance().deleteByContentId(contentId);
            }
            // The rows' marks on the server go too, when online (signed in or as a visitor).
            if (NetworkManager.getInstance().isNetworkAvailable() && !bookmarkIds.isEmpty())
            {
                Bundle params = new Bundle();
                params.putStringArrayList("bookmarkIds", bookmarkIds);
                new BatchDeleteBookmarkPresenter(view.getContext(), view.messageHandler).sendRequest(params);
            }
            // Message 39 with arg1 0 is sent whether the server request went out or not, so the
            // list updates at once.
            Message msg = view.messageHandler.obtainMessage(39);
            msg.arg1 = 0;
            msg.sendToTarget();
            break;
        case 46:
            // The reader settings switch first, then the stored flag is set to match.
            if (!AppSettings.isNightMode())
            {
                ReaderSettings.getInstance().applyNightMode();
                AppSettings.setNightMode(true);
            }
            else
            {
                ReaderSettings.getInstance().applyDayMode();
                AppSettings.setNightMode(false);
            }
            break;
        default:
            break;
        }
    }
}
