package com.obletec.bplusc.httpservice.network;

/** The SMS login's wait for its token ran out. */
class ConnectionTimeout implements Runnable {
    final PhoneState owner;

    ConnectionTimeout(PhoneState owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Posted on the main looper, so it runs on the main thread.
        owner.onConnectionTimeout();
    }
}
