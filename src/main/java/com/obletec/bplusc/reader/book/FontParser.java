package com.obletec.bplusc.reader.book;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads the name of a TrueType / OpenType font file from its "name" table: the full font name
 * (name id 4), preferring the Windows Unicode record in Chinese, then any Windows record, then a
 * Macintosh one.
 */
public class FontParser {
    private String fontName = null;

    public void parse(String path) throws IOException {
        // Reset so that a failed parse never leaves the previous file's name behind.
        fontName = null;
        RandomAccessFile file = new RandomAccessFile(path, "r");
        try {
            file.seek(4);
            int numTables = file.readUnsignedShort();
            long nameOffset = -1;
            for (int i = 0; i < numTables; i++) {
                // Table records start at byte 12 and are 16 bytes each: tag, checksum, offset,
                // length.
                file.seek(12 + i * 16);
                byte[] tag = new byte[4];
                file.readFully(tag);
                file.readInt(); // checksum
                // The offset is an unsigned 32-bit value, so it is masked into a long.
                long offset = file.readInt() & 0xFFFFFFFFL;
                if ("name".equals(new String(tag, "ISO-8859-1"))) {
                    nameOffset = offset;
                    break;
                }
            }
            if (nameOffset < 0) {
                throw new IOException("no name table in " + path);
            }
            file.seek(nameOffset);
            file.readUnsignedShort(); // format
            int count = file.readUnsignedShort();
            int stringOffset = file.readUnsignedShort();
            String windowsChinese = null, windows = null, mac = null;
            for (int i = 0; i < count; i++) {
                // The header is 6 bytes and the records are 12 bytes each, so record 2 starts at
                // nameOffset + 6 + 24 = nameOffset + 30.
                file.seek(nameOffset + 6 + i * 12);
                int platformId = file.readUnsignedShort();
                int encodingId = file.readUnsignedShort();
                int languageId = file.readUnsignedShort();
                int nameId = file.readUnsignedShort();
                int length = file.readUnsignedShort();
                int offset = file.readUnsignedShort();
                if (nameId != 4) {
                    continue;
                }
                byte[] data = new byte[length];
                // String offsets count from the storage area, which starts stringOffset bytes into
                // the table.
                file.seek(nameOffset + stringOffset + offset);
                file.readFully(data);
                if (platformId == 3) {
                    // Windows names are UTF-16 big-endian; Macintosh Roman names are read as
                    // Latin-1 bytes.
                    String value = new String(data, "UTF-16BE");
                    if (languageId == 0x0804 && windowsChinese == null) {
                        windowsChinese = value;
                    } else if (windows == null) {
                        windows = value;
                    }
                } else if (platformId == 1 && encodingId == 0 && mac == null) {
                    mac = new String(data, "ISO-8859-1");
                }
            }
            // Null when no full-name record exists, and FontManager then skips the file.
            fontName = windowsChinese != null ? windowsChinese : windows != null ? windows : mac;
        } finally {
            file.close();
        }
    }

    public String getFontName() {
        return fontName;
    }
}
