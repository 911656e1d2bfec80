/*
 * Handles the confirm button of PickContactsNew by splitting activity.noNumberText at its first
 * line break into a name and a number. It stores them as PICKER_CONTACT_NAME and
 * PICKER_CONTACT_NUMBER on the launching intent, returns RESULT_OK and finishes. A blank number
 * shows a toast, but the result is still returned.
 */
package com.obletec.bplusc.contacts;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.norvovik.client.R;

class PickContactsNewConfirmListener implements View.OnClickListener
{
    final PickContactsNew activity;
    
    PickContactsNewConfirmListener(final PickContactsNew activity)
    {
        this.activity   = activity;
    }
    
    @Override
    public void onClick(View v)
    {
        int position = 0;
        String pnumber;
        String cname;

        // The name ends one character before the first line break, skipping the ':' separator
        while (true)
        {
            if (position >= activity.noNumberText.length())
            {
                // Unlike the PickContacts20 listener, text without a line break gives both an
                // empty name and an empty number.
                cname   = "";
                pnumber = "";
                break;
            }
            if (!String.valueOf(activity.noNumberText.charAt(position)).equals("\n"))
            {
                position++;
                continue;
            }
            pnumber = activity.noNumberText.substring(position + 1);
            // A shortened name keeps its "...": "Alexandra John...:\n555" gives name "Alexandra
            // John..." and number "555".
            cname   = activity.noNumberText.substring(0, position - 1);
            break;
        }

        if (null != pnumber && pnumber.trim().equals(""))
        {
            Toast.makeText(activity, R.string.chosse_toast, Toast.LENGTH_SHORT).show();
        }
        
        activity.resultIntent = activity.getIntent();
        activity.resultIntent.putExtra("PICKER_CONTACT_NUMBER", pnumber);
        activity.resultIntent.putExtra("PICKER_CONTACT_NAME"  , cname);
        activity.setResult(Activity.RESULT_OK, activity.resultIntent);
        activity.finish();
    }
}
