package com.obletec.bplusc.reader;

import java.io.UnsupportedEncodingException;

/**
 * The chapter cache's encoding: each byte is mixed with the key (book id + chapter id) and its
 * position, so a cached file reads back only with the same key. decode(encode(x, k), k) == x.
 */
final class ChapterCodec {

    private ChapterCodec() {
    }

    /**
     * encode and decode are the same XOR, and applying one mask twice restores each byte.
     */
    static byte[] encode(byte[] data, String key) {
        return mix(data, key);
    }

    static byte[] decode(byte[] data, String key) {
        return mix(data, key);
    }

    private static byte[] mix(byte[] data, String key) {
        if (data == null) {
            return null;
        }
        byte[] k;
        try {
            k = (key == null ? "" : key).getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            k = new byte[0];
        }
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // For i = 1 the mask is k[1] ^ 38 (31 + 7). Only its low 8 bits reach the byte, so int
            // overflow keeps both directions in step.
            int mask = (k.length == 0 ? 0x5A : k[i % k.length]) ^ (i * 31 + 7);
            out[i] = (byte) (data[i] ^ mask);
        }
        return out;
    }
}
