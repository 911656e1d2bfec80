package com.obletec.bplusc.reader.book;

import android.view.View;

/**
 * The brightness label of the indicator bar switches between automatic and manual brightness.
 */
class IndicatorClickListener implements View.OnClickListener {
    final BookScrollableIndicatorBar bar;

    IndicatorClickListener(BookScrollableIndicatorBar bar) {
        this.bar = bar;
    }

    @Override
    public void onClick(View v) {
        bar.toggleAutoBrightness();
    }
}
