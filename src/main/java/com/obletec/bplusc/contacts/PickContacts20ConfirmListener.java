/*
 * Handles the confirm button of PickContactsNew20 by splitting activity.selectedText at its first
 * line break into a name and a number. It puts them into the activity's launching intent as
 * PICKER_CONTACT_NAME and PICKER_CONTACT_NUMBER, returns RESULT_OK and finishes. A blank number
 * shows a toast, but the result is still returned.
 */
package com.obletec.bplusc.contacts;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.norvovik.client.R;

class PickContacts20ConfirmListener implements View.OnClickListener
{
    final PickContactsNew20 activity;
    
    PickContacts20ConfirmListener(final PickContactsNew20 activity)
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
            // Without a line break, the whole text becomes the number and the name is empty.
            if (position >= activity.selectedText.length())
            {
                cname = "";
                pnumber = activity.selectedText;
                break;
            }
            if (!String.valueOf(activity.selectedText.charAt(position)).equals("\n"))
            {
                position++;
                continue;
            }
            // For "Ann:\n555" the break is at index 4, giving number "555" and name "Ann".
            pnumber = activity.selectedText.substring(position + 1);
            cname = activity.selectedText.substring(0, position - 1);
            break;
        }

        if (null != pnumber && pnumber.trim().equals(""))
        {
            Toast.makeText(activity, R.string.chosse_toast,
                Toast.LENGTH_SHORT).show();
        }

        activity.intent = activity.getIntent();
        activity.intent.putExtra("PICKER_CONTACT_NUMBER", pnumber);
        activity.intent.putExtra("PICKER_CONTACT_NAME", cname);
        activity.setResult(Activity.RESULT_OK, activity.intent);
        activity.finish();
    }
}
