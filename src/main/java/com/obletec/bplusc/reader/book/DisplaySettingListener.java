package com.obletec.bplusc.reader.book;

/**
 * The local reader's handler of its display settings panel: the format and page mode chosen.
 */
public interface DisplaySettingListener extends com.obletec.bplusc.reader.DisplaySettingListener {
}
