package com.obletec.bplusc.bookshelf;

import android.widget.PopupWindow;

/**
 * A floating window over the shelf; back closes it before anything else.
 */
class ShelfFloatingWindow extends PopupWindow
{
    void hide()
    {
        // hide adds nothing to PopupWindow.dismiss.
        dismiss();
    }
}
