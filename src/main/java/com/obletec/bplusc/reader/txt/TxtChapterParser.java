/*
 * Splits a plain-text book into chapters by reading it one character at a time, cutting a line at
 * each CR or LF and testing short lines against a heading regex after stripping control
 * characters. Each heading becomes a Chapter whose offset is the byte position of its line in the
 * file's encoding, and the chapter's length is filled in when the next heading or the end of input
 * is reached. The constructor opens the file and loads, from a string resource, the tag a line
 * must contain before the regex is tried.
 */
package com.obletec.bplusc.reader.txt;

import android.content.Context;

import com.obletec.bplusc.reader.parse.Chapter;
import com.obletec.bplusc.reader.parse.TextParser;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.util.Logger;
import com.norvovik.client.R;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TxtChapterParser extends TextParser {

    /**
     * parseChapters appends to and returns this same list, and sets it to null when parsing is
     * paused.
     */
    private List entries = new ArrayList(); // 持有一个本地大文件的所有章节
    private Context context;
    private final String chapterPattern = "\\u7b2c[\\s\\d\\u96f6\\u4e00\\u4e8c\\u4e09\\u56db\\u4e94\\u516d\\u4e03\\u516b\\u4e5d\\u5341\\u767e\\u5343\\u4e07]{1,10}[\\u7ae0\\u5377\\u56de\\u8bdd\\u8282\\u96c6]";
    /**
     * Two alternatives, tried with find(): a heading that ends right after its closing marker
     * character, or one followed by more text whose last character is not in the listed
     * punctuation set, so a sentence that merely starts with the marker and ends in punctuation is
     * not taken as a heading. Both need the opening character, then 1 to 10 characters from
     * whitespace, digits and the listed numeral characters, then one closing character.
     */
    private String chapterRegex = "(\\u7b2c[\\s\\d\\u96f6\\u4e00\\u4e8c\\u4e09\\u56db\\u4e94\\u516d\\u4e03\\u516b\\u4e5d\\u5341\\u767e\\u5343\\u4e07]{1,10}[\\u7ae0\\u5377\\u56de\\u8bdd\\u8282\\u96c6]$)|" +
            "(\\u7b2c[\\s\\d\\u96f6\\u4e00\\u4e8c\\u4e09\\u56db\\u4e94\\u516d\\u4e03\\u516b\\u4e5d\\u5341\\u767e\\u5343\\u4e07]{1,10}[\\u7ae0\\u5377\\u56de\\u8bdd\\u8282\\u96c6].*?[^,.;?!\uff0c\u3002\u3001\uff1b\uff1a\uff1f\uff01]$)";
    /**
     * Stays null when no Context is passed; otherwise read from a string resource.
     */
    private String chapterStartTag = null;
    /**
     * Compiled once; the matcher below is replaced on every parseChapterLine call.
     */
    private Pattern pattern = Pattern.compile(chapterRegex);
    private Matcher matcher;
    private boolean paused2 = false;

    /**
     * The file is opened before the context is stored; an IOException is only printed and
     * construction continues.
     */
    public TxtChapterParser(Context context, String filePath) {
        super(filePath);
        try {
            open(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.context = context;
        if (context != null) {
            chapterStartTag = context.getString(R.string.chapter_start_tag);
        }
    }

    @Override
    public List parseChapters() {
        // Never assigned, so the catch branch returns null.
        List list = null;
        try {
            Chapter entry = null;
            // Byte offset, in the file's encoding, of the start of the current line: it becomes
            // the offset of a new chapter and, at a heading, the end of the previous one.
            int startChar = 0;
            FileInputStream fis = new FileInputStream(filePath);
            InputStreamReader reader = new InputStreamReader(fis, encoding);
            BufferedReader bReader = new BufferedReader(reader);
            StringBuilder lineBuilder = new StringBuilder();
            StringBuilder sLine = lineBuilder;
            while (true) {
                int ch = bReader.read();
                if (ch < -1) {
                    break;
                }
                // A pause drops the collected chapters, so the method returns null rather than a
                // partial list.
                if (paused) {
                    entries = null;
                    Logger.info("AbstractParser", "exit parsing thread ....");
                    break;
                }
                // The terminator is appended so its bytes count towards startChar; end of input
                // (-1) adds nothing but still flushes the last line below.
                if (ch != -1) {
                    sLine.append((char) ch);
                }
                
                // A CRLF pair counts as two breaks: the LF alone becomes a one-character line that
                // fails the heading test but still advances startChar by its byte.
                if (ch == 10 || ch == 13 || ch == -1) {
                    // 换行的时候进行章节断定
                    String title;
                    String slineToString = sLine.toString();
                    // Counting encoded bytes rather than chars keeps offsets as file positions: in
                    // UTF-8 a line of two CJK characters plus LF adds 7 to startChar.
                    byte[] lineArray = slineToString.getBytes(encoding);
                    int sLineToLength = lineArray.length;
                    if ((title = parseChapterLine(slineToString)) != null) {
                        if (entry != null) {
                            // The previous chapter ends where this heading line starts.
                            entry.length = startChar - entry.chapterOffset;
                        }
                        entry = new Chapter(title, startChar);
                        entries.add(entry);
                    } else {
                        // If the very first line is not a heading and the context is a
                        // LocalBookReader, an untitled chapter at offset 0 is added so text before
                        // the first heading is reachable.
                        if (startChar == 0 && context instanceof LocalBookReader) {
                            // 标记首章位置
                            entry = new Chapter("", startChar);
                            entries.add(entry);
                        }
                    }
                    startChar += sLineToLength;
                    lineBuilder = new StringBuilder();
                    sLine = lineBuilder;
                    // Only end of input falls through to close off the last chapter.
                    if (ch != -1) {
                        continue;
                    }

                    long length;
                    if (entry != null) {
                        // The last chapter ends at the total byte count, capped at the buffer's
                        // capacity when a buffer exists, and a negative result becomes zero; a
                        // last heading at 900 in a 1000-byte file gives length 100.
                        length = ((buffer == null || startChar <= buffer.capacity()) ? startChar
                                : buffer.capacity())
                                - entry.chapterOffset;
                        if (length <= 0) {
                            length = 0;
                        }
                        entry.length = length;
                    }
                    break;
                }
            }
            fis.close();
            reader.close();
            bReader.close();
            return entries;
        } catch (Exception e) {
            e.printStackTrace();
            return list;
        }
    }

    @Override
    public void loadChapter(Chapter entry) {

    }

    // Get Chapter Name
    @Override
    public String getChapterName() {
        return null;
    }

    /**
     * Returns the cleaned line as the title, or null. Only lines of at most 45 chars, terminator
     * included, that contain the start tag reach the regex, and find() lets the heading sit
     * anywhere in the cleaned line.
     */
    public String parseChapterLine(String line) {
        String str = null;
        if (line.length() <= 45 && line.contains(chapterStartTag)) {
            line = cleanLine(line);
            matcher = pattern.matcher(line);
            str = matcher.find() ? line : null;
        }
        return str;
    }

    /**
     * Removes C0 and C1 control characters and DEL, which also strips CR, LF and tab, turns
     * no-break space, ideographic space and private-use U+E004 into plain spaces, then trims, so
     * the regex's end anchor meets the last visible character.
     */
    private String cleanLine(String line) {
        return line.replaceAll("[\\x00-\\x1f\\x80-\\x9f\\x7f]", "")
                .replaceAll("[\\xa0\\u3000\\ue004]", " ")
                .trim();
    }

    @Override
    public String getCachePath() {
        return null;
    }

    @Override
    public Chapter findChapter(List chapters, Chapter entry) {
        Chapter result = null;
        if (chapters != null && entry != null && chapters.size() != 0) {
            long offset = entry.chapterOffset;
            int size = chapters.size();
            int i = 0;
            Object obj = result;
            while (i < size) {
                if (offset != ((Chapter) chapters.get(i)).chapterOffset) {
                    obj = result;
                    i++;
                    result = (Chapter) obj;
                } else {
                    obj = chapters.get(i);
                    break;
                }
            }
            result = (Chapter) obj;
        }
        return result;
    }

    public void setPaused2(boolean stop) {
        paused2 = stop;
    }

}
