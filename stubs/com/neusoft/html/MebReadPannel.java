// Stand-in for the Neusoft reading engine (com.neusoft.html.*):
// the reading panel: the LayoutView the reader's display view uses.
package com.neusoft.html;

import android.content.Context;

public class MebReadPannel extends LayoutView {

    public MebReadPannel(Context context) {
        super(context);
    }
}
