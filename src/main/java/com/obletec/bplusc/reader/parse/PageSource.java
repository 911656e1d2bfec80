package com.obletec.bplusc.reader.parse;

import java.util.List;

/**
 * What a book format gives the local reader: its chapters and the text of one chapter.
 */
public interface PageSource {

    /** The table of contents (Chapter items), or null when it could not be read. */
    List parseChapters();

    /** Makes the chapter's text the one the parser reads pages from. */
    void loadChapter(Chapter chapter);
}
