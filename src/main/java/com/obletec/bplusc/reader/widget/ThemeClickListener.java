package com.obletec.bplusc.reader.widget;

import android.view.View;

import com.obletec.bplusc.reader.DisplayFormat;
import com.obletec.bplusc.settings.AppSettings;

/**
 * A theme button of the settings panel: it becomes the only checked theme and is stored as the
 * reading theme (0 white, 1 sheepskin, 2 pink, 3 green, 4 dark).
 */
class ThemeClickListener implements View.OnClickListener {
    final AbsScrollableIndicatorBar indicatorBar;

    ThemeClickListener(AbsScrollableIndicatorBar bar) {
        indicatorBar = bar;
    }

    @Override
    public void onClick(View v) {
        if (!(v.getTag() instanceof DisplayFormat)) {
            return;
        }
        DisplayFormat theme = (DisplayFormat) v.getTag();
        // The check mark moves whatever the theme, before the index is worked out.
        indicatorBar.checkThemeButton(theme);
        int index;
        switch (theme) {
            case THEMESHEEPSKIN:
                index = 1;
                break;
            case THEMEPINK:
                index = 2;
                break;
            case THEMEGREEN:
                index = 3;
                break;
            case THEMEDARK:
                index = 4;
                break;
            default:
                // Any other tag, the white theme included, stores index 0.
                index = 0;
                break;
        }
        AppSettings.setTheme(index);
        // Committed on every tap, so the choice is stored at once.
        AppSettings.commit();
    }
}
