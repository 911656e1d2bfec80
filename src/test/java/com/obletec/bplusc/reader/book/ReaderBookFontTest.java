package com.obletec.bplusc.reader.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Fonts installed by a font plugin are found in the font folder by the name stored in each file.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderBookFontTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A font file holding only an offset table and a "name" table with the given name records. */
    private static byte[] font(Object[][] records) throws IOException {
        ByteArrayOutputStream strings = new ByteArrayOutputStream();
        ByteArrayOutputStream nameTable = new ByteArrayOutputStream();
        DataOutputStream name = new DataOutputStream(nameTable);
        name.writeShort(0);
        name.writeShort(records.length);
        name.writeShort(6 + 12 * records.length);
        for (Object[] r : records) {
            int platform = (Integer) r[0];
            // Windows records (platform 3) hold UTF-16BE text with encoding id 1. Others are
            // written as Latin-1 with encoding id 0.
            byte[] value = ((String) r[3]).getBytes(platform == 3 ? "UTF-16BE" : "ISO-8859-1");
            name.writeShort(platform);
            name.writeShort(platform == 3 ? 1 : 0);
            name.writeShort((Integer) r[1]);
            name.writeShort((Integer) r[2]);
            name.writeShort(value.length);
            // The string offset is relative to the start of the string storage, not to the table.
            name.writeShort(strings.size());
            strings.write(value);
        }
        name.write(strings.toByteArray());

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream file = new DataOutputStream(out);
        // Offset table: version 0x00010000 and two tables. searchRange, entrySelector and
        // rangeShift are left at zero.
        file.writeInt(0x00010000);
        file.writeShort(2);
        file.writeShort(0);
        file.writeShort(0);
        file.writeShort(0);
        // Tables start after the 12-byte offset table and two 16-byte directory entries, at 44.
        int offset = 12 + 2 * 16;
        // The head entry has length 0 and shares the name table's offset. All checksums are zero.
        file.writeBytes("head");
        file.writeInt(0);
        file.writeInt(offset);
        file.writeInt(0);
        file.writeBytes("name");
        file.writeInt(0);
        file.writeInt(offset);
        file.writeInt(nameTable.size());
        file.write(nameTable.toByteArray());
        return out.toByteArray();
    }

    private File write(String fileName, byte[] data) throws IOException {
        File f = new File(folder.getRoot(), fileName);
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
        return f;
    }

    @Test
    public void theFullNameIsReadPreferringTheChineseWindowsRecord() throws Exception {
        // The zh-CN (0x804) full name (id 4) wins over the en-US and Mac records, although it
        // comes last.
        File f = write("song.ttf", font(new Object[][] {
                {1, 0, 4, "Mac Name"},
                {3, 0x409, 1, "Family only"},
                {3, 0x409, 4, "HYShuSong Regular"},
                {3, 0x804, 4, "\u6c49\u4eea\u4e66\u5b8b\u4e8cK Regular"}}));
        FontParser parser = new FontParser();
        parser.parse(f.getAbsolutePath());
        assertEquals("\u6c49\u4eea\u4e66\u5b8b\u4e8cK Regular", parser.getFontName());

        // With no Windows record, the Mac full name (id 4) is taken, not the family name (id 1).
        File mac = write("mac.ttf", font(new Object[][] {{1, 0, 4, "Mac Name"}, {1, 0, 1, "x"}}));
        parser.parse(mac.getAbsolutePath());
        assertEquals("Mac Name", parser.getFontName());
    }

    @Test
    public void theFontFolderIsIndexedByFontName() throws Exception {
        // An upper-case extension is accepted. The text file and the six-byte truncated font must
        // be skipped without failing the load.
        write("kai.TTF", font(new Object[][] {{3, 0x804, 4, "\u6c49\u4eea\u6977\u4f53K Regular"}}));
        write("readme.txt", "not a font".getBytes("UTF-8"));
        write("broken.ttf", new byte[] {0, 1, 0, 0, 0, 1});
        FontManager manager = FontManager.getInstance();
        // The folder path ends in "/", the form the manager is called with here.
        manager.loadFonts(folder.getRoot().getAbsolutePath() + "/");

        assertEquals(1, manager.getFonts().size());
        assertTrue(manager.isInstalled("\u6c49\u4eea\u6977\u4f53K Regular"));
        assertEquals(new File(folder.getRoot(), "kai.TTF").getAbsolutePath(),
                manager.getFonts().get("\u6c49\u4eea\u6977\u4f53K Regular"));
        // "normal" counts as a font the reader has, yet not as an installed one.
        assertTrue(manager.hasFont("normal"));
        assertFalse(manager.isInstalled("normal"));
        assertFalse(manager.hasFont("\u7fbf\u521b\u4f18\u5706K Regular"));

        // A reload forgets fonts that are gone; a missing folder leaves the list empty.
        manager.loadFonts(new File(folder.getRoot(), "missing").getAbsolutePath());
        assertTrue(manager.getFonts().isEmpty());
        // release drops the shared instance, so the next test's getInstance starts afresh.
        manager.release();
        assertFalse(FontManager.hasInstance());
    }

    @Test(expected = IOException.class)
    public void aFileWithoutNameTableIsRefused() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream file = new DataOutputStream(out);
        file.writeInt(0x00010000);
        // A single table, head, with no name table, must make the parse throw.
        file.writeShort(1);
        file.writeShort(0);
        file.writeShort(0);
        file.writeShort(0);
        file.writeBytes("head");
        file.writeInt(0);
        // 28 is the 12-byte offset table plus one 16-byte entry.
        file.writeInt(28);
        file.writeInt(0);
        new FontParser().parse(write("nohead.ttf", out.toByteArray()).getAbsolutePath());
    }
}
