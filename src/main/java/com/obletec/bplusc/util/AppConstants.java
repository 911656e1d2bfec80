package com.obletec.bplusc.util;

/**
 * Codes of the error and event logs: a code is a prefix naming the platform followed by
 * {@code base + n}.
 */
public class AppConstants {

    static final String PLATFORM = "AND";
    /**
     * A code is the prefix and then the number: base + 5 gives "AND_E10005".
     */
    public static final String ERROR_CODE_PREFIX = PLATFORM + "_E";
    public static final int ERROR_CODE_BASE = 10000;
    /** Base of the shelf sync codes. */
    public static final int syncErrorCode = ERROR_CODE_BASE + 7020;
    public static final String PAGE_PREFIX = PLATFORM + "_P";
    public static final int PAGE_BASE_ID = 10000;
    public static final String SERVICE_EVENT = PLATFORM + "_S";
    public static final int READER_PATH_Service = 10000;
}
