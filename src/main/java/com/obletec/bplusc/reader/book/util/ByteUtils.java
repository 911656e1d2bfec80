package com.obletec.bplusc.reader.book.util;

/**
 * Little-endian number and UTF-16 helpers for the UMD parser.
 */
public final class ByteUtils {
    private ByteUtils() {
    }

    /** Two little-endian bytes as a short. */
    public static short toShort(byte[] b) {
        return (short) ((b[0] & 0xFF) | ((b[1] & 0xFF) << 8));
    }

    /** One to four little-endian bytes (the UMD fields are 1, 2 and 4 long) as an int. */
    public static int toInt(byte[] b) {
        int value = 0;
        for (int i = Math.min(b.length, 4) - 1; i >= 0; i--) {
            value = (value << 8) | (b[i] & 0xFF);
        }
        return value;
    }

    /** The int read as an unsigned 32-bit value. */
    public static long toUnsignedLong(int value) {
        return value & 0xFFFFFFFFL;
    }

    /**
     * UTF-16LE text (as stored in UMD files) turned into big-endian byte order, which the
     * "UNICODE" charset reads when there is no byte-order mark. A trailing odd byte is dropped.
     */
    public static byte[] toUnicodeBytes(byte[] b) {
        byte[] out = new byte[b.length & ~1];
        for (int i = 0; i + 1 < b.length; i += 2) {
            out[i] = b[i + 1];
            out[i + 1] = b[i];
        }
        return out;
    }
}
