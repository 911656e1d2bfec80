package com.obletec.bplusc.reader.recentlyread;

import android.view.View;

import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.reader.settings.ReaderSettings;
import com.obletec.bplusc.settings.AppSettings;

/**
 * The notes page's menu (menus 62/70): login (33), refresh (0), day/night (46).
 */
class ItemClickListener implements View.OnClickListener {
    final MySpaceNoteView view;

    ItemClickListener(MySpaceNoteView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // The menu window closes first, even for a view without a tag.
        if (view.floatWindow != null) {
            view.floatWindow.dismiss();
        }
        // A view without a tag does nothing, and any tag must parse as an int or parseInt throws.
        if (v.getTag() == null) {
            return;
        }
        switch (Integer.parseInt(v.getTag().toString())) {
            // 32 and 33 both start the login.
            case 32:
            case 33:
                LoginHelper.login(view.mParent, LoginHelper.getLoginOption(), view.loginListener);
                break;
            case 0:
                view.refresh();
                break;
            case 46:
                // In both directions the mode is applied before the night flag is saved.
                if (!AppSettings.isNightMode()) {
                    ReaderSettings.getInstance().applyNightMode();
                    AppSettings.setNightMode(true);
                } else {
                    ReaderSettings.getInstance().applyDayMode();
                    AppSettings.setNightMode(false);
                }
                break;
            default:
                break;
        }
    }
}
