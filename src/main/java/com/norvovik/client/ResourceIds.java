/*
 * Holds five public constant int arrays of fixed hex literals, with eleven, eight, seven, three
 * and one entries. Any code that reads them by position depends on the order shown.
 */
package com.norvovik.client;

public final class ResourceIds {
    public static final int[] attrsPrimary = new int[] {
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
            0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f,
            0x7f010010, 0x7f010011, 0x7f010012
    };
    public static final int[] attrsSecondary = new int[] {
            0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016,
            0x7f010017, 0x7f010018, 0x7f010019, 0x7f01001a
    };
    public static final int[] attrsTertiary = new int[] {
            0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004,
            0x7f010005, 0x7f010006, 0x7f010007
    };
    public static final int[] attrsQuaternary = new int[] {
            0x7f01001b, 0x7f01001c, 0x7f01001d
    };
    public static final int[] attrsSingle = new int[] {
            0x7f010000
    };
}
