/*
 * Applies the results of background import and remove work to LocalFileActivity. The no-argument
 * Handler constructor binds it to the Looper of the thread that creates it. Each handled message
 * updates buttons or the file list and then dismisses storageHelper.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.norvovik.client.R;

class ImportStatusHandler extends Handler
{
    final LocalFileActivity activity;

    ImportStatusHandler(LocalFileActivity a)
    {
        super();
        activity = a;
    }

    public void handleMessage(Message msg)
    {
        // While activity.handler is null, every message is dropped and no view is touched.
        if (activity.handler != null)
        {
            switch (msg.what)
            {
                // Codes 1 and 2 only refresh the buttons through updateButtons. Code 3 swaps
                // import-all for a blue remove-all button, and code 4 swaps back. Both 3 and 4
                // also redraw the adapter's list.
                case 1:
                case 2:
                {
                    activity.updateButtons();
                    activity.storageHelper.dismiss();
                }
                    break;
                case 3:
                {
                    activity.importAllButton.setVisibility(View.GONE);
                    activity.removeAllButton.setVisibility(View.VISIBLE);
                    activity.removeAllButton.setTextColor(activity.getResources().getColor(R.color.blue));
                    activity.fileAdapter.notifyDataSetChanged();
                    activity.storageHelper.dismiss();
                }
                    break;
                case 4:
                {
                    activity.removeAllButton.setVisibility(View.GONE);
                    activity.importAllButton.setVisibility(View.VISIBLE);
                    activity.importAllButton.setTextColor(activity.getResources().getColor(R.color.blue));
                    activity.fileAdapter.notifyDataSetChanged();
                    activity.storageHelper.dismiss();
                }
                default:
                    break;
            }
        }
    }
}
