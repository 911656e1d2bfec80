package com.obletec.bplusc.bookshelf;

import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.norvovik.client.R;

/**
 * Share of a book's detail sheet; sharing needs the network.
 */
class ShareClickListener implements View.OnClickListener
{
    final BookDetailDialog dialog;

    ShareClickListener(BookDetailDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        // The tap is reported before the network check, so it counts even when offline.
        dialog.shareBook("bs_longPress_share", "");
        if (!NetworkManager.getInstance().isNetworkAvailable())
        {
            Toast.makeText(dialog.getContext(), R.string.network_error_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        // When offline, the sheet stays open so the user can try again.
        dialog.dismiss();
        dialog.showBookInfo();
    }
}
