package com.obletec.bplusc.util;

/** Event codes of the reading module: {@code READING_MODULE + (BookChapterList + n)}. */
public class ServicePartCode {
    public static final String READING_MODULE = AppConstants.PLATFORM + "_R";
    /**
     * With n = 3 the code is READING_MODULE followed by "10003".
     */
    public static final int BookChapterList = 10000;
}
