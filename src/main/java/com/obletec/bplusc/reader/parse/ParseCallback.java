package com.obletec.bplusc.reader.parse;

/**
 * The listener a TextParser keeps for its parse; the parsers make no call on it.
 */
public interface ParseCallback {
}
