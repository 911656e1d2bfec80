package com.obletec.bplusc.reader.book;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch outside the "more" popup closes it and clears the title bar's selection.
 */
class PopupTouchInterceptor implements View.OnTouchListener {
    final ReaderToolsBar bar;

    PopupTouchInterceptor(ReaderToolsBar bar) {
        this.bar = bar;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_OUTSIDE arrives only when the popup window watches touches outside itself.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            bar.dismissPopupsAndPanel();
            return true;
        }
        // Other touches are not consumed and go on to the popup's normal handling.
        return false;
    }
}
