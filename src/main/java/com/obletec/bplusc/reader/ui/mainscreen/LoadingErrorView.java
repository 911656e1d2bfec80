package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The main screen's "loading failed" page (layout loading_data_error_view): it stays in the
 * activity's content and is shown in place of a page that could not be made.
 */
public class LoadingErrorView extends BaseMainScreenView {

    public LoadingErrorView(Context context, AttributeSet attrs) {
        // When inflated from a layout in the activity, the context is the activity, and any other
        // context leaves the parent null.
        super(context, context instanceof SuperAbstractActivity ? (SuperAbstractActivity) context : null);
    }
}
