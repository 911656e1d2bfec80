package com.obletec.bplusc.reader.format.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Facts about a local book file: the text encoding, the length, the type (extension) and the
 * title (name without extension).
 */
public class FileInfo {

    private static final int SAMPLE = 64 * 1024;

    /**
     * "UTF-16LE" or "UTF-16BE" for a byte order mark, "UTF-8" for a UTF-8 mark or a sample that is
     * valid UTF-8, else "GBK".
     */
    public static String detectEncoding(File file) {
        byte[] head = new byte[SAMPLE];
        int n = 0;
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            int r;
            while (n < head.length && (r = in.read(head, n, head.length - n)) > 0) {
                n += r;
            }
        } catch (IOException e) {
            return "GBK";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
        if (n >= 2 && (head[0] & 0xff) == 0xFF && (head[1] & 0xff) == 0xFE) {
            return "UTF-16LE";
        }
        if (n >= 2 && (head[0] & 0xff) == 0xFE && (head[1] & 0xff) == 0xFF) {
            return "UTF-16BE";
        }
        if (n >= 3 && (head[0] & 0xff) == 0xEF && (head[1] & 0xff) == 0xBB && (head[2] & 0xff) == 0xBF) {
            return "UTF-8";
        }
        return isUtf8(head, n, n == SAMPLE) ? "UTF-8" : "GBK";
    }

    /** Whether the bytes are UTF-8; a sequence cut by the end of a partial sample is allowed. */
    private static boolean isUtf8(byte[] b, int n, boolean partial) {
        int i = 0;
        while (i < n) {
            int c = b[i] & 0xff;
            int more;
            if (c < 0x80) {
                i++;
                continue;
            } else if (c >= 0xC2 && c <= 0xDF) {
                more = 1;
            } else if (c >= 0xE0 && c <= 0xEF) {
                more = 2;
            } else if (c >= 0xF0 && c <= 0xF4) {
                more = 3;
            } else {
                return false;
            }
            if (i + more >= n) {
                return partial;
            }
            for (int k = 1; k <= more; k++) {
                if ((b[i + k] & 0xC0) != 0x80) {
                    return false;
                }
            }
            i += more + 1;
        }
        return true;
    }

    public static int getFileLength(File file) {
        return (int) file.length();
    }

    /** The extension in lower case ("txt", "umd", "epub", ...), or "" without one. */
    public static String getFileType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    /** The file name without its extension. */
    public static String getFileTitle(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot <= 0 ? name : name.substring(0, dot);
    }
}
