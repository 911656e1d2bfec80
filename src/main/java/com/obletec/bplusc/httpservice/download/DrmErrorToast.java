/*
 * Shows a long Toast with the DRM download error string on the LocalMainActivity instance when
 * run; the constructor only records the owning HttpDownloadQueue2.
 */
package com.obletec.bplusc.httpservice.download;

import android.widget.Toast;

import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.norvovik.client.R;

class DrmErrorToast implements Runnable {
    DrmErrorToast(HttpDownloadQueue2 httpdownloadqueue2)
    {
        owner = httpdownloadqueue2;
    }


    @Override
    public void run()
    {
        Toast.makeText(LocalMainActivity.getInstance(), R.string.get_drm_error_when_download, 1).show();
    }
    final HttpDownloadQueue2 owner;
}
