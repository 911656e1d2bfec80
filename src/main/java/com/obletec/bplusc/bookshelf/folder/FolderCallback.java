package com.obletec.bplusc.bookshelf.folder;

/**
 * Told when the shelf or its folders changed.
 */
public interface FolderCallback
{
    /**
     * None of the four calls carries data; the receiver reloads to learn what changed.
     */
    void notifyDataChanged();

    void onDeleteFinished();

    void onFolderChanged();

    void onFinish();
}
