package com.obletec.bplusc.view;

/** Told when a loading dialog waited too long. */
public interface TimeoutListener
{
    void onTimeout();
}
