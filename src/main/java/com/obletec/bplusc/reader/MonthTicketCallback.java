package com.obletec.bplusc.reader;

/**
 * Told which button of the monthly-ticket dialog was pressed.
 */
public interface MonthTicketCallback {

    /**
     * The confirm button was pressed.
     */
    void onConfirm();

    /**
     * The cancel button was pressed.
     */
    void onCancel();
}
