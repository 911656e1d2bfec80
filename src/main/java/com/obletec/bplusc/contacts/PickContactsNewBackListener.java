/*
 * Finishes PickContactsNew when the clicked view is the title-bar back button; clicks from views
 * with any other id do nothing.
 */
package com.obletec.bplusc.contacts;

import android.view.View;

import com.norvovik.client.R;

class PickContactsNewBackListener implements View.OnClickListener
{
    final PickContactsNew activity;
    
    PickContactsNewBackListener(final PickContactsNew activity)
    {
        this.activity   = activity;
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.titlebar_level_2_back_button:
                activity.finish();
                break;
        }
    }
}
