/*
 * Shows a long Toast with the not-enough-space download string on the LocalMainActivity instance
 * when run; the constructor only records the owning HttpDownloadQueue2.
 */
package com.obletec.bplusc.httpservice.download;

import android.widget.Toast;

import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.norvovik.client.R;

class NotEnoughSpaceToast implements Runnable {
    
    
    NotEnoughSpaceToast(HttpDownloadQueue2 httpdownloadqueue2)
    {
        owner = httpdownloadqueue2;
    }

    
    @Override
    public void run()
    {
        Toast.makeText(LocalMainActivity.getInstance(), R.string.download_notenough_space, 1).show();
    }

    final HttpDownloadQueue2 owner;
}
