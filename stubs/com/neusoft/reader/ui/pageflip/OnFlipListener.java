// Stand-in for the Neusoft reading engine's page-flip package (com.neusoft.reader.ui.pageflip):
// a listener type the online reader declares a field of and never sets; it has no calls.
package com.neusoft.reader.ui.pageflip;

public interface OnFlipListener {
}
