package com.obletec.bplusc.reader;

/**
 * Told which format or page mode the display panel chose.
 */
public interface DisplaySettingListener {

    /**
     * Receives a ReaderAction, not one of the DisplayFormat tags.
     */
    void onReaderAction(ReaderAction action);
}
