package com.obletec.bplusc.reader.widget;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.settings.EyeProtectionSettingPage;

/**
 * A long press on the eye protection switch opens its settings.
 */
class EyeProtectionLongClickListener implements View.OnLongClickListener {
    final AbsScrollableIndicatorBar indicatorBar;

    EyeProtectionLongClickListener(AbsScrollableIndicatorBar bar) {
        indicatorBar = bar;
    }

    @Override
    public boolean onLongClick(View v) {
        indicatorBar.context.startActivity(new Intent(indicatorBar.context, EyeProtectionSettingPage.class));
        // Returning true consumes the long press, so no click follows it on release.
        return true;
    }
}
