package com.obletec.bplusc.view;

/** Told when a dialog or popup goes away. */
public interface DismissListener
{
    void onDismiss();
}
