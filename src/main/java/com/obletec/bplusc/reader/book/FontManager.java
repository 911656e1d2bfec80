package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.settings.AppSettings;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The reader fonts installed as .ttf/.otf files (from the font plugins) in the font directory and
 * its folders, by the name stored in each file. "normal" is the built-in system font.
 */
public class FontManager {
    private static FontManager instance = null;

    /**
     * Maps font name to absolute file path; a later file with the same name replaces the earlier
     * one.
     */
    private final Map fonts = new HashMap();

    /**
     * release() drops the instance, so the next call builds a new, empty manager.
     */
    public static synchronized FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager();
        }
        return instance;
    }

    public static synchronized boolean hasInstance() {
        return instance != null;
    }

    /** Sets the font directory and reads the fonts in it. */
    public void setFontPath(String path) {
        loadFonts(path);
    }

    /** Forgets the known fonts and reads those of the directory again. */
    public void loadFonts(String path) {
        // Cleared first, so fonts removed from disk disappear.
        fonts.clear();
        addFontDirectory(path);
    }

    /** Adds the fonts of a directory; files that cannot be read as fonts are skipped. */
    public void addFontDirectory(String path) {
        if (path == null) {
            return;
        }
        // listFiles gives null when the path is missing or is not a directory, and then nothing is
        // added.
        File[] files = new File(path).listFiles();
        if (files == null) {
            return;
        }
        FontParser parser = new FontParser();
        for (int i = 0; i < files.length; i++) {
            String name = files[i].getName().toLowerCase();
            if (files[i].isDirectory()) { // each font plugin unzips into its own folder
                // Recurses first; the directory then fails the isFile check below and is skipped.
                addFontDirectory(files[i].getPath());
            }
            if (!files[i].isFile() || !(name.endsWith(".ttf") || name.endsWith(".otf"))) {
                continue;
            }
            try {
                parser.parse(files[i].getAbsolutePath());
                if (parser.getFontName() != null) {
                    fonts.put(parser.getFontName(), files[i].getAbsolutePath());
                }
            } catch (Exception e) {
                // A damaged font file is skipped so that one bad file does not stop the scan.
                e.printStackTrace();
            }
        }
    }

    /** Whether the font can be used: the system font or an installed one. */
    public boolean hasFont(String name) {
        return "normal".equals(name) || isInstalled(name);
    }

    public boolean isInstalled(String name) {
        return name != null && fonts.containsKey(name);
    }

    /** The installed fonts, name to file path. */
    public Map getFonts() {
        return fonts;
    }

    /** The reader's font size. */
    public int getFontSize() {
        return AppSettings.getFontSize();
    }

    public void release() {
        // Cleared before the singleton is dropped, so a manager still held elsewhere stays usable
        // but empty.
        fonts.clear();
        synchronized (FontManager.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
