package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.reader.ReaderAction;

/**
 * Display settings panel: the font size buttons, the themes and the spacing presets.
 */
final class SettingChangeCallback implements ReaderSettingsListener {
    final BookReader reader;

    SettingChangeCallback(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onSettingChanged(ReaderAction action) {
        // Other actions fall to default and are ignored, so a new theme or format constant takes
        // effect only once it is listed here.
        switch (action) {
            case DECREASEBUTTON:
            case INCREASEBUTTON:
                reader.changeFontSize(action);
                break;
            case THEMEWHITE:
            case THEMESHEEPSKIN:
            case THEMEPINK:
            case THEMEGREEN:
            case THEMEDARK:
                reader.changeTheme(action);
                break;
            case FORMATSTANDARD:
            case FORMATCOMPACT:
            case FORMATLOOSE:
                reader.changeFormat(action);
                break;
            default:
                break;
        }
    }

}
