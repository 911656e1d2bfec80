package com.obletec.bplusc.reader.book;

/**
 * The local reader's handler of its display settings panel.
 */
public interface DisplaySettingListener {
}
