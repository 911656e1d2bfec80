package com.obletec.bplusc.reader;

/**
 * The tags of the reading settings panel's controls: chapter and font-size buttons, text formats,
 * page-turn modes and themes.
 */
public enum DisplayFormat {
    PREBUTTON, NEXTBUTTON, DECREASEBUTTON, INCREASEBUTTON,
    FORMATSTANDARD, FORMATCOMPACT, FORMATLOOSE,
    FLIPSMOOTH, FLIPSIMULATE, FLIPTRANSLATE, FLIPNONE,
    THEMEWHITE, THEMESHEEPSKIN, THEMEPINK, THEMEGREEN, THEMEDARK
}
