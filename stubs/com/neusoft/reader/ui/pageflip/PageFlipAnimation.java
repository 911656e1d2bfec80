// Stand-in for the Neusoft reading engine's page-flip package (com.neusoft.reader.ui.pageflip):
// the flip animations PageFlipWidget can play (ANIM_NONE switches pages at once).
package com.neusoft.reader.ui.pageflip;

public enum PageFlipAnimation {
    ANIM_NONE, ANIM_SIMULATE, ANIM_SLIDE, ANIM_TRANSLAT
}
