/*
 * Handles a click on the share dialog's shareToSina row. When the network is available it calls
 * shareToSina; otherwise it shows the network error toast. Either way it then dismisses the dialog
 * and, if a BookReader hosts it, calls setNightMode(false).
 */
package com.obletec.bplusc.reader.book;

import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.norvovik.client.R;

class SinaClickListener implements View.OnClickListener
{
    final ShareDialog dialog;
    
    SinaClickListener(ShareDialog shareDialog) {
        this.dialog = shareDialog;
    }
    
    @Override
    public void onClick(View v)
    {
        if (NetworkManager.getInstance().isNetworkAvailable()) {
            this.dialog.shareToSina();
        } else {
            Toast.makeText(this.dialog.context, this.dialog.context.getString(R.string.network_error_hint), Toast.LENGTH_LONG).show();
        }
        this.dialog.dismiss();
        if (this.dialog.context instanceof BookReader)
        {
            ((BookReader) this.dialog.context).setNightMode(false);
        }
    }
}
