// Stand-in for the Neusoft reading engine's page-flip package (com.neusoft.reader.ui.pageflip):
// the way the page moves in a flip: LEFT to the next page, RIGHT to the previous one.
package com.neusoft.reader.ui.pageflip;

public enum FlipDirection {
    LEFT, RIGHT
}
