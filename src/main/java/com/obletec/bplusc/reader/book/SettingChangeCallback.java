package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.reader.ReaderAction;
import com.obletec.bplusc.settings.AppSettings;

/**
 * Display settings panel: font size buttons, themes and spacing presets, and the four spacing
 * sliders of the user-defined format (0 line, 1 paragraph, 2 vertical, 3 horizontal space).
 */
final class SettingChangeCallback implements ReaderSettingsListener {
    final BookReader reader;

    SettingChangeCallback(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onSettingChanged(ReaderAction action) {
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

    @Override
    public void onSpaceChanged(int type, float value) {
        switch (type) {
            case 0:
                reader.setLineSpacing(value);
                break;
            case 1:
                reader.setParagraphSpacing(value);
                break;
            case 2:
                reader.setTextLayout(AppSettings.getLineSpacing(), AppSettings.getParagraphSpacing(), value,
                        AppSettings.getHorizontalSpace());
                break;
            case 3:
                reader.setTextLayout(AppSettings.getLineSpacing(), AppSettings.getParagraphSpacing(),
                        AppSettings.getVerticalSpace(), value);
                break;
            default:
                break;
        }
    }
}
