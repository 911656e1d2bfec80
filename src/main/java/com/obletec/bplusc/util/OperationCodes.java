package com.obletec.bplusc.util;

/** Operation log codes: {@code prefix + (base + n)}. */
public class OperationCodes {
    public static final String prefix = AppConstants.PLATFORM;
    /**
     * Added to each operation number n: with n = 5 the code is prefix followed by "10005".
     */
    public static final int base = 10000;
}
