package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.reader.ReaderAction;
import com.obletec.bplusc.reader.book.ReaderSettingsListener;
import com.obletec.bplusc.reader.book.UserDefinedFormatView;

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
            // All five faces share changeFontFace. The action tells them apart.
            case FONTSYSTEM:
            case FONTSONGDYNASTY:
            case FONTPRINTED:
            case FONTGROUP:
            case FONTBLACK:
                reader.changeFontFace(action);
                break;
            // Both size steps share changeFontSize. The action tells which step is meant.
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
            case FORMATUSERDEFINED:
                // The spacing sliders open in the panel's place, set to the current spacing.
                if (reader.formatView == null) {
                    reader.formatView = new UserDefinedFormatView(reader.context);
                    reader.formatView.setListener(reader.spaceListener);
                }
                // Set from the reader's four current spacings each time it opens.
                reader.formatView.setSpaces(reader.lineSpaceValue, reader.paragraphSpaceValue,
                        reader.verticalSpaceValue, reader.horizontalSpaceValue);
                // Shown in place of the panel that is open.
                reader.toolsBar.showPanel(reader.formatView, action);
                break;
            // The flip modes map to codes 0 to 3 in this order: none, simulate, smooth, translate.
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
            // Any other action is ignored.
            default:
                break;
        }
    }
}
