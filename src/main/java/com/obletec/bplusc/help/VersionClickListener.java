package com.obletec.bplusc.help;

import android.view.View;
import android.widget.Toast;

/**
 * Taps on the version text are counted; taps more than 1.5 s apart start the count again. The
 * fifth tap in a row shows the source code tag.
 */
class VersionClickListener implements View.OnClickListener {
    final HelpAbout owner;

    VersionClickListener(HelpAbout owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // The pending reset is cancelled first, so the 1.5 s window always runs from the latest
        // tap.
        owner.handler.removeCallbacks(owner.hideRunnable);
        owner.clickCount++;
        // Taps 1.5 s or less apart, such as at 0, 1, 2, 3 and 4 s, show the tag on the fifth, and
        // the count starts again.
        if (owner.clickCount >= 5) {
            Toast.makeText(owner, owner.sourceCode, Toast.LENGTH_SHORT).show();
            owner.resetClick();
        } else {
            owner.handler.postDelayed(owner.hideRunnable, 1500);
        }
    }
}
