package com.obletec.bplusc.reader;

import android.content.Intent;

/**
 * What a reader Activity does for the views it hosts: the chapter list asks it to slide back to
 * the page (onReaderRefresh, onReaderReset) and to open a chosen chapter (setPendingIntent); the
 * phone state pauses and resumes reading aloud; clear drops the reader's state.
 */
public interface ReaderCallback {

    void clear();

    /**
     * An incoming call pauses reading aloud; onPhoneIdle resumes it.
     */
    void onPhoneRing();

    void onPhoneIdle();

    void onReaderRefresh();

    void onReaderReset();

    /**
     * The intent opens the chapter chosen in the list.
     */
    void setPendingIntent(Intent intent);
}
