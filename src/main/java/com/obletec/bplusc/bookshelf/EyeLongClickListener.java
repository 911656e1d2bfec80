package com.obletec.bplusc.bookshelf;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.settings.EyeProtectionSettingPage;

/**
 * A long press on the eye protection button opens its settings page.
 */
class EyeLongClickListener implements View.OnLongClickListener
{
    final LocalMainActivity activity;

    EyeLongClickListener(LocalMainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v)
    {
        activity.startActivity(new Intent(activity, EyeProtectionSettingPage.class));
        // Returning true consumes the long press, so no normal click on the button follows it.
        return true;
    }
}
