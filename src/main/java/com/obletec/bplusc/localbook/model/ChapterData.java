package com.obletec.bplusc.localbook.model;

import java.io.Serializable;
import java.util.Vector;

/**
 * A chapter read from a downloaded book file, with its neighbours in reading order.
 */
public class ChapterData implements Serializable
{
    /**
     * This stays fixed so that saved chapters still deserialize. Change it only when the fields
     * change incompatibly.
     */
    private static final long serialVersionUID = 1L;

    public String chapterId;

    public String chapterName;

    /** Title shown above the text (the chapter name). */
    public String title;

    /** Position of the chapter in the book, from 0. */
    public int chapterIndex;

    /** The chapter text (HTML, UTF-8). */
    public byte[] content;

    public String prevChapterId;

    public String nextChapterId;

    public String prevChargeMode;

    public String nextChargeMode;

    /** PageEntry items. */
    public Vector pages = new Vector();

    /**
     * pageCount is kept apart from pages. Nothing here keeps the two in step.
     */
    public int pageCount;

    /** ChapterResource items. */
    public Vector resources = new Vector();
}
