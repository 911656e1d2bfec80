package com.obletec.bplusc.util;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Writes the pinyin table that {@link PinyinHelper} reads: for each character from U+4E00 to
 * U+9FA5, in code point order, its first reading without tone (from pinyin4j) padded with spaces
 * to 6 characters, or "none" where the character has no reading.
 */
public class PinyinDataInitializer {

    static final String DATA_FILE = "/data/data/com.norvovik.client/pinyin/pinyin.dat";
    static final char FIRST = 0x4E00;
    /**
     * Must stay below U+FFFF. The char loop ends only because ch can step past LAST without
     * wrapping.
     */
    static final char LAST = 0x9FA5;
    /**
     * Fixed cell width lets a reader find a character at (ch - FIRST) * 6. U+4E01 is cell 1, at
     * characters 6 to 11. The table has 20902 cells, 125412 characters.
     */
    static final int WIDTH = 6;

    public void init() {
        write(new File(DATA_FILE));
    }

    static boolean write(File file) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as v, so every cell is ASCII and characters line up with bytes.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        // The table is written to a .tmp file and renamed at the end, so an unfinished write never
        // replaces the file. The rename result is the return value.
        File tmp = new File(file.getPath() + ".tmp");
        try {
            Writer out = new FileWriter(tmp);
            try {
                StringBuilder cell = new StringBuilder(WIDTH);
                for (char ch = FIRST; ch <= LAST; ch++) {
                    String[] readings = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(ch, format);
                    String reading = readings == null || readings.length == 0 ? "none" : readings[0];
                    // Cut to WIDTH so one long reading cannot shift every later cell.
                    if (reading.length() > WIDTH) {
                        reading = reading.substring(0, WIDTH);
                    }
                    cell.setLength(0);
                    cell.append(reading);
                    while (cell.length() < WIDTH) {
                        cell.append(' ');
                    }
                    out.write(cell.toString());
                }
            } finally {
                // Closed even when pinyin4j throws, so the .tmp can still be deleted below.
                out.close();
            }
            return tmp.renameTo(file);
        } catch (IOException e) {
            Logger.error("PinyinDataInitializer", "cannot write " + file + ": " + e);
            tmp.delete();
            return false;
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            tmp.delete();
            return false;
        }
    }
}
