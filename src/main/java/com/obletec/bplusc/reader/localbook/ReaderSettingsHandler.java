package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.reader.ReaderAction;
import com.obletec.bplusc.reader.book.ReaderSettingsListener;

/**
 * The display settings panel's choices applied to the reader: font, font size, theme, format and
 * flip animation.
 */
class ReaderSettingsHandler implements ReaderSettingsListener {

    final LocalBookReader reader;

    ReaderSettingsHandler(LocalBookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onSettingChanged(ReaderAction action) {
        switch (action) {
            case FONTSYSTEM:
            case FONTSONGDYNASTY:
            case FONTPRINTED:
            case FONTGROUP:
            case FONTBLACK:
                reader.changeFontFace(action);
                break;
            case INCREASEBUTTON:
            case DECREASEBUTTON:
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
            case FLIPNONE:
                reader.setFlipAnimation(0);
                break;
            case FLIPSIMULATE:
                reader.setFlipAnimation(1);
                break;
            case FLIPSMOOTH:
                reader.setFlipAnimation(2);
                break;
            case FLIPTRANSLATE:
                reader.setFlipAnimation(3);
                break;
            default:
                break;
        }
    }
}
