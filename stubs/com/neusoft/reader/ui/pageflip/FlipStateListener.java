// Stand-in for the Neusoft reading engine's page-flip package (com.neusoft.reader.ui.pageflip):
// the flip start/end listener under the name the online reader uses.
package com.neusoft.reader.ui.pageflip;

public interface FlipStateListener extends OnPageFlipListener {
}
