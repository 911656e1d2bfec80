package com.obletec.bplusc.shakelottery;

import android.view.View;

/**
 * The close button of the shake result: closes the result page.
 */
class CloseClickListener implements View.OnClickListener {
    final ResultDialog owner;

    CloseClickListener(ResultDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Finishing the activity ends the result page.
        owner.finish();
    }
}
