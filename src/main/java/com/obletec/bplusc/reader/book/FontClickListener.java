package com.obletec.bplusc.reader.book;

import android.view.View;

import com.obletec.bplusc.reader.ReaderAction;

/**
 * A font item (its tag is the font action) selects that font, then the items are redrawn.
 */
class FontClickListener implements View.OnClickListener {
    final ReaderSettingMoreActivity activity;

    FontClickListener(ReaderSettingMoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Views without a ReaderAction tag are ignored.
        if (v.getTag() instanceof ReaderAction) {
            activity.applyFont((ReaderAction) v.getTag());
            // Redrawn after applying so the items show the font just chosen.
            activity.refreshFontItems();
        }
    }
}
