package com.obletec.bplusc.view;

/** Work a loading dialog can cancel: {@link #cancel()} runs when the user cancels the dialog. */
public interface CancelableTask
{
    void cancel();
}
