package com.obletec.bplusc.bookshelf;

/**
 * Progress of a cloud backup or sync (BookshelfSync).
 */
public interface SyncListener
{
    /**
     * Backup and sync each report success, fail, cancel or closed.
     */
    void onBackupSuccess();

    void onBackupFail();

    void onBackupCancel();

    void onBackupClosed();

    void onSyncSuccess();

    void onSyncFail();

    void onSyncCancel();

    void onSyncClosed();

    void onDownloadStarted();
}
