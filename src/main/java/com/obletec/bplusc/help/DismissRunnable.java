package com.obletec.bplusc.help;

/**
 * Runs 1.5 s after the last tap on the version text: the tap count starts again.
 */
class DismissRunnable implements Runnable {
    final HelpAbout owner;

    DismissRunnable(HelpAbout owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The next tap counts as the first.
        owner.resetClick();
    }
}
