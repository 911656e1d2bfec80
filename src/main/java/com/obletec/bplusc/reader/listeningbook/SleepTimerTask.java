package com.obletec.bplusc.reader.listeningbook;

/**
 * The posted count-down hands the time-up to its SleepTimer on the main thread.
 */
final class SleepTimerTask implements Runnable {
    final SleepTimer owner;

    SleepTimerTask(SleepTimer owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.onTimeUp();
    }
}
