package com.obletec.bplusc.reader.paper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;

/**
 * The read-aloud panel's text line: a TextSwitcher whose two TextViews it makes itself.
 */
public class TTSTextSwitcher extends TextSwitcher {

    public TTSTextSwitcher(Context context) {
        super(context);
        init(context);
    }

    public TTSTextSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // A ViewSwitcher takes at most two children, so a third addView would throw, and no view
        // factory is needed.
        addView(new TextView(context));
        addView(new TextView(context));
    }

    public void release() {
        // Both TextViews are removed here.
        removeAllViews();
    }
}
