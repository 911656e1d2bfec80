package com.obletec.bplusc.bookshelf;

/**
 * Told when the welcome carousel ends; url is the page to open, or null.
 */
public interface WelcomeListener
{
    /**
     * Implementations must accept a null url; the carousel here passes "1".
     */
    void onFinish(String url);
}
