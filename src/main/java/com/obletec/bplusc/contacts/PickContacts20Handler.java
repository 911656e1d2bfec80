/*
 * Receives the result code sent by PickContactsNew20.run: 0 when a cursor was obtained, -1
 * otherwise. For 0 it shows the empty view only when the cursor has no rows and rebuilds the list
 * through updateList; for -1 it shows the insufficient-permissions toast. After any message the
 * progress dialog is dismissed.
 */
package com.obletec.bplusc.contacts;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.util.Logger;
import com.norvovik.client.R;

class PickContacts20Handler extends Handler
{
    final PickContactsNew20 activity;

    PickContacts20Handler(final PickContactsNew20 activity)
    {
        this.activity   = activity;
    }
    
    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);

        switch (msg.what)
        {
            case 0:
            {
                if (activity.cursor.getCount() == 0)
                {
                    activity.emptyView.setVisibility(View.VISIBLE);
                }
                else
                {
                    activity.emptyView.setVisibility(View.GONE);
                }
                activity.updateList();
            }
            break;
            case -1:
            {
                Toast.makeText(activity.getApplicationContext(), activity.getApplicationContext().getResources().getString(R.string.contact_insufficient_permissions), Toast.LENGTH_LONG).show();
            }
            break;
        }

        activity.dismissProgress();
        // sendEmptyMessage leaves arg1 at 0, so messages from run log 0 here.
        Logger.debug("PickContactsNew20", "msg.arg1=" + msg.arg1);
    }
}
