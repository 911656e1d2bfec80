package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.reader.ReaderAction;

/**
 * Told by the display settings panel which control was used: font size -/+ (DECREASEBUTTON,
 * INCREASEBUTTON), a format preset (FORMAT*) or a theme (THEME*).
 */
public interface ReaderSettingsListener {
    /**
     * Gets one ReaderAction per control; a theme swatch passes its tag.
     */
    void onSettingChanged(ReaderAction action);
}
