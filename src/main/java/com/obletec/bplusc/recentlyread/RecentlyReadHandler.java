/*
 * Turns each result message posted by the bookmark sync presenter into updates of the recently
 * read list. The code in arg1 is checked first: a pending reload, a network failure, a session
 * error or a server message each end the request with a list built from local data. Only the
 * remaining codes reach a switch on msg.what, which caches a cover image, clears the list, deletes
 * the selected book or applies a synced bookmark list. Every branch hides the loading hints first,
 * and most end in owner.updateList.
 */
package com.obletec.bplusc.recentlyread;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.database.BookmarkDao;
import com.obletec.bplusc.database.model.BookmarkList;
import com.obletec.bplusc.layout.ErrorDialogManager;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.view.ShelfItemData;
import com.norvovik.client.R;

/**
 * Bound to a single view for its lifetime; it reads and writes that view's package-private fields
 * directly instead of going through methods.
 */
class RecentlyReadHandler extends Handler {
    final RecentlyReadMoreView owner;

    RecentlyReadHandler(RecentlyReadMoreView view) {
        owner = view;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        int what = msg.what;
        // The result code arrives as an int and is compared as a decimal string, so an arg1 of -1
        // becomes "-1".
        String whatType = String.valueOf(msg.arg1);
        // 无网络和getinfo失败有同样的处理。
        if (owner.reloadPending) {
            owner.hideAllHints();
            owner.reloadPending = false;
            owner.updateList(null);
        } else if (whatType != null && whatType.equalsIgnoreCase("-1")) {
            owner.hideAllHints();
            Toast.makeText(AppConfig.getContext(), R.string.network_error_hint,
                    Toast.LENGTH_LONG).show();
            owner.updateList(null);
        } else if (whatType != null && whatType.equalsIgnoreCase("7071")) {
            owner.hideAllHints();
            // A new session error dialog, with a retry callback holding this handler and the
            // message's what, is built only when dismissDialogsIfNeeded returns false.
            if (!ErrorDialogManager.dismissDialogsIfNeeded(owner.mParent)) {
                ErrorDialogManager dialogManager = new ErrorDialogManager(
                        owner.getContext());
                dialogManager.handleSessionError(true, whatType,
                        new ErrorRetryCallback(this, what));
            }
            owner.updateList(null);
        } else {
            owner.hideAllHints();
            // A server message is shown for any code other than 0, 9009 and 3114 that has one.
            // Code 3114, or a code without a message, only refreshes the list. The switch below
            // therefore runs only for 0 or 9009 when the lookup returns a message.
            if (whatType != null
                    && !whatType.equals("0")
                    && !whatType.equals("9009")
                    && !whatType
                            .equals("3114")
                    && AppConfig.getServerResponseMessage(whatType) != null) {
                Toast.makeText(AppConfig.getContext(),
                        AppConfig.getServerResponseMessage(whatType),
                        Toast.LENGTH_SHORT).show();
                owner.updateList(null);
            } else if (whatType != null
                    && (whatType
                            .equals("3114") || AppConfig
                            .getServerResponseMessage(whatType) == null)) {
                owner.updateList(null);
            } else {
                switch (what) {
                case 1:
                    // Image messages carry the cover's source in "image_uri" and its local file in
                    // "image_path"; a failure is printed and the list is still rebuilt.
                    try {
                        Bundle data = msg.getData();
                        if (owner.adapter != null) {
                            owner.adapter.cacheImage(data
                                    .getString("image_uri"),Uri.parse(data
                                    .getString("image_path")));
                            owner.adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    owner.updateList(null);
                    break;
                case 39:

                    // Empties the list only when both items and adapter exist; otherwise nothing
                    // is redrawn.
                    if (owner.items != null && owner.adapter != null) {
                        owner.items.clear();
                        owner.adapter.setItems(owner.items);
                        owner.updateList(null);
                    }
                    break;
                case 38:
                    if (owner.adapter != null) {
                        ShelfItemData item = (ShelfItemData) owner.adapter
                                .getItem(owner.selectedPosition);
                        // After the delete, updateList rebuilds items from the loader, so the list
                        // shows whatever the database still holds.
                        if (item != null) {
                           
                            // The text before "|" in the key is the contentId (a file's path),
                            // as built in buildItems.
                            String contentId = item.key.split("\\|")[0];
                            BookmarkDao.getInstance().deleteByContentId(
                                    contentId);
                            owner.items.remove(owner.selectedPosition);

                        }
                        owner.updateList(null);
                    }
                    break;

                case 37:
                 
                    // Only code "0" reads the synced list from the "sys" extra. For 9009, syslist
                    // stays null, so updateList falls back to local data.
                    BookmarkList syslist = null;
                    if (owner.reloadPending) {
                        owner.updateList(syslist);
                        break;
                    } else if (whatType != null
                            && whatType.equals("0")) {
                        Bundle data = msg.getData();
                        syslist = (BookmarkList) data
                                .getSerializable("sys");
                        owner.hasSysData = syslist == null ? false : true;
                    }
                    owner.hideCancelView();
                    // setContentLoading passes true to the pull layout's finishRefresh.
                    owner.setContentLoading(true);
                    owner.updateList(syslist);
                    break;
                default:
                    owner.updateList(null);
                }
            }
        }
    }
}
