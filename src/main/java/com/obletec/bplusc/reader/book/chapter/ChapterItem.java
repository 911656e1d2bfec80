package com.obletec.bplusc.reader.book.chapter;

/**
 * The screen that hosts a ChapterListLayoutCommon (see ChapterListLayoutCommon.setItemListener).
 */
public interface ChapterItem {
}
