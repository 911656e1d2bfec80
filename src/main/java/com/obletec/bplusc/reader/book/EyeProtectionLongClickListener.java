package com.obletec.bplusc.reader.book;

import android.content.Intent;
import android.view.View;

/**
 * A long press on the eye-protection button opens the settings screen that holds the blue-filter
 * and brightness overlays.
 */
class EyeProtectionLongClickListener implements View.OnLongClickListener {
    final ReaderLightSettingView view;

    EyeProtectionLongClickListener(ReaderLightSettingView view) {
        this.view = view;
    }

    @Override
    public boolean onLongClick(View v) {
        view.context.startActivity(new Intent(view.context, ReaderSettingMoreActivity.class));
        // Returning true consumes the long press, so the button's ordinary click does not also
        // fire.
        return true;
    }
}
