package com.obletec.bplusc.reader.widget;

import com.obletec.bplusc.reader.DisplayFormat;

/**
 * Told which text format or page-turn mode the settings panel's radio buttons chose.
 */
public interface ModeHolder {

    void onFormatChanged(DisplayFormat format);

    /**
     * The page-turn mode also arrives as a DisplayFormat value.
     */
    void onPageModeChanged(DisplayFormat mode);
}
