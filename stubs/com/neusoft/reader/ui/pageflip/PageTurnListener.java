// Stand-in for the Neusoft reading engine's page-flip package (com.neusoft.reader.ui.pageflip):
// the app's page-turn gate, set on PageFlipWidget (and on views that pass touches on to it):
// a PageFlipTouchFilter under the name the readers use.
package com.neusoft.reader.ui.pageflip;

public interface PageTurnListener extends PageFlipTouchFilter {
}
