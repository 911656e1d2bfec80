package com.obletec.bplusc.bookshelf;

/**
 * Told when a login started for an action has finished.
 */
public interface BookshelfListener
{
    /** The login succeeded: the action waiting for it runs now. */
    void refresh();

    /** The login was cancelled: the waiting action is dropped. */
    default void loginFailed()
    {
    }
}
