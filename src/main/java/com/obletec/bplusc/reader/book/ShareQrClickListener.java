package com.obletec.bplusc.reader.book;

import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.norvovik.client.R;

/**
 * The QR code row of the share sheet. Like the Sina row, this build has no SDK to hand the share to,
 * so online the tap only closes the sheet; offline it shows the network hint first. A reader host
 * leaves selection mode either way.
 */
class ShareQrClickListener implements View.OnClickListener {
    final ShareDialog dialog;

    ShareQrClickListener(ShareDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Offline, the hint goes up first; the sheet closes in both cases.
        if (!NetworkManager.getInstance().isNetworkAvailable()) {
            Toast.makeText(dialog.context, dialog.context.getString(R.string.network_error_hint), Toast.LENGTH_LONG).show();
        }
        dialog.dismiss();
        // setNightMode(false) runs for a reader host whatever the network state.
        if (dialog.context instanceof BookReader) {
            ((BookReader) dialog.context).setNightMode(false);
        }
    }
}
